/*
 * Callback form of TripService; the Trip array arrives in the callback.
 */
package com.acme.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface TripServiceAsync {
	public void getTrips(String destination, AsyncCallback callback);
}

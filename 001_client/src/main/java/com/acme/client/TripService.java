/*
 * RPC interface returning the array of Trip objects for a destination string.
 */
package com.acme.client;

import com.google.gwt.user.client.rpc.RemoteService;

public interface TripService extends RemoteService {
	public Trip[] getTrips(String destination);
}

/*
 * Callback form of AddressBookService: each method takes the same arguments plus an AsyncCallback
 * that receives the result.
 */
package com.acme.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface AddressBookServiceAsync {
	public void getContacts(AsyncCallback callback);

	public void deleteContact(Contact contact, AsyncCallback callback);

	public void saveContact(Contact contact, AsyncCallback callback);
	
	public void updateContact(Contact contact, AsyncCallback callback);
}

/*
 * Synchronous RPC interface for listing, deleting, saving and updating Contact records on the
 * server.
 */
package com.acme.client;

import com.google.gwt.user.client.rpc.RemoteService;

import java.util.List;

public interface AddressBookService extends RemoteService {
	public List getContacts();

	public void deleteContact(Contact contact);

	public void saveContact(Contact contact);
	
	public void updateContact(Contact contact);
}

/*
 * Keeps contacts in memory in a map keyed by id, with every method synchronized so concurrent
 * calls share one consistent map and counter; saveContact gives the next id, and updateContact and
 * deleteContact go by the id the contact already carries.
 */
package com.acme.server;

import com.acme.client.AddressBookService;
import com.acme.client.Contact;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The address book service. The contacts are kept by id for as long as the server runs.
 */
public class AddressBookServiceImpl extends RemoteServiceServlet implements AddressBookService {
	private final Map contacts = new LinkedHashMap();
	private int lastId = 0;

	public synchronized List getContacts() {
		return new ArrayList(contacts.values());
	}

	public synchronized void deleteContact(Contact contact) {
		contacts.remove(contact.getId());
	}

	public synchronized void saveContact(Contact contact) {
		// Pre-increment makes the first id 1, and the id is set on the contact before it is used
		// as the key.
		contact.setId(new Integer(++lastId));
		contacts.put(contact.getId(), contact);
	}

	public synchronized void updateContact(Contact contact) {
		contacts.put(contact.getId(), contact);
	}
}

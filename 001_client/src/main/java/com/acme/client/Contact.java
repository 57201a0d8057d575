package com.acme.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A contact of the address book. The id is given by the service when the contact is saved.
 */
public class Contact implements IsSerializable {
	/**
	 * Stays null until saveContact on the service sets it, and that overwrites any id the client
	 * set.
	 */
	private Integer id;
	private String name;
	private String email;

	/**
	 * GWT RPC needs a constructor without arguments to rebuild the object on the other side of a
	 * call.
	 */
	public Contact() {
	}

	public Contact(Integer id, String name, String email) {
		this.id = id;
		this.name = name;
		this.email = email;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}

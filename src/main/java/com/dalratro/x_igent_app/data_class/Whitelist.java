/*
 * Adds a registration status to a contact name and phone, normally one of the three USER_ codes
 * from 0 to 2.
 */
package com.dalratro.x_igent_app.data_class;

/**
 * Whitelist within contact
 */

public class Whitelist extends ContactBaseModel {

	public static final int USER_NON_REGISTERED = 0;
	public static final int USER_REGISTERED = 1;
	public static final int USER_UNCONFIRMED = 2;

	/**
	 * The constructor and the setter store any int unchanged, so a value outside 0 to 2 is kept as
	 * is.
	 */
	private int statusRegister;

	public Whitelist(String name, String phone, int statusRegister) {

		super(name, phone);
		this.statusRegister = statusRegister;
	}

	public int getStatusRegister() {
		return statusRegister;
	}

	public void setStatusRegister(int statusRegister) {
		this.statusRegister = statusRegister;
	}
}

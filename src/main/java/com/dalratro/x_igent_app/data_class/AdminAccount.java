package com.dalratro.x_igent_app.data_class;

/**
 * An admin or police account sent with the panic response. Calls from its phone number are
 * auto-answered during an emergency.
 */
public class AdminAccount {

	private String username;
	private String email;
	private String phoneNumber;

	public AdminAccount(String username, String email, String phoneNumber) {
		this.username = username;
		this.email = email;
		this.phoneNumber = phoneNumber;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}

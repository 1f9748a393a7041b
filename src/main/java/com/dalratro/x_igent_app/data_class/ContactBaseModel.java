package com.dalratro.x_igent_app.data_class;

/**
 * Base of every contact-like entry: a display name and a phone number. A phone of "0" marks the
 * user's own entry.
 */
public abstract class ContactBaseModel {

	protected String name;
	protected String phone;

	public ContactBaseModel(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}

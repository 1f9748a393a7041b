package com.dalratro.x_igent_app.data_class;

/**
 * A place as shown in the important places list and map: name, address and position.
 */
public class Placelist {

	private String name;
	private String address;
	private double latitude;
	private double longitude;

	public Placelist(String name, String address, double latitude, double longitude) {
		this.name = name;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

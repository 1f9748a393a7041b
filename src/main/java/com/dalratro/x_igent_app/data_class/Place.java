package com.dalratro.x_igent_app.data_class;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One place of the Google Places web service: an element of a nearby search's results and the
 * result of a place details request.
 */
public class Place implements Serializable {

	/**
	 * The Key annotation maps the field of the same name when JSON is parsed by the Google API
	 * client.
	 */
	@Key
	public String name;

	/**
	 * Token passed to the details request of this place.
	 */
	@Key
	public String reference;

	/**
	 * Short address given by a nearby search.
	 */
	@Key
	public String vicinity;

	/**
	 * Given by the details request only; null when the place has no phone number.
	 */
	@Key
	public String formatted_phone_number;

	@Key
	public Geometry geometry;

	public static class Geometry implements Serializable {
		@Key
		public Location location;
	}

	public static class Location implements Serializable {
		@Key
		public double lat;

		@Key
		public double lng;
	}
}

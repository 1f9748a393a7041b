/*
 * Holds a Google Places detail response, a status string plus the place result, filled through the
 * google-http-client @Key mapping.
 */
package com.dalratro.x_igent_app.data_class;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Place Google API Place Detail
 */
public class PlaceDetails implements Serializable {

	@Key
	public String status;

	@Key
	public Place result;

	@Override
	public String toString() {
		// Falls back to Object's default text when no result was parsed.
		return result != null ? result.toString() : super.toString();
	}
}

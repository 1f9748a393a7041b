/*
 * Pairs a map marker bitmap with a float height anchor used when placing that marker.
 */
package com.dalratro.x_igent_app.data_class;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Place Icon Class for Place Marker
 */
public class PlaceIcon {

	private BitmapDescriptor icon;
	private float heightAnchor;

	/**
	 * Neither argument is checked; a null icon is stored as given.
	 */
	public PlaceIcon(BitmapDescriptor icon, float heightAnchor) {
		this.icon = icon;
		this.heightAnchor = heightAnchor;
	}

	/**
	 * Returns the stored descriptor itself, so callers share it with this object.
	 */
	public BitmapDescriptor getIcon() {
		return this.icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public float getHeightAnchor() {
		return this.heightAnchor;
	}

	public void setHeightAnchor(float heightAnchor) {
		this.heightAnchor = heightAnchor;
	}
}

/*
 * Pairs a Placelist with a numeric range, so that PlacelistPositionComparator can order places by
 * it, smallest range first.
 */
package com.dalratro.x_igent_app.data_class;

/**
 * Placelist with its range
 */
public class RangePosition {

	private Placelist placelist;
	/**
	 * The range is only stored and compared here, never computed, so its unit is whatever the
	 * caller supplies.
	 */
	private double range;

	public RangePosition(Placelist placelist, double range) {
		this.placelist = placelist;
		this.range = range;
	}

	public void setPlacelist(Placelist placelist) {
		this.placelist = placelist;
	}

	public void setRange(double range) {
		this.range = range;
	}

	public double getRange() {
		return this.range;
	}

	public Placelist getPlacelist() {
		return this.placelist;
	}
}

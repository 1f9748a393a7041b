/*
 * Sorts RangePosition entries by ascending range, so the smallest range comes first.
 */
package com.dalratro.x_igent_app.comparator;

import com.dalratro.x_igent_app.data_class.RangePosition;

import java.util.Comparator;

/**
 * Sort positions by range, nearest first
 */
public class PlacelistPositionComparator implements Comparator<RangePosition> {

	@Override
	public int compare(RangePosition lhs, RangePosition rhs) {
		// Double.compare puts NaN after every number and treats -0.0 as less than 0.0.
		return Double.compare(lhs.getRange(), rhs.getRange());
	}

}

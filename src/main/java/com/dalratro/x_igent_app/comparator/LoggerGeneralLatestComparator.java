/*
 * Sorts LoggerGeneral entries by date-time value, largest first.
 */
package com.dalratro.x_igent_app.comparator;

import com.dalratro.x_igent_app.data_class.LoggerGeneral;

import java.util.Comparator;

/**
 * Sort General Logger from latest first
 */
public class LoggerGeneralLatestComparator implements Comparator<LoggerGeneral> {

	@Override
	public int compare(LoggerGeneral lhs, LoggerGeneral rhs) {
		Long lLhs = lhs.getDateTime();
		Long lRhs = rhs.getDateTime();
		// The operands are swapped to get descending order: 200 against 100 gives a negative
		// result, so 200 sorts first.
		return lRhs.compareTo(lLhs);
	}

}

/*
 * Formats millisecond timestamps as text in the device's default locale and time zone.
 * Fixed-pattern helpers give a date, a time or both. The relative helpers compare the timestamp's
 * year and day of year with now to choose between a time, localised today and yesterday labels, a
 * day/month prefix or the full date. getString builds a compact digit-only stamp from fields
 * padded to two digits.
 */
package com.dalratro.x_igent_app.util;

import android.content.Context;
import android.content.res.Resources;

import com.dalratro.x_igent_app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeFunction {

	public static String dateTimeToStringDate(long dateTime) {
		Calendar calendar = milisToCalendar(dateTime);
		// Gives a 10-character "dd/MM/yyyy" whose first five characters are the "dd/MM" prefix
		// that the relative helpers cut with substring(0, 5).
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		return dateFormat.format(calendar.getTime());
	}

	public static String dateTimeToStringTime(long dateTime) {
		Calendar calendar = milisToCalendar(dateTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return dateFormat.format(calendar.getTime());
	}

	public static Calendar milisToCalendar(long milis) {
		Calendar calendarCustom = Calendar.getInstance();
		calendarCustom.setTimeInMillis(milis);
		// Returns a copy, so changes made by the caller do not touch the instance built here.
		return (Calendar) calendarCustom.clone();
	}

	public static String dateTimeToStringDateTime(long dateTime) {
		Calendar calendar = milisToCalendar(dateTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
		return dateFormat.format(calendar.getTime());
	}

	public static String dateTimeToStringDate2(long dateTime) {
		String result;
		// Zero is treated as unset and gives the string "0" instead of the epoch date.
		if(dateTime == 0){
			result = "0";
		}
		else{
			Calendar calendar = milisToCalendar(dateTime);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
			result = dateFormat.format(calendar.getTime());
		}
		return result;
	}

	public static String getDateTimeTimelinePost(Context context, long dateTimeMilis) {
		Calendar calendarNow = Calendar.getInstance();
		Calendar calendarCustom = Calendar.getInstance();
		calendarCustom.setTimeInMillis(dateTimeMilis);

		String result = DateTimeFunction.dateTimeToStringDate(dateTimeMilis);
		String time = DateTimeFunction.dateTimeToStringTime(dateTimeMilis);
		// Different years always fall through to the full dd/MM/yyyy, so a timestamp from the last
		// day of a year, seen on the first day of the next, is not labelled yesterday.
		if (calendarNow.get(Calendar.YEAR) == calendarCustom.get(Calendar.YEAR)) {
			int dayYearNow = calendarNow.get(Calendar.DAY_OF_YEAR);
			int dayYearCustom = calendarCustom.get(Calendar.DAY_OF_YEAR);
			// Example: now is day 74 and the post is day 73 at 09:05, giving the yesterday label
			// plus ", 09:05"; day 70 gives only the "dd/MM" prefix.
			if (dayYearNow == dayYearCustom) {
				result = time;
			}
			else if ((dayYearNow - dayYearCustom) == 1) {
				Resources res = context.getResources();
				String yesterday = res.getString(R.string.yesterday);
				result = yesterday + ", " + time;
			}
			else {
				// keep "dd/MM" only
				result = result.substring(0, 5);
			}
		}
		return result;
	}
	
	public static String getDateTimeHumanVisibility1(Context context, long dateTimeMilis) {
		Calendar calendarNow = Calendar.getInstance();
		Calendar calendarCustom = Calendar.getInstance();
		calendarCustom.setTimeInMillis(dateTimeMilis);

		String result = DateTimeFunction.dateTimeToStringDate(dateTimeMilis);
		String time = DateTimeFunction.dateTimeToStringTime(dateTimeMilis);
		if (calendarNow.get(Calendar.YEAR) == calendarCustom.get(Calendar.YEAR)) {
			int dayYearNow = calendarNow.get(Calendar.DAY_OF_YEAR);
			int dayYearCustom = calendarCustom.get(Calendar.DAY_OF_YEAR);
			// Unlike getDateTimeTimelinePost, yesterday shows only the label, without the time.
			if (dayYearNow == dayYearCustom) {
				result = time;
			}
			else if ((dayYearNow - dayYearCustom) == 1) {
				Resources res = context.getResources();
				String yesterday = res.getString(R.string.yesterday);
				result = yesterday;
			}
			else {
				// keep "dd/MM" only
				result = result.substring(0, 5);
			}
		}
		return result;
	}

	public static String getDateTimeHumanVisibility2(Context context, long dateTimeMilis) {
		Calendar calendarNow = Calendar.getInstance();
		Calendar calendarCustom = Calendar.getInstance();
		calendarCustom.setTimeInMillis(dateTimeMilis);

		String result = DateTimeFunction.dateTimeToStringDate(dateTimeMilis);
		if (calendarNow.get(Calendar.YEAR) == calendarCustom.get(Calendar.YEAR)) {
			int dayYearNow = calendarNow.get(Calendar.DAY_OF_YEAR);
			int dayYearCustom = calendarCustom.get(Calendar.DAY_OF_YEAR);
			// Today is shown as a label rather than a time, so this variant never shows hours.
			if (dayYearNow == dayYearCustom) {
				Resources res = context.getResources();
				String today = res.getString(R.string.today);
				result = today;
			}
			else if ((dayYearNow - dayYearCustom) == 1) {
				Resources res = context.getResources();
				String yesterday = res.getString(R.string.yesterday);
				result = yesterday;
			}
			else {
				// keep "dd/MM" only
				result = result.substring(0, 5);
			}
		}
		return result;
	}
	
	public static String getDateTimeHumanVisibility3(Context context, long dateTimeMilis) {
		Calendar calendarNow = Calendar.getInstance();
		Calendar calendarCustom = Calendar.getInstance();
		calendarCustom.setTimeInMillis(dateTimeMilis);

		String date = DateTimeFunction.dateTimeToStringDate(dateTimeMilis);
		String time = DateTimeFunction.dateTimeToStringTime(dateTimeMilis);
		if (calendarNow.get(Calendar.YEAR) == calendarCustom.get(Calendar.YEAR)) {
			int dayYearNow = calendarNow.get(Calendar.DAY_OF_YEAR);
			int dayYearCustom = calendarCustom.get(Calendar.DAY_OF_YEAR);
			// Each branch keeps the time: the label plus the time for today or yesterday, dd/MM
			// plus the time earlier this year, and the full date plus the time for other years,
			// e.g. "dd/MM/yyyy, 09:05".
			if (dayYearNow == dayYearCustom) {
				Resources res = context.getResources();
				String today = res.getString(R.string.today);
				return today + ", " + time;
			}
			else if ((dayYearNow - dayYearCustom) == 1) {
				Resources res = context.getResources();
				String yesterday = res.getString(R.string.yesterday);
				return yesterday + ", " + time;
			}
			else {
				// keep "dd/MM" only
				date = date.substring(0, 5);
			}
		}
		return date + ", " + time;
	}

	public static String getStringFromTenBase(int number) {
		String result;
		// Pads single digits to two characters, e.g. 7 gives "07" and 12 stays "12".
		if (number < 10) {
			result = "0" + String.valueOf(number);
		}
		else {
			result = String.valueOf(number);
		}
		return result;
	}

	public static String getString(Calendar calendarCustom) {
		String year = String.valueOf(calendarCustom.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so 1 is added; month index 2 becomes "03".
		String month = getStringFromTenBase(calendarCustom.get(Calendar.MONTH) + 1);
		String date = getStringFromTenBase(calendarCustom.get(Calendar.DAY_OF_MONTH));
		String hour = getStringFromTenBase(calendarCustom.get(Calendar.HOUR_OF_DAY));
		String minute = getStringFromTenBase(calendarCustom.get(Calendar.MINUTE));
		// Joins the fields as yyyyMMddHHmm with no separators, e.g. hour 9 and minute 7 end the
		// string with "0907"; with four-digit years the strings sort in time order.
		return year + month + date + hour + minute;
	}

	public static String getString(long milis) {
		Calendar calendarCustom = Calendar.getInstance();
		// Uses the default time zone, like the other helpers.
		calendarCustom.setTimeInMillis(milis);
		return getString(calendarCustom);
	}
}

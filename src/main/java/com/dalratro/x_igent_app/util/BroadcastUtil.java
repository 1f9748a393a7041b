/*
 * Publishes a location fix as a broadcast restricted to this app, with latitude, longitude,
 * accuracy, fix time and provider extras, then records the coordinates and the current time in
 * MainPreference. A null fix still broadcasts, with zeros and an empty provider, but leaves the
 * stored values untouched.
 */
package com.dalratro.x_igent_app.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.dalratro.x_igent_app.preference.MainPreference;

import java.util.Calendar;

public class BroadcastUtil {
	// State of intent for Broadcast Sender
	public static final String BROADCAST_LOCATION = "com.ideaplus.saftrack.receiver.location";
	public static final String EXTRA_LATITUDE = "extraLatitude";
	public static final String EXTRA_LONGITUDE = "extraLongitude";
	public static final String EXTRA_ACCURACY = "extraAccuracy";
	public static final String EXTRA_TIME = "extraTime";
	public static final String EXTRA_PROVIDER = "extraProvider";
	public static final String EXTRA_ACCURACY_FIRST = "extraAccuracyFirst";
	public static final String EXTRA_ACCURACY_SECOND = "extraAccuracySecond";

	/**
	 * Mengirimkan hasil dari GPS sebagai broadcast
	 *
	 * @param context
	 * @param location
	 *            location akan dikirim sebagai longitude, latitude, time,
	 *            accuracy dan provider; bila null dikirim nilai kosong
	 */
	public static void sendBroadcastLocation(Context context, Location location) {
		Intent intent = new Intent(BROADCAST_LOCATION);

		if (location == null) {
			// Coordinates alone cannot tell a null fix from a real one at 0,0; the empty provider
			// and a time of 0 mark it.
			intent.putExtra(EXTRA_LATITUDE, (double) 0);
			intent.putExtra(EXTRA_LONGITUDE, (double) 0);
			intent.putExtra(EXTRA_ACCURACY, (float) 0);
			intent.putExtra(EXTRA_TIME, (long) 0);
			intent.putExtra(EXTRA_PROVIDER, "");
		}
		else {
			intent.putExtra(EXTRA_LATITUDE, location.getLatitude());
			intent.putExtra(EXTRA_LONGITUDE, location.getLongitude());
			intent.putExtra(EXTRA_ACCURACY, location.getAccuracy());
			intent.putExtra(EXTRA_TIME, location.getTime());
			intent.putExtra(EXTRA_PROVIDER, location.getProvider());
		}

		// Broadcasts the Intent to the app's own receivers only
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

		// Only real fixes overwrite the saved position.
		if(location != null){
			// save preferences
			MainPreference pref = new MainPreference(context);
			Calendar calendar = Calendar.getInstance();
			pref.saveDoublePreference(MainPreference.KEY_LATITUDE, location.getLatitude());
			pref.saveDoublePreference(MainPreference.KEY_LONGITUDE, location.getLongitude());
			// The stored time is the device clock at save time, not location.getTime(), and the
			// coordinates are narrowed to float by saveDoublePreference.
			pref.saveLongPreference(MainPreference.KEY_LOCATION_TIME, calendar.getTimeInMillis());
		}
	}
}

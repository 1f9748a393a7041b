/*
 * Reacts to a location-provider change when a login is saved. It refreshes the widget, posts the
 * warning notification, asks MediaButtonService to stop and re-announces the change as
 * BROADCAST_GPS_PROVIDER_CHANGED for listeners.
 */
package com.dalratro.x_igent_app.background.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalratro.x_igent_app.background.MediaButtonService;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.NotificationFunction;
import com.dalratro.x_igent_app.util.WidgetUpdater;

public class LocationProvidersChangedBroadcastReceiver extends
		BroadcastReceiver {

	public static final String BROADCAST_GPS_PROVIDER_CHANGED = "com.ideaplus.xigentv2.receiver.gps_provider_changed";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(getClass().getSimpleName(), "onReceive");

		MainPreference pref = new MainPreference(context);
		String username = pref
				.loadStringPreference("emailValue");
		String password = pref
				.loadStringPreference("passwordValue");
		// Only null values stop here; an empty saved email or password still passes.
		if (username == null || password == null)
			return;

		WidgetUpdater.sendUpdateWidget(context);
		NotificationFunction.sendWarningNotification(context);
		
		// stop any mediabutton service running
		Intent mediaButtonServiceIntent = new Intent(context,
				MediaButtonService.class);
		// The stop request travels as a start command carrying this extra, which
		// MediaButtonService reads.
		mediaButtonServiceIntent.putExtra("extraFunction", "stopService");
		context.startService(mediaButtonServiceIntent);

		Intent intentListenerChange = new Intent(
				BROADCAST_GPS_PROVIDER_CHANGED);
		// Sent as a global broadcast, not through LocalBroadcastManager.
		context.sendBroadcast(intentListenerChange);

	}

}

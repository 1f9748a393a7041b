package com.dalratro.x_igent_app.background.broadcast_receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalratro.x_igent_app.background.EmergencyService;
import com.dalratro.x_igent_app.background.MediaButtonService;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.NotificationFunction;
import com.dalratro.x_igent_app.util.StringUtil;

/**
 * Restores emergency and shortcut state after boot, but only for a user whose email and password
 * are both stored.
 */
public class BootReceiver extends BroadcastReceiver {

	/**
	 * This BootReceiver.class class for receiving all broadcast intent when
	 * system triggered when successfully booting.
	 */

	@Override
	public void onReceive(Context context, Intent intent) {

		MainPreference pref = new MainPreference(context);

		String email = pref.loadStringPreference("emailValue");
		String password = pref.loadStringPreference("passwordValue");

		if (!StringUtil.isEmpty(email) && !StringUtil.isEmpty(password)) {

			// An emergency still active at shutdown is resumed by sending command 1 to
			// EmergencyService.
			if (pref.loadIntegerPreference("emergeState") == 1) {
				Intent intentService = new Intent(context,
						EmergencyService.class);
				intentService.putExtra("emergencyCommand", EmergencyService.CMD_START_EMERGE);
				context.startService(intentService);
			}

			if (pref.loadBooleanPreference("shortcutKey")) {
				//if pref.setBooleanPreference("shortcutKey", false); is not set
				//after locked and user send an emergency button, it will continue using that value if
				//user doesn't login after restart the device
				pref.saveBooleanPreference("shortcutKey", false);
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Fixed id -12 means a later notify with the same id replaces this notification
				// rather than stacking.
				mNotificationManager.notify(MediaButtonService.NOTIFICATION_MEDIA_BUTTON, NotificationFunction
						.showSystemNotification(context, NotificationFunction.NOTIFICATION_SHORTCUT,
								NotificationFunction.NOTIFICATION_ENABILITY, NotificationFunction.NOTIFICATION_IS_DISABLE_FROM_PHONE));
			}

		}
		
		//stop any mediabutton service running
		Intent mediaButtonServiceIntent = new Intent(context,MediaButtonService.class);
		mediaButtonServiceIntent.putExtra("extraFunction", "stopService");
		context.startService(mediaButtonServiceIntent);
	}

}

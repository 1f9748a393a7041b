/*
 * Posts a reminder that the user is still in an emergency each time the broadcast arrives; tapping
 * it opens SplashscreenActivity and auto-cancel then removes it. The fixed id
 * EmergencyService.NOTIFICATION_ID_STATUS_REMINDER makes each reminder replace the previous one
 * instead of stacking.
 */
package com.dalratro.x_igent_app.background.broadcast_receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.SplashscreenActivity;
import com.dalratro.x_igent_app.background.EmergencyService;

public class EmergencyReminderBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(getClass().getSimpleName(), "onReceive");
		
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Uri uri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent intentNotification = new Intent(context, SplashscreenActivity.class);
		
		String message = context.getString(R.string.hope_you_change_status_if_you_in_safe_condition);

		// Red light 500 ms on and 1000 ms off; the vibrate pattern starts at once, buzzes 100 ms,
		// pauses 200, buzzes 300 and pauses 400; the default notification sound plays.
		mBuilder.setLights(Color.RED, 500, 1000).setSmallIcon(R.drawable.reminder)
				.setContentTitle(context.getString(R.string.you_still_in_emergency_condition))
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setAutoCancel(true).setVibrate(new long[] { 0, 100, 200, 300, 400 })
				.setSound(uri);

			
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across reminders.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
		
	
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(EmergencyService.NOTIFICATION_ID_STATUS_REMINDER, mBuilder.build());
		
	}

}

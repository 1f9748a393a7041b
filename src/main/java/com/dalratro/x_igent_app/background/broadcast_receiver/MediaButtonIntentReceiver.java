/*
 * Turns three quick media-button presses into an emergency start. Each ACTION_DOWN counts only
 * while the shortcut key is enabled and an email and password are saved. It updates a press count
 * and a window start kept in preferences, so the count survives between broadcasts. If no
 * emergency is running or busy, the third press within 2 s of the first sets emergeBusy, vibrates,
 * sends BROADCAST_MEDIA_BUTTON locally and starts EmergencyService. Otherwise a toast shows the
 * presses left or says that an emergency is already running.
 */
package com.dalratro.x_igent_app.background.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.EmergencyService;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.StringUtil;

import java.util.Calendar;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

	public static final String BROADCAST_MEDIA_BUTTON = "com.ideaplus.saftrack.receiver.media_button";
	/**
	 * Loaded from preferences on each press; the posted toast Runnable reads it when it runs,
	 * after it has been saved.
	 */
	private int mediaButtonCount;
	/**
	 * Static so a new toast cancels the one shown by an earlier broadcast.
	 */
	private static Toast toast;

	@Override
	public void onReceive(final Context context, Intent intent) {

		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			return;
		Log.d(getClass().getSimpleName(), "onReceive");

		final Handler handler = new Handler();
		KeyEvent event = intent
				.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		if (event == null) {
			return;
		}

		int action = event.getAction();
		MainPreference pref = new MainPreference(context);

		if ((action == KeyEvent.ACTION_DOWN)
				&& pref.loadBooleanPreference("shortcutKey")
				&& !StringUtil.isEmpty(pref
						.loadStringPreference("passwordValue"))
				&& !StringUtil.isEmpty(pref
						.loadStringPreference("emailValue"))) {

			Log.d(getClass().getSimpleName(), "mediaTrigger");
			
			if (pref.loadIntegerPreference("emergeState") == 0 && 
					!pref.loadBooleanPreference("emergeBusy")) {
				mediaButtonCount = pref
						.loadIntegerPreference("mediaButtonCount");
				long mediaButtonTimeStamp = pref.loadLongPreference("mediaButtonTimeStamp");
				long nowStamp = Calendar.getInstance().getTimeInMillis();

				mediaButtonCount++;

				long timeDifference = nowStamp - mediaButtonTimeStamp;
				// Example: presses at 0 ms, 800 ms and 1500 ms give counts 1, 2 and 3. The window
				// start is set only in the else branch, so all three are measured from the first
				// press, and a third press at 2100 ms restarts the count at 1.
				if (timeDifference < 2000 && mediaButtonTimeStamp != 0) {
					if (mediaButtonCount >= 3) {
						mediaButtonCount = 0;
						mediaButtonTimeStamp = 0;
						
						DatabaseHelperWhitelist dbWhitelist = new DatabaseHelperWhitelist(context);
						int dbSize = dbWhitelist.getRowCount();
						
						if(StringUtil.isEmpty(pref
								.loadStringPreference("emailValue"))){
							Toast.makeText(context, context.getString(R.string.you_are_outside_xigent_application), Toast.LENGTH_SHORT).show();
							return;
						}
						
						// Both checks return before the count is saved, leaving the stored count
						// and window start unchanged.
						if(dbSize == 0){
							Toast.makeText(context, context.getString(R.string.cant_run_with_empty_whitelist), Toast.LENGTH_SHORT).show();
							return;
						}

						pref.saveBooleanPreference("emergeBusy", true);

						//vibrate after getting 3 MEDIA BUTTON to give notification
						long pattern[] = { 100, 500, 500, 500, 500 };
						Vibrator vibrator = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						// With repeat -1 the pattern plays once: wait 100 ms, buzz 500, pause 500,
						// buzz 500, then a final 500 ms pause.
						vibrator.vibrate(pattern, -1);
						mediaButtonCount = 0;

						
						Intent intentBroadcastMediaButton = new Intent(
								BROADCAST_MEDIA_BUTTON);
						LocalBroadcastManager.getInstance(context)
								.sendBroadcast(intentBroadcastMediaButton);

						Intent intentEmergencyService = new Intent(context,
								EmergencyService.class);
						intentEmergencyService.putExtra("emergencyCommand",
								EmergencyService.CMD_START_EMERGE);
						context.startService(intentEmergencyService);

					}

				} else {
					mediaButtonTimeStamp = nowStamp;
					mediaButtonCount = 1;
				}

				pref.saveIntegerPreference(
						"mediaButtonCount", mediaButtonCount);
				pref.saveLongPreference(
						"mediaButtonTimeStamp", mediaButtonTimeStamp);

				// After a trigger the count is 0, so no toast appears; after the first press the
				// toast asks for 2 more presses.
				if (mediaButtonCount > 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							String msg = context.getString(R.string.press) + " "
									+ String.valueOf(3 - mediaButtonCount)
									+ " " + context.getString(R.string.more_again);

							if (toast != null)
								toast.cancel();
							toast = Toast.makeText(context, msg,
									Toast.LENGTH_SHORT);
							toast.show();

						}
					});
				}

			}

			else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						String msg = context.getString(R.string.emergency_call_already_running);
						if (toast != null)
							toast.cancel();
						toast = Toast.makeText(context, msg,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			}
		}

	}

}

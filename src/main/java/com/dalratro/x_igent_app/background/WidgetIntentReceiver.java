/*
 * Decides what a widget tap does from app state, checked in a fixed order: the layout action,
 * login, whitelist, location providers, then the emergency state. Press counts and the time of a
 * series' first press live in preferences, so a series carries over between intents.
 * onHandleIntent runs on the IntentService worker thread, and the counter toasts go through a
 * Handler created in onCreate on the main thread.
 */
package com.dalratro.x_igent_app.background;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.LoginActivity;
import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.activity.tutorial_general.TutorialGeneralActivity;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentWhitelist;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.preference.MainPreference;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Handles widget taps: opens the needed setup screen, or counts presses
 * and starts the emergency after three quick presses.
 */
public class WidgetIntentReceiver extends IntentService {
    /**
     * Local broadcast sent when three quick presses start an emergency.
     */
    private static final String BROADCAST_MEDIA_BUTTON = "com.ideaplus.saftrack.receiver.media_button";
    /**
     * Kept as a field so the posted toast Runnable reads the count after it has been updated and
     * saved.
     */
    private int mediaButtonCount;
    /**
     * Static so a new progress toast can cancel the previous one even from another service
     * instance.
     */
    private static Toast toast;
    private Handler handler;

    public WidgetIntentReceiver() {
        super("com.dalratro.x_igent_app.WidgetIntentReceiver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(getClass().getSimpleName(), "onReceive");
        Intent intentEmergency;
        MainPreference pref = new MainPreference(getApplicationContext());
        String username = pref.loadStringPreference("emailValue");
        int whitelistNum = new DatabaseHelperWhitelist(getApplicationContext()).getRowCount();
        // Starts at 2 and loses one per disabled provider, so any value below 2 means GPS or
        // network location is off.
        int countProvider = 2;
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            countProvider--;
        if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            countProvider--;
        // The layout action opens location settings before any login or whitelist check.
        if (intent.getAction().equals("com.dalratro.x_igent_app.background.action_layout")) {
            //opens up intent to location item on click
            intentEmergency = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intentEmergency.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                    .FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentEmergency);
            return;
        } else if (username == null) {
            intentEmergency = new Intent(getApplicationContext(), LoginActivity.class);
            intentEmergency.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentEmergency);
            return;
        } else if (whitelistNum == 0) {
            if (!pref.loadBooleanPreference("tutorial")) {
                intentEmergency = new Intent(getApplicationContext(), TutorialGeneralActivity.class);
            } else {
                intentEmergency = new Intent(getApplicationContext(), MainActivity.class);
                intentEmergency.putExtra("EXTRA_FRAGMENT_SELECTED", FragmentWhitelist.class.getSimpleName());
            }
            intentEmergency.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                    .FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentEmergency);
            return;
        } else if (countProvider < 2) {
            try {
                intentEmergency = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intentEmergency.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                        .FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentEmergency);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.open_location_setting_failed) + ", " +
                                getString(R.string.you_can_open_location_setting_manually),
                        Toast.LENGTH_LONG).show();
            }
        } else if (pref.loadIntegerPreference("emergeState") == 0 && !pref.loadBooleanPreference
                ("emergeBusy")) {
            // Stored count and series start time; a start time of 0 means no series is open.
            mediaButtonCount = pref.loadIntegerPreference("widgetCount");
            long mediaButtonTimeStamp = pref.loadLongPreference("widgetTimeStamp");
            long nowStamp = Calendar.getInstance().getTimeInMillis();
            mediaButtonCount++;
            // The window runs from the first press of a series, since the time is not updated on
            // later presses. Example: presses at 0, 800 and 1600 ms count 1, 2, 3 and trigger; a
            // press 2100 ms after the first starts a new series at 1.
            if (nowStamp - mediaButtonTimeStamp < 2000 && mediaButtonTimeStamp != 0) {
                if (mediaButtonCount >= 3) {
                    mediaButtonCount = 0;
                    mediaButtonTimeStamp = 0;
                    String id = pref.loadStringPreference("emailValue");
                    // Same preference as username, which was already non-null, so this catches an
                    // empty value and shows a notice instead.
                    if (id == null || id.isEmpty()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Anda di luar aplikasi X-Igent",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    HashMap<String, Object> mapMint = new HashMap<>();
                    mapMint.put("username", username);
                    mapMint.put("source", "widget");
                    Mint.logEvent("Send Emergency", MintLogLevel.Info, mapMint);
                    // emergeBusy is set before EmergencyService starts, so later taps fail both
                    // state branches and do nothing.
                    pref.saveBooleanPreference("emergeBusy", true);
                    long[] pattern = {100, 500, 500, 500, 500};
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern alternates wait and vibrate times in milliseconds, starting with
                    // a wait; -1 plays it once without repeating.
                    v.vibrate(pattern, -1);
                    mediaButtonCount = 0;
                    Intent mediaButtonReceiver = new Intent(BROADCAST_MEDIA_BUTTON);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(mediaButtonReceiver);
                    intentEmergency = new Intent(getApplicationContext(), EmergencyService.class);
                    intentEmergency.putExtra("emergencyCommand", EmergencyService.CMD_START_EMERGE);
                    startService(intentEmergency);
                }
            } else {
                mediaButtonTimeStamp = nowStamp;
                mediaButtonCount = 1;
            }
            // Saved on every counted tap; after a trigger both are 0, so the next tap opens a new
            // series.
            pref.saveIntegerPreference("widgetCount", mediaButtonCount);
            pref.saveLongPreference("widgetTimeStamp", mediaButtonTimeStamp);
            // No toast after a trigger because the count is then 0; otherwise it shows the presses
            // left, 2 after the first press.
            if (mediaButtonCount > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String str = getString(R.string.press) + " " +
                                (String.valueOf(3 - (mediaButtonCount))) + " " + getString(R.string
                                .more_again);
                        if (toast != null)
                            toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
            }
        } else if (pref.loadIntegerPreference("emergeState") == 1 && !pref.loadBooleanPreference
                ("emergeBusy")) {
            // In emergeState 1 a tap opens MainActivity, or the tutorial if it has not been seen.
            if (pref.loadBooleanPreference("tutorial")) {
                intentEmergency = new Intent(getApplicationContext(), MainActivity.class);
            } else {
                intentEmergency = new Intent(getApplicationContext(), TutorialGeneralActivity.class);
            }
            intentEmergency.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                    .FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentEmergency);
        }
    }
}

// Answers the ringing call that AutoAnswerReceiver picked out during an emergency.
package com.dalratro.x_igent_app.background;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Started with no extras by AutoAnswerReceiver when a whitelist or admin number rings while the
 * user is in an emergency; picks the call up.
 */
public class AutoAnswerIntentService extends IntentService {

    public AutoAnswerIntentService() {
        super("com.dalratro.x_igent_app.AutoAnswerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(getClass().getSimpleName(), "answer ringing call");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 answers through the telecom service, only with ANSWER_PHONE_CALLS granted.
            if (checkSelfPermission(android.Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                telecomManager.acceptRingingCall();
            } else {
                Log.e(getClass().getSimpleName(), "ANSWER_PHONE_CALLS not granted");
            }
        } else {
            // Older versions: a headset-hook release sent to the phone app answers the call.
            Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
        }
    }
}

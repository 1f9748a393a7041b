package com.dalratro.x_igent_app.background;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;
import android.util.Log;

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
        // Answers through the telecom service (Android 8+), only with ANSWER_PHONE_CALLS granted.
        if (checkSelfPermission(android.Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
            TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
            telecomManager.acceptRingingCall();
        } else {
            Log.e(getClass().getSimpleName(), "ANSWER_PHONE_CALLS not granted");
        }
    }
}

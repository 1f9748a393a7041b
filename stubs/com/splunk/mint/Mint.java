// Stand-in for Splunk MINT's com.splunk.mint.Mint: the analytics service is not used; sessions and
// events only go to logcat.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public final class Mint {
    private static final String TAG = "Mint";

    private Mint() {}

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started by " + context.getClass().getSimpleName());
    }

    /** Logs an event with its extra data (every level the app uses is Info). */
    public static void logEvent(String eventName, MintLogLevel logLevel, HashMap<String, Object> extraData) {
        Log.i(TAG, eventName + " " + extraData);
    }
}

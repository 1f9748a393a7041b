// Stand-in for Splunk MINT's com.splunk.mint.Mint: the analytics service is not used; sessions and
// events only go to logcat.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public final class Mint {
    private static final String TAG = "Mint";

    private Mint() {}

    /**
     * Starts an analytics session; here it only notes the start in the log.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started by " + context.getClass().getSimpleName());
    }

    /**
     * Logs an event with its extra data at the given level.
     */
    public static void logEvent(String eventName, MintLogLevel logLevel, HashMap<String, Object> extraData) {
        Log.println(logLevel.priority, TAG, eventName + " " + extraData);
    }
}

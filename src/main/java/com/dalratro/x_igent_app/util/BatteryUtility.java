package com.dalratro.x_igent_app.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the phone's battery level.
 */
public class BatteryUtility {

    /**
     * Returns the battery level in percent (0-100) from the sticky battery broadcast, or -1 when it
     * cannot be read.
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) return -1;
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
                / batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }
}

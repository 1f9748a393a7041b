/*
 * Returns true when ActivityManager lists a running service with this exact class name. A null
 * name always gives false.
 */
package com.dalratro.x_igent_app.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServicesFunction {
    public static boolean checkServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on how many running services are listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName != null && serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}

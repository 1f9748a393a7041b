package com.dalratro.x_igent_app.util;

import android.location.Location;

import com.dalratro.x_igent_app.preference.SystemPreference;

import java.util.Calendar;

/**
 * Debug log of the panic location readings, appended as ';'-separated lines to a file in the app
 * folder on external storage. Writes only while SystemPreference.IS_LOG_LOCATION_ACTIVE is on.
 */
public class FileRecorder {

    private static final String FILE_NAME = "location_log.txt";

    /**
     * Marks the start of a tracking round.
     */
    public static void startReadLocation() {
        write("start;" + now());
    }

    /**
     * One reading: time, latitude, longitude, accuracy, provider, timer step, milliseconds since
     * the GPS was switched on and battery percent.
     */
    public static void writeLocation(Location location, int step, long timeGpsOnMillis, int battery) {
        String strLocation = location == null ? ";;;"
                : location.getLatitude() + ";" + location.getLongitude() + ";" + location.getAccuracy() + ";" + location.getProvider();
        write("location;" + now() + ";" + strLocation + ";" + step + ";" + timeGpsOnMillis + ";" + battery);
    }

    /**
     * Marks the end of the panic tracking.
     */
    public static void stopRecord() {
        write("stop;" + now());
    }

    private static String now() {
        return DateTimeFunction.dateTimeToStringDateTime(Calendar.getInstance().getTimeInMillis());
    }

    private static void write(String line) {
        if (SystemPreference.IS_LOG_LOCATION_ACTIVE) {
            StorageUtil.writeToExternal(line + "\n", FILE_NAME);
        }
    }
}

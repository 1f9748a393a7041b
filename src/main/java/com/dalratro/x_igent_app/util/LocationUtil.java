package com.dalratro.x_igent_app.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.dalratro.x_igent_app.background.GPSService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Location helpers shared by the GPS service and the screens that need a position.
 */
public class LocationUtil {

    /**
     * The last location the fused provider knows for the connected client, or null when there is
     * none yet.
     */
    public static Location getBestLastKnownLocationProviders(GoogleApiClient googleApiClient) {
        return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    /**
     * Logs the location's position, accuracy, provider and time under the tag.
     */
    public static void logLocation(String tag, Location location) {
        if (location == null) {
            Log.d(tag, "location: null");
        } else {
            Log.d(tag, "location: " + location.getLatitude() + "," + location.getLongitude()
                    + " accuracy: " + location.getAccuracy()
                    + " provider: " + location.getProvider()
                    + " time: " + DateTimeFunction.dateTimeToStringDateTime(location.getTime()));
        }
    }

    /**
     * Sends the current location to the server once: GPSService reads a fix and posts it
     * (app=user, req=locationUpdate), then stops.
     */
    public static void updateLocation(Context context) {
        Intent intent = new Intent(context, GPSService.class);
        intent.putExtra(GPSService.GPS_COMMAND, GPSService.CMD_START_READ_GPS_UPDATE);
        context.startService(intent);
    }
}

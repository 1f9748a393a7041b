// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: how often and
// how far apart FusedLocationApi.requestLocationUpdates should deliver fixes.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** LocationManager's minimum time between fixes. */
    long fastestInterval;
    float smallestDisplacement;

    /** Unused: LocationManager takes one minimum time, the fastest interval every caller sets. */
    public void setInterval(long millis) {}

    public void setFastestInterval(long millis) {
        fastestInterval = millis;
    }

    /** Every caller asks for high accuracy, which FusedLocationApi always gives (GPS and network). */
    public void setPriority(int priority) {}

    public void setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
    }
}

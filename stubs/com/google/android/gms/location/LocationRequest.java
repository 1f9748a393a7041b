// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: how often and
// how precisely FusedLocationApi.requestLocationUpdates should deliver fixes.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60 * 60 * 1000;
    private long fastestInterval = -1;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private float smallestDisplacement = 0;

    public LocationRequest() {}

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    /** Minimum time between two fixes: the fastest interval, or the interval when none was set. */
    long getMinTime() {
        return fastestInterval >= 0 ? fastestInterval : interval;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    /** High accuracy adds the GPS provider to the network provider. */
    boolean isHighAccuracy() {
        return priority == PRIORITY_HIGH_ACCURACY;
    }
}

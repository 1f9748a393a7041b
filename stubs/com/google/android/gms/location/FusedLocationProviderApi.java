// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi: fuses
// the GPS and network providers of android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** Platform listener registered for each caller's listener. */
    private final Map<LocationListener, android.location.LocationListener> bridges = new HashMap<>();

    FusedLocationProviderApi() {}

    /** The freshest last known fix of the GPS and network providers, or null when neither has one. */
    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = getLocationManager(client).getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    /** As in Play services, this form needs a Looper on the calling thread and delivers on it. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (Looper.myLooper() == null)
            throw new IllegalStateException("Calling thread must be a prepared Looper thread.");
        requestLocationUpdates(client, request, listener, Looper.myLooper());
    }

    /**
     * Delivers fixes to the listener on the given looper until removed or the client disconnects. A
     * second request for the same listener replaces the first.
     */
    public synchronized void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener, Looper looper) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener bridge = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A disconnected client gets nothing more; its registration ends here.
                if (client.isConnected())
                    listener.onLocationChanged(location);
                else
                    removeLocationUpdates(client, listener);
            }
        };
        for (String provider : PROVIDERS) {
            getLocationManager(client).requestLocationUpdates(provider, request.fastestInterval,
                    request.smallestDisplacement, bridge, looper);
        }
        bridges.put(listener, bridge);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener bridge = bridges.remove(listener);
        if (bridge != null)
            getLocationManager(client).removeUpdates(bridge);
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}

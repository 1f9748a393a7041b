// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi: fuses
// the GPS and network providers of android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {

    /** Platform listener registered for each caller's listener. */
    private final Map<LocationListener, Bridge> bridges = new IdentityHashMap<>();

    FusedLocationProviderApi() {}

    /**
     * The freshest last known fix of the GPS and network providers, or null when neither has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = getLocationManager(client);
        List<String> providers = locationManager.getAllProviders();
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!providers.contains(provider))
                continue;
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    /**
     * Delivers fixes to the listener on the main looper until removed or the client disconnects. A
     * second request for the same listener replaces the first.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager locationManager = getLocationManager(client);
        Bridge bridge = new Bridge(client, locationManager, listener);
        List<String> providers = locationManager.getAllProviders();
        if (request.isHighAccuracy() && providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getMinTime(),
                    request.getSmallestDisplacement(), bridge, Looper.getMainLooper());
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getMinTime(),
                    request.getSmallestDisplacement(), bridge, Looper.getMainLooper());
        }
        synchronized (bridges) {
            bridges.put(listener, bridge);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Bridge bridge;
        synchronized (bridges) {
            bridge = bridges.remove(listener);
        }
        if (bridge != null)
            bridge.locationManager.removeUpdates(bridge);
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private final class Bridge implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationManager locationManager;
        final LocationListener listener;

        Bridge(GoogleApiClient client, LocationManager locationManager, LocationListener listener) {
            this.client = client;
            this.locationManager = locationManager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // A disconnected client gets nothing more; its registration ends here.
            if (!client.isConnected()) {
                synchronized (bridges) {
                    if (bridges.get(listener) == this)
                        bridges.remove(listener);
                }
                locationManager.removeUpdates(this);
                return;
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    }
}

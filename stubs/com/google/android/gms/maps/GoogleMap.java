// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: a plain map that draws nothing. It
// keeps the markers, listeners, padding, UiSettings and the last camera bounds; its my-location layer
// takes its fixes from android.location.LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private static final long LOCATION_MIN_TIME = 1000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final SupportMapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private LatLngBounds cameraBounds;
    private int nextMarkerId = 0;
    private boolean myLocationEnabled = false;
    private boolean resumed = false;
    private boolean locationUpdatesOn = false;
    private Location myLocation;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setMyLocation(location);
        }
    };

    /** Hands the freshest last known fix to the layer when it has none yet. */
    private final Runnable lastKnownLocationTask = new Runnable() {
        @Override
        public void run() {
            Location best = null;
            for (String provider : PROVIDERS) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            }
            if (myLocation == null && best != null)
                setMyLocation(best);
        }
    };

    GoogleMap(Context context, SupportMapFragment fragment) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * Turns the my-location layer on or off. While on and the fragment is resumed it follows the GPS
     * and network providers; the freshest last known fix is handed over first.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationUpdates();
    }

    /** The layer's latest fix, or null before the first one. */
    public Location getMyLocation() {
        return myLocation;
    }

    private void setMyLocation(Location location) {
        myLocation = location;
        if (onMyLocationChangeListener != null)
            onMyLocationChangeListener.onMyLocationChange(location);
    }

    /** Told by the fragment on resume and pause. */
    void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateLocationUpdates();
    }

    private void updateLocationUpdates() {
        boolean on = myLocationEnabled && resumed;
        if (on == locationUpdatesOn)
            return;
        locationUpdatesOn = on;
        if (on) {
            handler.post(lastKnownLocationTask);
            List<String> providers = locationManager.getAllProviders();
            for (String provider : PROVIDERS) {
                if (providers.contains(provider))
                    locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, 0, locationListener,
                            Looper.getMainLooper());
            }
        } else {
            handler.removeCallbacks(lastKnownLocationTask);
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Moves the camera to the update's bounds at once, then calls the callback's onFinish.
     * @throws IllegalStateException while the map's view is not laid out (zero width)
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        View view = fragment.getView();
        if (view == null || view.getWidth() == 0)
            throw new IllegalStateException("Map size can't be 0: the map view is not laid out yet");
        cameraBounds = update.bounds;
        if (callback != null)
            callback.onFinish();
    }
}

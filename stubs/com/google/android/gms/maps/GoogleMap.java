// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: the map model drawn by the
// SupportMapFragment's view. Keeps markers, camera (Web Mercator, 256 dp world at zoom 0), padding,
// listeners and the my-location layer, which takes its fixes from android.location.LocationManager.
package com.google.android.gms.maps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click is handled; false lets the map centre the marker and show its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    /** Zoom the my-location button moves to when the map shows less detail. */
    static final float MY_LOCATION_ZOOM = 15f;
    private static final long LOCATION_MIN_TIME = 1000;
    private static final double MAX_LATITUDE = 85.05112878;

    private final Context context;
    final float density;
    final List<Marker> markers = new ArrayList<>();
    final Map<Marker, MarkerOptions> markerOptions = new IdentityHashMap<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private View view;
    private int nextMarkerId = 0;
    private ValueAnimator cameraAnimator;
    private CancelableCallback cameraCallback;
    private boolean started = false;
    private boolean myLocationEnabled = false;
    private boolean locationUpdatesOn = false;
    private Location myLocation;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    OnMarkerClickListener onMarkerClickListener;
    OnInfoWindowClickListener onInfoWindowClickListener;

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null)
                view.postInvalidate();
        }
    };

    private final android.location.LocationListener locationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    /** Hands the freshest last known fix to the layer when it has none yet. */
    private final Runnable lastKnownLocationTask = new Runnable() {
        @Override
        public void run() {
            if (myLocation != null)
                return;
            LocationManager locationManager = getLocationManager();
            List<String> providers = locationManager.getAllProviders();
            Location best = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!providers.contains(provider))
                    continue;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            }
            if (best != null)
                setMyLocation(best);
        }
    };

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
        density = context.getResources().getDisplayMetrics().density;
    }

    Context getContext() {
        return context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers, redraw);
        markers.add(marker);
        markerOptions.put(marker, options);
        redraw.run();
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Insets of the map area the camera centres on and the controls keep inside, in px.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        redraw.run();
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
     * Turns the my-location layer on or off. While on (and the map is showing) it follows the GPS
     * and network providers; the freshest last known fix is handed over first.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationUpdates();
        redraw.run();
    }

    boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The layer's latest fix, or null before the first one. */
    public Location getMyLocation() {
        return myLocation;
    }

    private void setMyLocation(Location location) {
        myLocation = location;
        redraw.run();
        if (onMyLocationChangeListener != null)
            onMyLocationChangeListener.onMyLocationChange(location);
    }

    /** Location updates run only while the fragment is resumed. */
    void setStarted(boolean started) {
        this.started = started;
        updateLocationUpdates();
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void updateLocationUpdates() {
        boolean on = myLocationEnabled && started;
        if (on == locationUpdatesOn)
            return;
        locationUpdatesOn = on;
        LocationManager locationManager = getLocationManager();
        if (on) {
            handler.post(lastKnownLocationTask);
            List<String> providers = locationManager.getAllProviders();
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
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
     * Moves the camera over durationMs; the callback hears onFinish, or onCancel when another move
     * or a gesture interrupts it.
     * @throws IllegalStateException when the update needs the map's size before it is laid out
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update.resolve(this), durationMs, callback);
    }

    void animateCamera(final CameraPosition to, int durationMs, final CancelableCallback callback) {
        stopCameraAnimation();
        final CameraPosition from = cameraPosition;
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (cameraAnimator != animator)
                    return;
                float fraction = (Float) animation.getAnimatedValue();
                double x = mercatorX(from.target.longitude);
                double y = mercatorY(from.target.latitude);
                x += (mercatorX(to.target.longitude) - x) * fraction;
                y += (mercatorY(to.target.latitude) - y) * fraction;
                float zoom = from.zoom + (to.zoom - from.zoom) * fraction;
                setCamera(new CameraPosition(new LatLng(latitudeOf(y), longitudeOf(x)), zoom));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation was already reported by stopCameraAnimation.
                if (cameraAnimator != animator)
                    return;
                cameraAnimator = null;
                cameraCallback = null;
                setCamera(to);
                if (callback != null)
                    callback.onFinish();
            }
        });
        cameraAnimator = animator;
        cameraCallback = callback;
        animator.start();
    }

    void stopCameraAnimation() {
        if (cameraAnimator == null)
            return;
        ValueAnimator animator = cameraAnimator;
        CancelableCallback callback = cameraCallback;
        cameraAnimator = null;
        cameraCallback = null;
        animator.cancel();
        if (callback != null)
            callback.onCancel();
    }

    CameraPosition getCamera() {
        return cameraPosition;
    }

    void setCamera(CameraPosition position) {
        cameraPosition = position;
        redraw.run();
    }

    void attachView(View view) {
        this.view = view;
    }

    void detachView() {
        stopCameraAnimation();
        view = null;
    }

    /** Camera showing the bounds whole, padding px inside the padded map area. */
    CameraPosition cameraForBounds(LatLngBounds bounds, int padding) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0)
            throw new IllegalStateException("Map size can't be 0: the map view is not laid out yet");
        float width = Math.max(view.getWidth() - paddingLeft - paddingRight - 2 * padding, 1);
        float height = Math.max(view.getHeight() - paddingTop - paddingBottom - 2 * padding, 1);
        double west = mercatorX(bounds.southwest.longitude);
        double east = mercatorX(bounds.northeast.longitude);
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double zoom = MAX_ZOOM;
        if (east > west)
            zoom = Math.min(zoom, log2(width / (256 * density * (east - west))));
        if (south > north)
            zoom = Math.min(zoom, log2(height / (256 * density * (south - north))));
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        LatLng target = new LatLng(latitudeOf((north + south) / 2), longitudeOf((west + east) / 2));
        return new CameraPosition(target, (float) zoom);
    }

    // Projection: world x and y run from 0 to 1; on screen the camera target sits at the centre of
    // the padded area.

    float worldSize() {
        return (float) (256 * density * Math.pow(2, cameraPosition.zoom));
    }

    float centerX() {
        return paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2f;
    }

    float centerY() {
        return paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2f;
    }

    float toScreenX(double longitude) {
        return centerX() + (float) ((mercatorX(longitude) - mercatorX(cameraPosition.target.longitude)) * worldSize());
    }

    float toScreenY(double latitude) {
        return centerY() + (float) ((mercatorY(latitude) - mercatorY(cameraPosition.target.latitude)) * worldSize());
    }

    /** The point under the screen position. */
    LatLng fromScreen(float x, float y) {
        double worldX = mercatorX(cameraPosition.target.longitude) + (x - centerX()) / worldSize();
        double worldY = mercatorY(cameraPosition.target.latitude) + (y - centerY()) / worldSize();
        return new LatLng(latitudeOf(Math.max(0, Math.min(1, worldY))), longitudeOf(worldX));
    }

    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double worldX) {
        return worldX * 360 - 180;
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}

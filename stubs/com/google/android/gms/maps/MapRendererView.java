// Part of the Google Maps stand-in: the plain View a SupportMapFragment shows. Draws a coordinate
// grid, the markers, the shown info window, my location and the my-location button; a drag pans, a
// double tap zooms in, taps reach markers, info windows and the button.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class MapRendererView extends View {
    private static final int CAMERA_DURATION = 300;

    private final GoogleMap map;
    private final float density;
    private final BitmapDescriptor defaultIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    private final Paint gridPaint = new Paint();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint snippetPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    /** Where the shown info window and the my-location button were last drawn, for taps. */
    private final RectF infoWindowRect = new RectF();
    private final RectF myLocationButtonRect = new RectF();
    private Marker infoWindowMarker;
    private boolean myLocationButtonShown = false;

    MapRendererView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(0xFFE8E4DC);
        gridPaint.setColor(0xFFD0CABE);
        gridPaint.setStrokeWidth(density);
        strokePaint.setStyle(Paint.Style.STROKE);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(14 * density);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        snippetPaint.setColor(Color.DKGRAY);
        snippetPaint.setTextSize(12 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                pan(distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                CameraPosition camera = map().getCamera();
                map().animateCamera(new CameraPosition(camera.target,
                        Math.min(GoogleMap.MAX_ZOOM, camera.zoom + 1)), CAMERA_DURATION, null);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }
        });
    }

    private GoogleMap map() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void pan(float dx, float dy) {
        map.stopCameraAnimation();
        LatLng target = map.fromScreen(map.centerX() + dx, map.centerY() + dy);
        map.setCamera(new CameraPosition(target, map.getCamera().zoom));
    }

    private void tap(float x, float y) {
        if (myLocationButtonShown && myLocationButtonRect.contains(x, y)) {
            Location location = map.getMyLocation();
            if (location != null) {
                map.animateCamera(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                        Math.max(map.getCamera().zoom, GoogleMap.MY_LOCATION_ZOOM)), CAMERA_DURATION, null);
            }
            return;
        }
        if (infoWindowMarker != null && infoWindowRect.contains(x, y)) {
            if (map.onInfoWindowClickListener != null)
                map.onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            return;
        }
        // The marker drawn last lies on top, so it is hit first.
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            RectF bounds = getIconBounds(marker);
            if (bounds.contains(x, y)) {
                if (map.onMarkerClickListener == null || !map.onMarkerClickListener.onMarkerClick(marker)) {
                    map.animateCamera(new CameraPosition(marker.getPosition(), map.getCamera().zoom),
                            CAMERA_DURATION, null);
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (infoWindowMarker != null)
            infoWindowMarker.hideInfoWindow();
    }

    private Bitmap getIcon(Marker marker) {
        BitmapDescriptor icon = map.markerOptions.get(marker).getIcon();
        return (icon != null ? icon : defaultIcon).getBitmap(getContext());
    }

    private RectF getIconBounds(Marker marker) {
        Bitmap icon = getIcon(marker);
        float left = map.toScreenX(marker.getPosition().longitude) - icon.getWidth() / 2f;
        float top = map.toScreenY(marker.getPosition().latitude) - icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawMyLocation(canvas);
        infoWindowMarker = null;
        for (Marker marker : map.markers) {
            RectF bounds = getIconBounds(marker);
            canvas.drawBitmap(getIcon(marker), bounds.left, bounds.top, null);
            if (marker.isInfoWindowShown())
                infoWindowMarker = marker;
        }
        if (infoWindowMarker != null)
            drawInfoWindow(canvas, infoWindowMarker);
        drawMyLocationButton(canvas);
    }

    /** Lines of equal world spacing, 256 to 512 dp apart. */
    private void drawGrid(Canvas canvas) {
        double cell = 1 / Math.pow(2, Math.floor(map.getCamera().zoom));
        LatLng topLeft = map.fromScreen(0, 0);
        LatLng bottomRight = map.fromScreen(getWidth(), getHeight());
        double startX = Math.floor(GoogleMap.mercatorX(topLeft.longitude) / cell) * cell;
        for (double x = startX; x <= GoogleMap.mercatorX(bottomRight.longitude); x += cell) {
            float screenX = map.toScreenX(GoogleMap.longitudeOf(x));
            canvas.drawLine(screenX, 0, screenX, getHeight(), gridPaint);
        }
        double startY = Math.floor(GoogleMap.mercatorY(topLeft.latitude) / cell) * cell;
        for (double y = startY; y <= GoogleMap.mercatorY(bottomRight.latitude); y += cell) {
            float screenY = map.toScreenY(GoogleMap.latitudeOf(y));
            canvas.drawLine(0, screenY, getWidth(), screenY, gridPaint);
        }
    }

    /** A blue dot inside a pale circle of the fix's accuracy. */
    private void drawMyLocation(Canvas canvas) {
        Location location = map.getMyLocation();
        if (!map.isMyLocationEnabled() || location == null)
            return;
        float x = map.toScreenX(location.getLongitude());
        float y = map.toScreenY(location.getLatitude());
        // Metres per px at this latitude.
        double metersPerPx = 40075016.686 * Math.cos(Math.toRadians(location.getLatitude())) / map.worldSize();
        float accuracyRadius = (float) (location.getAccuracy() / metersPerPx);
        fillPaint.setColor(0x304285F4);
        canvas.drawCircle(x, y, accuracyRadius, fillPaint);
        fillPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, 8 * density, fillPaint);
        fillPaint.setColor(0xFF4285F4);
        canvas.drawCircle(x, y, 6 * density, fillPaint);
    }

    /** A white box with the title and the snippet above the marker's image. */
    private void drawInfoWindow(Canvas canvas, Marker marker) {
        float padding = 8 * density;
        float maxTextWidth = Math.max(getWidth() - 4 * padding, padding);
        String title = marker.getTitle() == null ? "" : TextUtils.ellipsize(marker.getTitle(), titlePaint,
                maxTextWidth, TextUtils.TruncateAt.END).toString();
        String snippet = marker.getSnippet() == null ? "" : TextUtils.ellipsize(marker.getSnippet(), snippetPaint,
                maxTextWidth, TextUtils.TruncateAt.END).toString();
        float textWidth = Math.max(titlePaint.measureText(title), snippetPaint.measureText(snippet));
        float titleHeight = titlePaint.getFontSpacing();
        float snippetHeight = snippet.isEmpty() ? 0 : snippetPaint.getFontSpacing();
        RectF icon = getIconBounds(marker);
        float width = textWidth + 2 * padding;
        float height = titleHeight + snippetHeight + 2 * padding;
        float left = icon.centerX() - width / 2;
        float bottom = icon.top - padding;
        infoWindowRect.set(left, bottom - height, left + width, bottom);
        fillPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(infoWindowRect, 4 * density, 4 * density, fillPaint);
        strokePaint.setColor(0xFFBDBDBD);
        strokePaint.setStrokeWidth(density);
        canvas.drawRoundRect(infoWindowRect, 4 * density, 4 * density, strokePaint);
        float baseline = infoWindowRect.top + padding - titlePaint.ascent();
        canvas.drawText(title, left + padding, baseline, titlePaint);
        if (!snippet.isEmpty())
            canvas.drawText(snippet, left + padding, baseline + titleHeight, snippetPaint);
    }

    /** A square with a target mark, at the top right inside the map's padding. */
    private void drawMyLocationButton(Canvas canvas) {
        myLocationButtonShown = map.isMyLocationEnabled() && map.getUiSettings().isMyLocationButtonEnabled();
        if (!myLocationButtonShown)
            return;
        float size = 40 * density;
        float margin = 12 * density;
        float right = getWidth() - map.paddingRight - margin;
        float top = map.paddingTop + margin;
        myLocationButtonRect.set(right - size, top, right, top + size);
        fillPaint.setColor(0xF2FFFFFF);
        canvas.drawRoundRect(myLocationButtonRect, 2 * density, 2 * density, fillPaint);
        strokePaint.setColor(0xFF666666);
        strokePaint.setStrokeWidth(2 * density);
        canvas.drawCircle(myLocationButtonRect.centerX(), myLocationButtonRect.centerY(), 8 * density, strokePaint);
        fillPaint.setColor(0xFF666666);
        canvas.drawCircle(myLocationButtonRect.centerX(), myLocationButtonRect.centerY(), 3 * density, fillPaint);
    }
}

// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker added to a GoogleMap;
// at most one marker of a map shows its info window (title and snippet) at a time.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final List<Marker> mapMarkers;
    private final Runnable redraw;
    private boolean infoWindowShown = false;

    /**
     * Made by GoogleMap.addMarker: mapMarkers are all markers of the map, redraw repaints the map.
     */
    public Marker(String id, MarkerOptions options, List<Marker> mapMarkers, Runnable redraw) {
        this.id = id;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        this.mapMarkers = mapMarkers;
        this.redraw = redraw;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Shows this marker's info window and hides the one shown before. */
    public void showInfoWindow() {
        for (Marker marker : mapMarkers) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = true;
        redraw.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        redraw.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}

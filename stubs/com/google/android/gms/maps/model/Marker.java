// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker added to a GoogleMap;
// at most one marker of a map has its info window shown (a flag: nothing is drawn).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private final List<Marker> mapMarkers;
    private boolean infoWindowShown = false;

    /** Made by GoogleMap.addMarker: mapMarkers are all markers of the map. */
    public Marker(String id, MarkerOptions options, List<Marker> mapMarkers) {
        this.id = id;
        position = options.position;
        title = options.title;
        this.mapMarkers = mapMarkers;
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

    /** Shows this marker's info window and hides the one shown before. */
    public void showInfoWindow() {
        for (Marker marker : mapMarkers) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}

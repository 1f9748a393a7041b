// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: which map controls are shown. The
// compass shows only on a rotated map, which the stand-in renderer never draws, so it is only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {}

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    /** The button (top right, with the my-location layer on) that moves the camera to my location. */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}

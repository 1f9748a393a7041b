// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: a marker image, the
// default pin of a hue (made by BitmapDescriptorFactory); the plain map never draws it.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}

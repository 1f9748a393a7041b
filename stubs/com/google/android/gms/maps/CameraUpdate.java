// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a camera move made by
// CameraUpdateFactory, worked out against the map's size and padding when it is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {}

    abstract CameraPosition resolve(GoogleMap map);
}

// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a support Fragment (also
// usable as <fragment android:name="com.google.android.gms.maps.SupportMapFragment">) whose view is a
// plain coloured View; getMapAsync hands its GoogleMap over on the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        map = new GoogleMap(getContext(), this);
    }

    /** Calls back with the map on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4DC);
        return view;
    }

    /** The map's my-location layer follows fixes only while the fragment is resumed. */
    @Override
    public void onResume() {
        super.onResume();
        map.setResumed(true);
    }

    @Override
    public void onPause() {
        map.setResumed(false);
        super.onPause();
    }
}

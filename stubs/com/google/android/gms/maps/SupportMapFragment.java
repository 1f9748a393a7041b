// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a support Fragment (also
// usable as <fragment android:name="com.google.android.gms.maps.SupportMapFragment">) whose view draws
// its GoogleMap; getMapAsync hands the map over on the main looper once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private MapRendererView mapView;

    public SupportMapFragment() {}

    /**
     * Calls back with the map on the main looper; before the fragment has its view the call waits
     * for it.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView == null) {
            pendingCallbacks.add(callback);
        } else {
            postMapReady(callback);
        }
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null)
            map = new GoogleMap(inflater.getContext());
        mapView = new MapRendererView(inflater.getContext(), map);
        map.attachView(mapView);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            postMapReady(callback);
        }
        pendingCallbacks.clear();
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        map.setStarted(true);
    }

    @Override
    public void onPause() {
        map.setStarted(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        map.detachView();
        mapView = null;
        super.onDestroyView();
    }
}

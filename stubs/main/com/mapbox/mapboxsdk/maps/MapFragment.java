/* Stand-in for the Mapbox Android SDK 5.x (com.mapbox.mapboxsdk:mapbox-android-sdk), whose native renderer cannot load here: keeps camera, markers, polygons, style URL and listeners, calls the map-ready callback, draws nothing. */
package com.mapbox.mapboxsdk.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private MapView map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        map = new MapView(inflater.getContext());
        return map;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map.onCreate(savedInstanceState);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            map.getMapAsync(callback);
        }
        pendingCallbacks.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        map.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        map.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map != null) map.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.onDestroy();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback onMapReadyCallback) {
        if (map == null) {
            pendingCallbacks.add(onMapReadyCallback);
        } else {
            map.getMapAsync(onMapReadyCallback);
        }
    }
}

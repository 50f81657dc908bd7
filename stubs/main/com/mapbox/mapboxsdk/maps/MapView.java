/* Stand-in for the Mapbox Android SDK 5.x (com.mapbox.mapboxsdk:mapbox-android-sdk), whose native renderer cannot load here: keeps camera, markers, polygons, style URL and listeners, calls the map-ready callback, draws nothing. */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    public static final int DID_FINISH_LOADING_MAP = 6;

    private final List<OnMapChangedListener> onMapChangedListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapboxMap mapboxMap;

    public MapView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        mapboxMap = new MapboxMap();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapboxMap != null) callback.onMapReady(mapboxMap);
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mapboxMap = null;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Listeners are only kept; this stub never calls them, so DID_FINISH_LOADING_MAP never
     * arrives, unlike the real view, which reports each map change.
     */
    public void addOnMapChangedListener(OnMapChangedListener listener) {
        onMapChangedListeners.add(listener);
    }

    public void removeOnMapChangedListener(OnMapChangedListener listener) {
        onMapChangedListeners.remove(listener);
    }

    public interface OnMapChangedListener {
        void onMapChanged(int change);
    }
}

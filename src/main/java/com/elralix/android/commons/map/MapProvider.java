package com.elralix.android.commons.map;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;

public interface MapProvider {
    boolean isMapReady();

    void initMap();

    void saveState();

    void restoreState();

    void onStart();

    void onStop();

    void showMapTypeMenu(View view);

    void prepareMenu(Menu menu);

    void setMyLocationEnabled(boolean enabled);

    MapMarker createMarker(double lat, double lng, int radius, Drawable icon, int strokeColor, String title, String subtitle);

    void zoomTo(MapObject object);

    void whenMapReady(ReadyListener listener);

    /**
     * Callback for whenMapReady. MapFragmentBase calls it once, either at once or when the map
     * finishes loading.
     */
    interface ReadyListener {
        void onReady();
    }
}

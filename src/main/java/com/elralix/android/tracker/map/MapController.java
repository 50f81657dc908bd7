/*
 * Extends MapProvider with the calls a host fragment makes on its map. These cover creation with
 * the saved state and root view, resume and post-resume, pause, destroy, low memory and state
 * saving. They also cover the options menu, the map-type button, location updates and switching
 * tracking on or off.
 */
package com.elralix.android.tracker.map;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.elralix.android.commons.map.MapProvider;

/** The map that MapFragment drives through the fragment's lifecycle. */
public interface MapController extends MapProvider {
    void onCreate(Bundle savedInstanceState, View root);

    void setMapReadyCallback(MapProvider.ReadyListener callback);

    void onPostResume();

    void onMapTypeClick(View view);

    void onCreateOptionsMenu(Menu menu);

    void onResume();

    void onLocation(Location location);

    void setTrackingActive(boolean active);

    void onPause();

    void onDestroyMap();

    void onLowMemory();

    void onSaveInstanceState(Bundle outState);
}

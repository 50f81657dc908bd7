/*
 * Connects the base map controller to the tracker's map interface. Fragment lifecycle calls are
 * forwarded to the base class's map setup, state restore and state save. Map settings are read
 * from and written to a TrackerSettings built from the activity. Location updates create one
 * marker on first use and only move it afterwards, and onDestroyMap drops that marker along with
 * the map. Map and marker clicks are left unhandled.
 */
package com.elralix.android.tracker.map.mapbox;

import android.app.Activity;
import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.lacak.mobile.R;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.elralix.android.commons.map.MapMarker;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.tracker.map.MapController;

import app.tracker.TrackerSettings;

/** The Mapbox map of the map tab: camera and map type kept in the settings, a marker at the device's location. */
public class MapboxMapProvider extends app.tracker.MapController implements MapController {
    /**
     * Built in the constructor from the same activity; getSettings and applySettings both go
     * through it.
     */
    private final TrackerSettings settings;
    /**
     * Null until the first location arrives on a ready map, and reset to null in onDestroyMap so
     * the next map gets a new marker.
     */
    private MapMarker locationMarker;

    public MapboxMapProvider(Activity activity, TextView legalNotice) {
        super(activity, legalNotice);
        settings = new TrackerSettings(activity);
    }

    @Override
    protected void applySettings(MapSettings mapSettings) {
        settings.setMapSettings(mapSettings);
    }

    @Override
    protected MapSettings getSettings() {
        return settings.getMapSettings();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null means this provider supplies no custom info window view.
        return null;
    }

    @Override
    public void onMapClick(LatLng point) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // False reports the marker click as not handled here.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, View root) {
        // A map fragment left from an earlier view (or restored by the activity) has lost its container
        Fragment leftover = activity.getFragmentManager().findFragmentById(R.id.map);
        // commitNowAllowingStateLoss removes the leftover synchronously, so it is gone before
        // initMap runs. It also does not throw when the activity has already saved its state.
        if (leftover != null) {
            activity.getFragmentManager().beginTransaction().remove(leftover).commitNowAllowingStateLoss();
        }
        initMap();
    }

    @Override
    public void setMapReadyCallback(ReadyListener callback) {
        whenMapReady(callback);
    }

    @Override
    public void onPostResume() {
        // Pairs with saveState in onPause; onResume itself does nothing, so the restore happens
        // only after the host has fully resumed.
        restoreState();
    }

    @Override
    public void onMapTypeClick(View view) {
        showMapTypeMenu(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // A null menu is ignored instead of being passed to prepareMenu.
        if (menu != null) prepareMenu(menu);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onLocation(Location location) {
        // Updates arriving before the map is ready are dropped, not queued, so the marker appears
        // with the first update after the map is ready.
        if (location == null || !isMapReady()) return;

        if (locationMarker == null) {
            // The float accuracy is cut to an int before it goes to createMarker, e.g. 12.8
            // becomes 12.
            locationMarker = createMarker(location.getLatitude(), location.getLongitude(), (int) location.getAccuracy(),
                    ContextCompat.getDrawable(activity, R.drawable.ic_my_location),
                    ContextCompat.getColor(activity, R.color.myLocationColor), null, null);
        } else {
            // Later updates only move the marker; the accuracy value given to createMarker on the
            // first update is not changed.
            locationMarker.setPosition(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void setTrackingActive(boolean active) {
        setMyLocationEnabled(active);
    }

    @Override
    public void onPause() {
        saveState();
    }

    @Override
    public void onDestroyMap() {
        // Nulling mapView makes onLowMemory and onSaveInstanceState skip the map after it is
        // destroyed.
        locationMarker = null;
        mapView = null;
        map = null;
    }

    @Override
    public void onLowMemory() {
        // Guarded because mapView is null after onDestroyMap.
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }
}

package app.tracker;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elralix.android.commons.map.MapMarker;
import com.elralix.android.commons.map.MapObject;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.commons.map.MapType;
import com.elralix.android.tracker.map.MapController;

/** The Google map of the map tab: the subclass owns the MapView, this class the map's setup, camera and markers. */
public abstract class MapFragmentBase implements MapController, OnMapReadyCallback,
        GoogleMap.OnMapClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener {
    protected final Activity activity;
    protected GoogleMap googleMap;
    protected boolean isMapLoaded;

    private final DpUtil dpUtil;
    private ReadyListener readyListener;

    public MapFragmentBase(Activity activity, TextView legalNotice, boolean showLegalNotice) {
        this.activity = activity;
        this.dpUtil = new DpUtil(activity);
        // The legal notice's visibility is fixed here and never changed later by this class.
        legalNotice.setVisibility(showLegalNotice ? View.VISIBLE : View.GONE);
    }

    protected abstract void saveMapSettings(MapSettings settings);

    protected abstract MapSettings loadMapSettings();

    protected abstract void onViewCreated(Bundle savedInstanceState, View rootView);

    protected abstract void onDestroyView();

    protected abstract void loadMap();

    protected abstract void onLocationChanged(Location location);

    protected abstract void checkLocationPermission();

    @Override
    public void onMapReady(GoogleMap map) {
        // The map is stored and marked loaded before setupMap and the waiting listener run,
        // because both rely on googleMap and isMapReady.
        googleMap = map;
        isMapLoaded = true;
        setupMap();
        // A listener left by whenMapReady runs once and is dropped, so a later onMapReady does not
        // call it again.
        if (readyListener != null) {
            readyListener.onReady();
            readyListener = null;
        }
    }

    protected void setupMap() {
        googleMap.setOnMapClickListener(this);
        googleMap.setInfoWindowAdapter(this);
        googleMap.setOnMarkerClickListener(this);
        MapSettings settings = loadMapSettings();
        // With no saved settings the camera keeps the map's default position.
        if (settings != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(settings.lat, settings.lng), settings.zoom));
        }
        checkLocationPermission();
    }

    protected void setLocationEnabled(boolean enabled) {
        // Calls before the map loads or after onDestroy are ignored.
        if (googleMap != null) googleMap.setMyLocationEnabled(enabled);
    }

    public void onDestroy() {
        // From here on isMapReady is false, so saveState and zoomTo do nothing until onMapReady
        // runs again.
        googleMap = null;
        isMapLoaded = false;
    }

    public void onLowMemory() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState, View root) {
        // The subclass sets up its views before loadMap starts loading the map.
        onViewCreated(savedInstanceState, root);
        initMap();
    }

    @Override
    public void setMapReadyCallback(ReadyListener callback) {
        whenMapReady(callback);
    }

    @Override
    public void onPostResume() {
    }

    @Override
    public void onMapTypeClick(View view) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
    }

    @Override
    public void onLocation(Location location) {
        // Null locations are dropped, so onLocationChanged never receives null.
        if (location != null) onLocationChanged(location);
    }

    @Override
    public void setTrackingActive(boolean active) {
        if (active) {
            // Before the map is ready the check is skipped here; setupMap runs it once the map
            // loads.
            if (isMapReady()) checkLocationPermission();
        } else {
            setLocationEnabled(false);
        }
    }

    @Override
    public void onPause() {
        saveState();
    }

    @Override
    public void onDestroyMap() {
        // The subclass tears down its view first; only then are the map reference and the loaded
        // flag cleared.
        onDestroyView();
        onDestroy();
    }

    @Override
    public boolean isMapReady() {
        return isMapLoaded;
    }

    @Override
    public void initMap() {
        loadMap();
    }

    @Override
    public void saveState() {
        // With no loaded map there is no camera to read, so the last saved settings stay as they
        // are.
        if (!isMapReady()) return;
        CameraPosition position = googleMap.getCameraPosition();
        saveMapSettings(new MapSettings(position.target.latitude, position.target.longitude, position.zoom, MapType.google, false));
    }

    @Override
    public void restoreState() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void showMapTypeMenu(View view) {
    }

    @Override
    public void prepareMenu(Menu menu) {
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        setLocationEnabled(enabled);
    }

    @Override
    public MapMarker createMarker(double lat, double lng, int radius, Drawable icon, int strokeColor, String title, String subtitle) {
        MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title(title).snippet(subtitle);
        if (icon != null) options.icon(BitmapDescriptorFactory.fromBitmap(dpUtil.toBitmap(icon)));
        // Needs a loaded map, since googleMap is null before onMapReady and after onDestroy.
        return new GoogleMarker(googleMap.addMarker(options));
    }

    @Override
    public void zoomTo(MapObject object) {
        // Only markers made by createMarker can be zoomed to; any other MapObject, or a call
        // before the map is ready, is ignored.
        if (object instanceof GoogleMarker && isMapReady()) {
            // The zoom is always set to 15, whatever the current zoom is.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(((GoogleMarker) object).marker.getPosition(), 15));
        }
    }

    @Override
    public void whenMapReady(ReadyListener listener) {
        // If the map is loaded the listener runs at once; otherwise it replaces any listener still
        // waiting, so only the latest one runs.
        if (isMapReady()) {
            listener.onReady();
        } else {
            readyListener = listener;
        }
    }

    /**
     * Keeps the Google Marker so zoomTo can read its position back.
     */
    private static class GoogleMarker implements MapMarker {
        private final Marker marker;

        GoogleMarker(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void setPosition(double lat, double lng) {
            marker.setPosition(new LatLng(lat, lng));
        }
    }
}

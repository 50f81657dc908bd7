/*
 * Abstract base that connects a Mapbox map to an Activity. initMap finds or adds a MapFragment in
 * R.id.map and requests the map asynchronously. onMapReady then stores the MapboxMap, binds its
 * MapView, applies persisted settings in setupMap, and runs a pending ready listener once.
 * Subclasses store and load settings through applySettings and getSettings; saveState writes the
 * camera and type back and also keeps the camera for restoreState. Changing the map type swaps the
 * style and, for Mapbox-hosted styles, relabels layers in the device language once loading
 * finishes. Markers and zone polygons are created through this controller.
 */
package app.tracker;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lacak.mobile.R;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapFragment;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.elralix.android.commons.map.MapMarker;
import com.elralix.android.commons.map.MapObject;
import com.elralix.android.commons.map.MapProvider;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.commons.map.MapType;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MapController
    implements MapboxMap.InfoWindowAdapter, MapboxMap.OnMapClickListener, MapboxMap.OnMarkerClickListener, OnMapReadyCallback, MapProvider {
    /**
     * Every language code here gets Russian labels.
     */
    private static final List<String> cyrillicLanguages = Arrays.asList(
            "ru", "kk", "uk", "be", "ba"
    );
    /**
     * Styles served by Mapbox; these get their maximum zoom capped at 18 and get language
     * relabelling after loading.
     */
    private static final List<MapType> mapboxStyleTypes = Arrays.asList(
            MapType.mapbox, MapType.satellite, MapType.hybrid, MapType.terrain
    );
    protected final Activity activity;
    /**
     * Bound to the thread that constructs the controller; setupMap uses it to defer the first
     * camera move.
     */
    protected Handler handler = new Handler();

    protected MapType mapType;
    protected MapboxMap map;
    protected MapView mapView;
    protected DpUtil dpUtil;

    /**
     * Set by saveState and consumed once by restoreState, which clears it.
     */
    private CameraPosition cameraPosition;
    private TextView attributionView;
    /**
     * Holds at most one pending listener: a second whenMapReady call before the map is ready
     * replaces the first.
     */
    private MapProvider.ReadyListener readyListener;

    public MapController(Activity activity, TextView attributionView) {
        dpUtil = new DpUtil(activity);
        this.attributionView = attributionView;
        this.activity = activity;
        // Mapbox needs its access token registered before any map fragment or view is created.
        Mapbox.getInstance(activity, activity.getString(R.string.access_token));
    }

    @Override
    public boolean isMapReady() {
        return map != null;
    }

    public synchronized void setMapType(MapType type) {
        // Before the map is ready the call is ignored, and mapType stays as it was.
        if (!isMapReady()) return;
        if (type == null) type = MapType.mapbox;

        int min = type.minZoom;
        int max = type.maxZoom;
        // For a Mapbox style with a type maxZoom of 20 the preference becomes 18; osmmapnik and
        // rumap keep their own maximum.
        map.setMaxZoomPreference(mapboxStyleTypes.contains(type) ? Math.min(18, max) : max);
        map.setMinZoomPreference(min);
        // google and wikimapia throw InvalidParameterException after the zoom preferences were
        // already applied, and mapType keeps its previous value. The attribution view is shown
        // only for osmmapnik.
        switch (type) {
            case google:
                throw new InvalidParameterException("Google map is unsupported by mapbox");
            case mapbox:
                map.setStyleUrl("mapbox://styles/mapbox/streets-v9");
                attributionView.setVisibility(View.GONE);
                break;
            case satellite:
                map.setStyleUrl("mapbox://styles/mapbox/satellite-v9");
                attributionView.setVisibility(View.GONE);
                break;
            case hybrid:
                map.setStyleUrl("mapbox://styles/mapbox/satellite-streets-v9");
                attributionView.setVisibility(View.GONE);
                break;
            case terrain:
                map.setStyleUrl("mapbox://styles/mapbox/outdoors-v9");
                attributionView.setVisibility(View.GONE);
                break;
            case osmmapnik:
                map.setStyleUrl("asset://osmmapnik.json");
                attributionView.setVisibility(View.VISIBLE);
                break;
            case wikimapia:
                throw new InvalidParameterException("Wikimapia server logic is unsupported by mapbox");
            case rumap:
                map.setStyleUrl("asset://rumap.json");
                attributionView.setVisibility(View.GONE);
                break;
        }

        // Label layers only exist once the new style has loaded, so relabelling waits for
        // DID_FINISH_LOADING_MAP and the listener removes itself afterwards. Each call registers a
        // fresh listener; if no MapView is bound, no relabelling happens.
        if (mapView != null && mapboxStyleTypes.contains(type)) {
            mapView.addOnMapChangedListener(new MapView.OnMapChangedListener() {
                @Override
                public void onMapChanged(int changed) {
                    if (changed == MapView.DID_FINISH_LOADING_MAP) {
                        applyLanguageLabels();
                        if (mapView != null) {
                            mapView.removeOnMapChangedListener(this);
                        }
                    }
                }
            });
        }

        // mapType is recorded only after the style was set without throwing.
        mapType = type;
    }

    /**
     * Maps the device language to a feature name property; for example "kk" gives "{name_ru}",
     * "de" gives "{name_de}" and "pt" falls back to "{name}".
     */
    private void applyLanguageLabels() {
        String language = null;
        String currentLocale = activity.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        if (cyrillicLanguages.contains(currentLocale))
            language = "name_ru";
        else if ("en".equalsIgnoreCase(currentLocale))
            language = "name_en";
        else if ("es".equalsIgnoreCase(currentLocale))
            language = "name_es";
        else if ("fr".equalsIgnoreCase(currentLocale))
            language = "name_fr";
        else if ("de".equalsIgnoreCase(currentLocale))
            language = "name_de";
        else if ("zh".equalsIgnoreCase(currentLocale))
            language = "name_zh";
        else if ("ar".equalsIgnoreCase(currentLocale))
            language = "name_ar";
        else
            language = "name";

        // The braces make the text field a token that reads the named feature property.
        language = "{" + language + "}";

        // Layer ids absent from the current style are skipped by setLayerText, so the same list is
        // safe to apply to every Mapbox style.
        setLayerText(language, "country-label-sm");
        setLayerText(language, "country-label-md");
        setLayerText(language, "country-label-lg");

        setLayerText(language, "marine-label-sm-ln");
        setLayerText(language, "marine-label-sm-pt");
        setLayerText(language, "marine-label-md-ln");
        setLayerText(language, "marine-label-md-pt");
        setLayerText(language, "marine-label-lg-ln");
        setLayerText(language, "marine-label-lg-pt");

        setLayerText(language, "state-label-sm");
        setLayerText(language, "state-label-md");
        setLayerText(language, "state-label-lg");

        setLayerText(language, "place-residential");
        setLayerText(language, "place-neighbourhood");
        setLayerText(language, "place-suburb");
        setLayerText(language, "place-hamlet");
        setLayerText(language, "place-village");
        setLayerText(language, "place-town");
        setLayerText(language, "place-island");
        setLayerText(language, "place-city-sm");
        setLayerText(language, "place-city-md-s");
        setLayerText(language, "place-city-md-n");
        setLayerText(language, "place-city-lg-s");
        setLayerText(language, "place-city-lg-n");

        setLayerText(language, "water-label");
        setLayerText(language, "waterway-label");
        setLayerText(language, "motorway-junction");
        setLayerText(language, "airport-label");
        setLayerText(language, "rail-label");

        setLayerText(language, "road-label-small");
        setLayerText(language, "road-label-medium");
        setLayerText(language, "road-label-large");

        setLayerText(language, "poi-parks_scalerank4");
        setLayerText(language, "poi-parks-scalerank3");
        setLayerText(language, "poi-parks-scalerank2");
        setLayerText(language, "poi-parks-scalerank1");
        setLayerText(language, "poi-scalerank4-l15");
        setLayerText(language, "poi-scalerank4-l1");
        setLayerText(language, "poi-scalerank3");
        setLayerText(language, "poi-scalerank2");
        setLayerText(language, "poi-scalerank1");
    }

    private void setLayerText(String language, String layerId) {
        Layer layer = map.getLayer(layerId);
        // A missing layer is silently ignored rather than failing the whole relabelling pass.
        if (layer != null) {
            layer.setProperties(
                PropertyFactory.textField(language)
            );
        }
    }

    public MapType getMapType() {
        return mapType;
    }

    protected abstract void applySettings(MapSettings settings);
    protected abstract MapSettings getSettings();

    /**
     * The icon is centred on the position, unlike addMarkerWithInfo, which anchors the bottom
     * centre on it.
     */
    protected MarkerView addMarker(LatLng position, Bitmap bitmap) {
        MarkerViewOptions options = new MarkerViewOptions()
                .position(position)
                .anchor(.5f, .5f)
                .infoWindowAnchor(.5f, .5f)
                .icon(IconFactory.getInstance(activity).fromBitmap(bitmap));

        return map.addMarker(options);
    }

    /**
     * Bottom-centre anchor places the icon's lower edge on the position; DrawableMarker creates
     * its icon here.
     */
    public MarkerView addMarkerWithInfo(LatLng position, Bitmap bitmap, String title, String snippet) {
        MarkerViewOptions options = new MarkerViewOptions()
                .position(position)
                .anchor(.5f, 1f)
                .infoWindowAnchor(.5f, .5f)
                .icon(IconFactory.getInstance(activity).fromBitmap(bitmap));
        // A null title or snippet is simply left unset on the options.
        if (title != null) options.title(title);
        if (snippet != null) options.snippet(snippet);

        return map.addMarker(options);
    }

    private void setupMap() {
        if (!isMapReady()) {
            return;
        }

        MapSettings settings = getSettings();
        // Types that would throw in setMapType, and missing settings, fall back to the mapbox
        // style.
        setMapType(settings != null && settings.type != MapType.google && settings.type != MapType.wikimapia
                ? settings.type : MapType.mapbox);
        map.setOnMarkerClickListener(this);
        // My-location is enabled here and again through enableMyLocation, which subclasses can
        // override.
        map.setMyLocationEnabled(true);
        map.getMyLocationViewSettings().setEnabled(true);
        map.getMyLocationViewSettings().setAccuracyAlpha(20);

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);

        map.setOnMapClickListener(this);
        map.setInfoWindowAdapter(this);

        // Without saved settings the camera starts at fixed coordinates at zoom 12.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                settings == null ? new LatLng(56.827431, 60.601887) : new LatLng(settings.lat, settings.lng),
                settings == null ? 12 : settings.zoom
        );

        // The camera move is posted to run after the current message, and it is skipped if the map
        // has been cleared by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map != null)
                    map.moveCamera(cameraUpdate);
            }
        });

        enableMyLocation();
    }

    protected void enableMyLocation() {
        map.setMyLocationEnabled(true);
    }


    @Override
    public void initMap() {
        // Once the map is ready, further calls do nothing.
        if (isMapReady()) return;

        MapFragment mapFragment = findMapFragment();
        // An existing MapFragment in R.id.map is reused; otherwise a new one replaces whatever
        // occupies that container.
        if (mapFragment == null) {
            mapFragment = new MapFragment();
            activity.getFragmentManager().beginTransaction()
                    .replace(R.id.map, mapFragment)
                    .commit();
        }
        mapFragment.getMapAsync(this);
    }

    private MapFragment findMapFragment() {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.map);
        if (!(fragment instanceof MapFragment)) return null;
        return (MapFragment) fragment;
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // The map is stored before the null check; a null map leaves the controller not ready and
        // skips all setup.
        map = mapboxMap;
        if (map == null) return;

        // The MapView must be bound before setupMap so that setMapType can attach its style-load
        // listener.
        bindMapView();

        setupMap();

        // The listener is cleared after firing so it runs only once.
        if (readyListener != null) {
            readyListener.onReady();
            readyListener = null;
        }
    }

    protected void bindMapView() {
        MapFragment mapFragment = findMapFragment();
        if (mapFragment != null) {
            View view = mapFragment.getView();
            // mapView stays null unless the fragment's root view is a MapView, which disables
            // lifecycle forwarding and relabelling.
            if (view instanceof MapView) {
                mapView = (MapView) view;
            }
        }
    }

    @Override
    public void saveState() {
        if (!isMapReady()) return;

        // The camera is kept locally for restoreState and also handed to the subclass as
        // persistent settings.
        cameraPosition = map.getCameraPosition();
        MapSettings settings = new MapSettings(
                cameraPosition.target.getLatitude(),
                cameraPosition.target.getLongitude(),
                (float) cameraPosition.zoom,
                mapType,
                false
        );
        applySettings(settings);
    }

    @Override
    public void restoreState() {
        // Restoring is one-shot: it needs a prior saveState and clears the saved camera
        // afterwards.
        if (!isMapReady() || cameraPosition == null) return;

        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        cameraPosition = null;
    }

    @Override
    public void onStart() {
        // Lifecycle calls are forwarded only once a MapView has been bound in onMapReady.
        if (mapView != null)
            mapView.onStart();
    }

    @Override
    public void onStop() {
        if (mapView != null)
            mapView.onStop();
    }

    protected void zoomToBounds(LatLngBounds bounds) {
        // Keeps 32 dp of screen padding around the fitted bounds.
        final int padding = (int) dpUtil.dpToPx(32);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    @Override
    public void showMapTypeMenu(View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.mapbox_map_type, popup.getMenu());
        MapType type = getMapType();
        // With no map type set yet, the method returns before show, so no menu appears.
        if (type == null) return;

        // The item for the current type is pre-checked so the popup reflects the active style.
        final MenuItem item = popup.getMenu().findItem(type.menuItemId);
        if (item != null) item.setChecked(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onMapTypeSelected(menuItem);
                return true;
            }
        });
        popup.show();
    }

    private void onMapTypeSelected(MenuItem item) {
        // Items that map to no MapType are ignored and leave the check marks unchanged.
        MapType type = MapType.byMenuItemId(item.getItemId());
        if (type != null) {
            setMapType(type);
            item.setChecked(true);
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        MapType type = getMapType();
        if (type == null) return;

        // Marks the current type's item in an options menu, mirroring the popup behaviour.
        final MenuItem item = menu.findItem(type.menuItemId);
        if (item != null) item.setChecked(true);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        // Ignored until the map is ready.
        if (map != null)
            map.setMyLocationEnabled(enabled);
    }

    @Override
    public MapMarker createMarker(double lat, double lng, int radius, Drawable icon, int strokeColor, String title, String subtitle) {
        return new DrawableMarker(this, lat, lng, radius, icon, strokeColor, title, subtitle);
    }

    /**
     * Returns the vertices of a circle of radius metres around position, without repeating the
     * first point. With 40 points the step is 9 degrees, giving bearings 0, 9, …, 351. Integer
     * division truncates the step, so for example 7 points would give a step of 51 and yield 8
     * vertices (0 to 357).
     */
    public static List<LatLng> buildCirclePoints(LatLng position, int radius) {
        int pointsCount = 40;
        int step = 360 / pointsCount;
        List<LatLng> points = new ArrayList<>(pointsCount);
        for (double angle = 0; angle < 360; angle += step) {
            points.add(GeoUtils.destination(position, radius, angle));
        }
        return points;
    }

    public DpUtil getDpUtil() {
        return dpUtil;
    }

    public void removeAnnotation(Annotation annotation) {
        map.removeAnnotation(annotation);
    }

    /**
     * Does nothing before the map is ready; otherwise it animates to the target and zoom over 2000
     * ms.
     */
    protected void moveCameraTo(LatLng position, float zoom) {
        if (!isMapReady()) return;

        map.getCameraPosition();
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(position)
                .zoom(zoom)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000);
    }

    @Override
    public void zoomTo(MapObject annotation) {
        // Only Boundable objects respond. Null bounds mean no circle, so a ZoneMarker is centred
        // at zoom 12; otherwise the camera fits the circle's box.
        if (annotation instanceof Boundable) {
            LatLngBounds bounds = ((Boundable) annotation).getBounds();
            if (bounds == null) {
                if (!(annotation instanceof ZoneMarker)) return;

                ZoneMarker marker = (ZoneMarker) annotation;
                moveCameraTo(marker.getPosition(), 12);
            } else {
                zoomToBounds(bounds);
            }
        }
    }

    @Override
    public void whenMapReady(MapProvider.ReadyListener listener) {
        // Runs the listener immediately if the map is ready; otherwise stores it for onMapReady.
        if (isMapReady())
            listener.onReady();
        else {
            readyListener = listener;
        }
    }
}

package com.elralix.android.tracker.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.commons.map.MapType;
import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.TrackingTestSupport;
import com.elralix.android.tracker.view.FlowLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.lacak.mobile.R;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import app.tracker.LocationMapFragment;
import app.tracker.TrackerSettings;
import stub.server.TrackingServer;

import static com.elralix.android.tracker.TrackingTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Map tab on the Mapbox stand-in: camera, location marker, map type, server controls, warnings. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final TrackerSettings settings = new TrackerSettings(app);
	private TrackingServer server;
	private ServiceController<TrackingService> service;
	private ActivityController<Main> controller;

	/**
	 * Permission and location state are set before each launch.
	 */
	@Before
	public void setUp() {
		TrackingTestSupport.setLocationPermission(true);
		TrackingTestSupport.setLocationEnabled(true, true);
	}

	@After
	public void tearDown() {
		// server and service stay null in tests that do not start them.
		TrackingTestSupport.tearDown(service, server);
	}

	private Main launch() {
		controller = Robolectric.buildActivity(Main.class).setup();
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getMapAsync answers through a callback, which idle() runs. Returns null if the callback
	 * never fired.
	 */
	private static MapboxMap mapboxMap(Main main) {
		com.mapbox.mapboxsdk.maps.MapFragment fragment =
				(com.mapbox.mapboxsdk.maps.MapFragment) main.getFragmentManager().findFragmentById(R.id.map);
		// One-element array because the lambda can only capture effectively final locals.
		final MapboxMap[] map = new MapboxMap[1];
		fragment.getMapAsync(m -> map[0] = m);
		idle();
		return map[0];
	}

	private void recordLocation(double lat, double lng) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(20);
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("com.lacak.mobile.LOCATION_RECORDED").putExtra("location", location));
		idle();
	}

	@Test
	public void opensAtTheSavedCameraAndMovesTheMarkerOnARecordedLocation() {
		// The saved camera (-7.25, 112.75, zoom 13) must be applied at open.
		settings.setMapSettings(new MapSettings(-7.25, 112.75, 13f, MapType.mapbox, false));
		MapboxMap map = mapboxMap(launch());
		assertEquals(-7.25, map.getCameraPosition().target.getLatitude(), 1e-9);
		assertEquals(112.75, map.getCameraPosition().target.getLongitude(), 1e-9);
		assertEquals(13, map.getCameraPosition().zoom, 1e-6);

		// Two fixes leave one marker at the last one, so the marker moves rather than multiplies.
		recordLocation(-7.26, 112.76);
		recordLocation(-7.27, 112.77);
		assertEquals(1, map.getMarkers().size());
		LatLng marker = map.getMarkers().get(0).getPosition();
		assertEquals(-7.27, marker.getLatitude(), 1e-9);
		assertEquals(112.77, marker.getLongitude(), 1e-9);
	}

	@Test
	public void googleMapCentresOnTheLastFixOnceReadyAndShowsLaterFixes() {
		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLatitude(-7.25);
		last.setLongitude(112.75);
		// This becomes the last known fix, which the camera centres on when the map gets ready.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(last);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mapView = (MapView) LayoutInflater.from(activity).inflate(R.layout.google_map_view_frame, null);
		// Built directly on a plain activity with a Google MapView, outside Main.
		LocationMapFragment map = new LocationMapFragment(activity, new TextView(activity));
		map.onCreate(null, mapView);
		map.setTrackingActive(true); // before the map is ready: nothing to do yet
		GoogleMap[] google = new GoogleMap[1];
		mapView.getMapAsync(m -> google[0] = m);
		idle();
		assertEquals(-7.25, google[0].getCameraPosition().target.latitude, 1e-9);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		map.onLocation(fix);
		// assertSame: the map must report the very Location object passed in.
		assertSame(fix, google[0].getMyLocation());
	}

	@Test
	public void mapTypeMenuChangesTheTypeAndItIsSaved() {
		Main main = launch();
		MapboxMap map = mapboxMap(main);
		main.findViewById(R.id.showMapTypeMenu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The listener is called directly; the popup is never shown on screen.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.mapTypeSatellite));
		assertEquals("mapbox://styles/mapbox/satellite-v9", map.getStyleUrl());

		// The type is saved on pause, not at selection, so the check comes after pause().
		controller.pause();
		assertEquals(MapType.satellite, settings.getMapSettings().type);
	}

	@Test
	public void controlsFromTheServerShowTheirButtons() throws Exception {
		server = TrackingTestSupport.startServer();
		service = TrackingTestSupport.startConnected();
		Main main = launch();
		final FlowLayout buttons = main.findViewById(R.id.userButtons);
		final View checkin = main.findViewById(R.id.checkinButton);

		// Four controls but two views: "Help" and the toggle. The button with 83 gets no view.
		server.pushControls(new TrackingServer.Controls().button("Help", 5).button("Hidden", 83)
				.toggle("Engine", 2).checkin().toBytes());
		await("controls", () -> buttons.getChildCount() == 2);
		assertEquals(View.VISIBLE, checkin.getVisibility());
		Button help = (Button) buttons.getChildAt(0);
		assertEquals("Help", help.getText().toString());
		help.performClick();
		((ToggleButton) buttons.getChildAt(1)).performClick();
		// The toggle's state is stored in settings at the click itself.
		assertTrue(settings.isInputEnabled(2));
		// "Help" yields event 5; the toggle yields event 12 with inputStatus 2.
		await("event and input records", () -> server.getRecords().stream().anyMatch(r -> r.eventId == 5)
				&& server.getRecords().stream().anyMatch(r -> r.eventId == 12 && r.inputStatus == 2));

		// Pushing controls without check-in hides the check-in button and leaves one user button.
		server.pushControls(new TrackingServer.Controls().button("Help", 5).toBytes());
		await("controls without check-in", () -> checkin.getVisibility() == View.GONE && buttons.getChildCount() == 1);
	}

	@Test
	public void timeAndInternetWarningsShowWhenTheirConditionsHold() {
		Main main = launch();
		View timeWarning = main.findViewById(R.id.differentTimeWarning);
		View internetWarning = main.findViewById(R.id.noInternetWarning);
		assertEquals(View.GONE, timeWarning.getVisibility());
		// Set before the broadcast, which triggers the re-check.
		settings.setDifferentTime(true);
		app.sendBroadcast(new Intent("com.lacak.mobile.CHECK_TIME_DIFFERENCE"));
		idle();
		assertEquals(View.VISIBLE, timeWarning.getVisibility());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tracking_type", "balanced").commit();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means offline. The broadcast then makes the warning re-check.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.VISIBLE, internetWarning.getVisibility());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.GONE, internetWarning.getVisibility());
	}
}

package app.tracker;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingTestSupport;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.call.geocoder.GeocoderSearchLocationCall;
import com.elralix.android.tracker.chat.ChatMessage;
import com.elralix.android.tracker.entity.GeoLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import stub.server.TrackingServer;

import static com.elralix.android.tracker.TrackingTestSupport.await;
import static com.elralix.android.tracker.TrackingTestSupport.startConnected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's TrackerClient, run by the real TrackingService, against the tracking server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackerClientTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private TrackingServer server;
	private ServiceController<TrackingService> service;
	private TrackerDatabase db;

	@Before
	public void setUp() throws Exception {
		// Permission and location are granted before each test starts the service.
		TrackingTestSupport.setLocationPermission(true);
		TrackingTestSupport.setLocationEnabled(true, true);
		server = TrackingTestSupport.startServer();
		db = TrackerDatabase.getInstance(app);
	}

	@After
	public void tearDown() {
		TrackingTestSupport.tearDown(service, server);
	}

	@Test
	public void connectsAndIsRecognised() throws Exception {
		// A 7200-second offset puts the server clock apart from the device's, which the client
		// must detect and record in the settings.
		server.setServerTimeOffset(7200);
		service = startConnected();

		final TrackerSettings settings = TrackerApplication.getSettings();
		await("server time", () -> settings.isDifferentTime());
		// The first init must carry the numeric device id as the tracker id.
		assertEquals(Long.parseLong(DeviceIdentity.getDeviceId(app)), server.getInits().get(0).trackerId);
	}

	@Test
	public void queuedRecordsLeaveTheTableAndArriveAtTheServer() throws Exception {
		// Both records are queued before the service starts. They must reach the server in
		// insertion order.
		db.insertTrack(new LocationRecord(-6.2, 106.8, 30, 90, 7, 2, 1000L, 1, 0, 5, null));
		db.insertTrack(new LocationRecord(-6.3, 106.9, 0, 0, 0, 797, 2000L, 0, 1, 20, "{\"comment\":\"hi\"}"));
		service = startConnected();

		// Waiting on both conditions checks that sent records also leave the local table.
		await("records", () -> server.getRecords().size() >= 2 && db.countTracks() == 0);
		TrackingServer.Record plain = server.getRecords().get(0);
		TrackingServer.Record checkin = server.getRecords().get(1);
		assertEquals(-6.2, plain.lat, 1e-9);
		assertEquals(106.8, plain.lon, 1e-9);
		assertEquals(1000L, plain.time);
		assertEquals(1, plain.inputStatus);
		// A record without extra data must arrive with null extData.
		assertNull(plain.extData);
		assertEquals(797, checkin.eventId);
		assertEquals(20, checkin.locationRadius);
		assertEquals("{\"comment\":\"hi\"}", checkin.extData);
	}

	@Test
	public void apiResponseReachesItsHandlerThroughPendingRequests() throws Exception {
		server.addPlace("Jl. Braga, Bandung", -6.9175, 107.6091);
		final List<String> addresses = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				addresses.add(intent.getStringExtra("ADDRESS"));
			}
		}, new IntentFilter("com.lacak.mobile.LOCATION_GEOCODED"));
		service = startConnected();

		GeoLocation location = new GeoLocation(-6.918, 107.609);
		// The location is passed along with the call. The resolved address comes back as a
		// LOCATION_GEOCODED broadcast.
		service.get().getPendingRequests().send(new GeocoderSearchLocationCall(location), location);

		await("geocoded address", () -> !addresses.isEmpty());
		assertEquals("Jl. Braga, Bandung", addresses.get(0));
	}

	@Test
	public void pushedChatMessageIsStoredAndConfirmed() throws Exception {
		service = startConnected();

		int serverId = server.pushChatMessage("Meet at the gate");

		// The test relies on the message being stored by the time the server sees the
		// confirmation.
		await("confirmation", () -> server.getReceiveConfirmCount() == 1);
		Cursor cursor = db.queryMessages(100);
		try {
			// The pushed message is the newest row. Columns 1, 3 and 4 hold the server id, the
			// text and the direction.
			assertTrue(cursor.moveToLast());
			assertEquals(serverId, cursor.getInt(1));
			assertEquals("Meet at the gate", cursor.getString(3));
			assertEquals(ChatMessage.Direction.INCOMING.ordinal(), cursor.getInt(4));
		} finally {
			cursor.close();
		}
	}
}

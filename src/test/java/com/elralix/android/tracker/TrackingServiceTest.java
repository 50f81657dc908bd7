package com.elralix.android.tracker;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.database.Cursor;
import android.support.v4.app.RemoteInput;
import android.provider.Settings;
import android.widget.TextView;

import com.elralix.android.tracker.activity.GpsDialog;
import com.elralix.android.tracker.options.Options;
import com.lacak.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.tracker.ButtonItem;
import app.tracker.DeviceIdentity;
import app.tracker.ToggleButtonItem;
import app.tracker.TrackerDatabase;
import app.tracker.TrackerSettings;
import app.tracker.TrackerState;
import stub.server.TrackingServer;

import static com.elralix.android.tracker.TrackingTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting, recording and stopping tracking through the real TrackingService and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A separate TrackerSettings over the same application, read to check what the service stored.
     */
    private final TrackerSettings settings = new TrackerSettings(app);
    private TrackingServer server;
    private ServiceController<TrackingService> service;

    @Before
    public void setUp() throws Exception {
        TrackingTestSupport.setLocationPermission(true);
        TrackingTestSupport.setLocationEnabled(true, true);
        server = TrackingTestSupport.startServer();
        // Each test begins with the started flag off, so isServiceStarted reflects only that test.
        settings.setServiceStarted(false);
    }

    @After
    public void tearDown() {
        TrackingTestSupport.tearDown(service, server);
    }

    /**
     * The "state" extra of every state broadcast, in send order; -1 marks one sent without it.
     */
    private List<Integer> broadcastStates() {
        List<Integer> states = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (TrackingService.SERVICE_STATE_CHANGED.equals(intent.getAction())) {
                states.add(intent.getIntExtra("state", -1));
            }
        }
        return states;
    }

    /**
     * Counts requests the server received for exactly this path, such as "task/list".
     */
    private int apiRequests(String path) {
        int n = 0;
        for (TrackingServer.ApiRequest request : server.getApiRequests()) {
            if (request.path.equals(path)) n++;
        }
        return n;
    }

    /**
     * Feeds one GPS fix. Elapsed realtime is the same millisecond time in nanoseconds (1 ms is
     * 1,000,000 ns), so both clocks advance together between fixes. Idling the main looper
     * delivers the fix to listeners.
     */
    private void fix(long time, double lat, double lon, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000L);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setBearing(bearing);
        location.setSpeed(10);
        location.setAccuracy(5);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startWithPermissionRunsInForegroundConnectsAndAsksConfigAndTasks() throws Exception {
        // Under Robolectric this only records the start; the service is built below from the
        // recorded intent.
        com.elralix.android.tracker.tracking.ServiceController.requestPermissionAndStart(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());

        service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        await("connected", () -> TrackingService.getTrackerState() == TrackerState.CONNECTED);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(settings.isServiceStarted());
        assertTrue(broadcastStates().contains(TrackerState.CONNECTED.ordinal()));
        // The init message carries the device ID as a number, so the stored ID must parse as a
        // long.
        assertEquals(Long.parseLong(DeviceIdentity.getDeviceId(app)), server.getInits().get(0).trackerId);
        await("config and task list", () -> apiRequests("dealer/get_ui_config") == 1 && apiRequests("task/list") == 1);

        // a lost connection is made again after a while; the task list is not asked again within its period
        server.dropConnections();
        await("connection lost", () -> TrackingService.getTrackerState() == TrackerState.STANDBY);
        // Moves the main looper clock 11 s ahead so a reconnect posted there with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await("reconnected", () -> server.getInits().size() == 2 && TrackingService.getTrackerState() == TrackerState.CONNECTED);
        await("config again", () -> apiRequests("dealer/get_ui_config") == 2);
        assertEquals(1, apiRequests("task/list"));
    }

    @Test
    public void locationOrGpsOffShowsGpsDialogInsteadOfStarting() {
        // Both off gives "no_location"; location on with GPS off gives "no_gps".
        TrackingTestSupport.setLocationEnabled(false, false);
        com.elralix.android.tracker.tracking.ServiceController.requestPermissionAndStart(app);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(GpsDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("no_location", dialog.getStringExtra("reason"));

        TrackingTestSupport.setLocationEnabled(true, false);
        com.elralix.android.tracker.tracking.ServiceController.requestPermissionAndStart(app);
        dialog = shadowOf(app).getNextStartedActivity();
        assertEquals("no_gps", dialog.getStringExtra("reason"));
        // Neither attempt may start the service.
        assertNull(shadowOf(app).getNextStartedService());

        GpsDialog activity = Robolectric.buildActivity(GpsDialog.class, dialog).setup().get();
        assertEquals(app.getString(R.string.gps_dialog_no_gps),
                ((TextView) activity.findViewById(R.id.gpsDialogMessage)).getText().toString());
        activity.findViewById(R.id.gpsDialogSettings).performClick();
        // The settings button opens location settings and closes the dialog.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionShowsToastAndDoesNotStart() {
        // Clicking the switch asks for permission; no dialog answers under Robolectric, so the
        // denial is passed back by hand.
        TrackingTestSupport.setLocationPermission(false);
        ActivityController<Options> controller = Robolectric.buildActivity(Options.class).setup();
        Options options = controller.get();
        options.findViewById(R.id.trackingSwitch).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(options).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        options.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(app.getString(R.string.location_denied_never_ask_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(settings.isServiceStarted());
        // Runs the activity through to destroyed so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void fixesPastDistanceIntervalOrHeadingAreRecordedAndSentOthersAreNot() throws Exception {
        service = TrackingTestSupport.startConnected();
        long t = System.currentTimeMillis();
        // active profile defaults: 100 m, 60 s, 30 degrees
        fix(t, -6.2000, 106.8000, 10);            // first fix: recorded
        // Distance, time and heading count from the last recorded fix: 0.0004 degrees of latitude
        // at about 111 km per degree is 44 m.
        fix(t + 10000, -6.2004, 106.8000, 20);    // 44 m, 10 s, 10 degrees: not recorded
        fix(t + 20000, -6.2014, 106.8000, 20);    // 155 m: recorded
        fix(t + 90000, -6.2014, 106.8000, 20);    // 70 s later: recorded
        fix(t + 95000, -6.2016, 106.8000, 355);   // 22 m, 5 s, 25 degrees across north: not recorded
        // From the fix recorded at t + 90000: 0.0006 degrees is 67 m and 9 s, and from 20 to 300
        // degrees the short way is 80.
        fix(t + 99000, -6.2020, 106.8000, 300);   // 67 m, 9 s, 80 degrees: recorded

        // Waits for four, then pauses briefly so a wrongly recorded fifth would arrive before the
        // exact count.
        await("4 records", () -> server.getRecords().size() >= 4);
        Thread.sleep(200);
        List<TrackingServer.Record> records = server.getRecords();
        assertEquals(4, records.size());
        double[] lats = {-6.2000, -6.2014, -6.2014, -6.2020};
        for (int i = 0; i < lats.length; i++) {
            assertEquals(lats[i], records.get(i).lat, 1e-9);
            // Every recorded fix carries event 2.
            assertEquals(2, records.get(i).eventId);
        }
        // A record keeps the fix's own time.
        assertEquals(t + 90000, records.get(2).time);
    }

    @Test
    public void serverButtonEventAndInputToggleAreRecorded() throws Exception {
        service = TrackingTestSupport.startConnected();
        // This activity only hosts the item views.
        ActivityController<GpsDialog> host = Robolectric.buildActivity(GpsDialog.class).setup();
        new ButtonItem("Lunch", 7).createView(host.get()).performClick();
        new ToggleButtonItem("Engine", 2).createView(host.get()).performClick();

        await("2 records", () -> server.getRecords().size() == 2);
        TrackingServer.Record event = server.getRecords().get(0);
        assertEquals(7, event.eventId);
        // The button label is sent as a JSON string, quotes included.
        assertEquals("\"Lunch\"", event.extData);
        TrackingServer.Record toggle = server.getRecords().get(1);
        // The toggle is recorded as event 12 with the input number in inputStatus, and the input
        // is then marked enabled in settings.
        assertEquals(12, toggle.eventId);
        assertEquals(2, toggle.inputStatus);
        assertTrue(settings.isInputEnabled(2));
    }

    @Test
    public void stopTrackingShutsTheServiceDown() throws Exception {
        service = TrackingTestSupport.startConnected();
        com.elralix.android.tracker.tracking.ServiceController.shutdown(app);
        // Idling delivers the shutdown to the service.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(settings.isServiceStarted());

        // Robolectric only flags stopSelf; destroy runs onDestroy, which must clear the instance,
        // set DISABLED, close the connection and stop GPS updates.
        service.destroy();
        assertNull(TrackingService.getInstance());
        assertEquals(TrackerState.DISABLED, TrackingService.getTrackerState());
        // DISABLED must be the last state broadcast.
        assertEquals(TrackerState.DISABLED.ordinal(), (int) broadcastStates().get(broadcastStates().size() - 1));
        await("disconnected", () -> server.getConnectionCount() == 0);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void directReplyIsSentAndStoredOnceWhenConfirmed() throws Exception {
        service = TrackingTestSupport.startConnected();
        Intent reply = new Intent(TrackingService.ACTION_DIRECT_REPLY);
        Bundle results = new Bundle();
        results.putCharSequence(TrackingService.DIRECT_REPLY_TEXT, "On my way");
        // Fills the intent the way a notification reply would, keyed by DIRECT_REPLY_TEXT.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(TrackingService.DIRECT_REPLY_TEXT).build()},
                reply, results);
        app.sendBroadcast(reply);

        await("message at server", () -> server.getMessages().size() == 1);
        assertEquals("On my way", server.getMessages().get(0).text);
        // Only the first pending-message state broadcast is checked, and it must report success.
        await("sent state", () -> {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (TrackingService.PENDING_MESSAGE_STATE_CHANGED.equals(intent.getAction())) {
                    return intent.getBooleanExtra("success", false);
                }
            }
            return false;
        });
        // Once confirmed, nothing remains pending and exactly one message is stored.
        assertNull(service.get().getPendingMessage());
        Cursor messages = TrackerDatabase.getInstance(app).queryMessages(100);
        assertEquals(1, messages.getCount());
        messages.close();
    }
}

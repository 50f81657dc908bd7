package com.elralix.android.tracker;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskLocation;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.tracker.DeviceIdentity;
import app.tracker.TaskDbHelper;
import app.tracker.TrackerSettings;

import static com.elralix.android.tracker.TrackingTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackerApplicationTest {

    /**
     * Robolectric builds the application named in the manifest, so this cast holds only while the
     * manifest names TrackerApplication.
     */
    private final TrackerApplication app = (TrackerApplication) RuntimeEnvironment.getApplication();
    private final TrackerSettings settings = TrackerApplication.getSettings();

    /**
     * Robolectric keeps every broadcast sent since the test began, so an earlier send with this
     * action also counts.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    /**
     * Reads the tasks table directly rather than through the task DAO, so the count shows what is
     * really stored.
     */
    private int countTasks() {
        Cursor tasks = new TaskDbHelper(app).getReadableDatabase().rawQuery("SELECT id FROM tasks", null);
        int n = tasks.getCount();
        tasks.close();
        return n;
    }

    @Test
    public void serviceConfigIsFetchedFromItsAddressStoredAndAnnounced() throws Exception {
        final byte[] json = "{\"enabled\":true,\"packages\":[\"com.lacak.mobile\"],\"url\":\"https://service.example\",\"show_always\":false}"
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port; the bound port is read back to build
        // the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/config", exchange -> {
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        http.start();
        try {
            // commit() rather than apply(), so the URL is stored before checkServiceConfig reads
            // it.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("serviceConfigUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/config").commit();
            app.checkServiceConfig();
            // await keeps running the main looper until the change broadcast appears or 10 s pass.
            await("service config", () -> sent(TrackerApplication.SERVICE_CONFIG_CHANGED));
            // The stored config must equal the response body exactly.
            assertEquals(new String(json, StandardCharsets.UTF_8), settings.getServiceConfig());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void newDeviceIdDropsTasksAndControlsOfTheOldOneAndRestartsTracking() {
        // Permission and location are on so the tracking restart after the ID change can start the
        // service.
        TrackingTestSupport.setLocationPermission(true);
        TrackingTestSupport.setLocationEnabled(true, true);
        settings.setDeviceId("1111111111");
        settings.setControls(new byte[]{3});
        settings.setServiceStarted(true);
        TaskEntry task = new TaskEntry();
        task.id = 5;
        task.type = TaskType.task;
        task.label = "Deliver";
        task.description = "Parcel";
        task.location = new TaskLocation();
        task.location.address = "Jl. Braga";
        task.status = TaskStatus.assigned;
        task.from = DateTime.now();
        task.to = DateTime.now().plusHours(2);
        task.creationDate = DateTime.now();
        task.syncDate = DateTime.now();
        TrackerApplication.getTaskDao().saveTasks(Collections.singletonList(task), null, null);
        // Proves a task exists under the old ID, so the later zero count means the change removed
        // it.
        assertEquals(1, countTasks());

        // Expected effects: tasks and controls dropped, old ID kept, the running service told to
        // shut down and then started again.
        DeviceIdentity.changeDeviceId("2222222222", app);

        assertEquals(0, countTasks());
        assertNull(settings.getControls());
        assertEquals("1111111111", settings.getOldDeviceId());
        assertTrue(sent(TrackingService.SHUTDOWN_SERVICE));
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

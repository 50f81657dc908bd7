package com.elralix.android.tracker;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import app.tracker.RateLimiter;
import app.tracker.TrackerDatabase;
import app.tracker.TrackerState;
import butterknife.internal.DebouncingOnClickListener;
import stub.server.TrackingServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the real TrackingService against the tracking server stand-in under Robolectric. */
public final class TrackingTestSupport {

    private TrackingTestSupport() {}

    public static void setLocationPermission(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /** Turns location services and the GPS provider on or off. */
    public static void setLocationEnabled(boolean location, boolean gps) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(location);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }

    /** Starts the stand-in on a free loopback port and points TrackerSettings at it. */
    public static TrackingServer startServer() throws IOException {
        // start(0) binds a free port, which the settings then point at on loopback.
        TrackingServer server = new TrackingServer().start(0);
        // The application's shared settings, so the service connects to this server.
        TrackerApplication.getSettings().setServer("127.0.0.1", String.valueOf(server.getPort()));
        return server;
    }

    /** Starts the service (Robolectric only records startService) and waits until it is connected. */
    public static ServiceController<TrackingService> startConnected() throws InterruptedException {
        // Built without an intent, then held until the connection is up.
        ServiceController<TrackingService> controller = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        await("connected", new TrackingServer.Condition() {
            @Override
            public boolean holds() {
                return TrackingService.getTrackerState() == TrackerState.CONNECTED;
            }
        });
        return controller;
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    public static void await(String what, TrackingServer.Condition condition) throws InterruptedException {
        // Each round idles the main looper before checking, so work posted there runs; checks
        // repeat every 20 ms for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met at the last moment
            // still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Stops the service and the server and forgets the statics a test leaves behind. */
    public static void tearDown(ServiceController<TrackingService> controller, TrackingServer server) {
        // Skips destroy when the test already destroyed the service, so onDestroy does not run
        // twice.
        if (controller != null && TrackingService.getInstance() != null) {
            controller.destroy();
        }
        if (server != null) {
            server.stop();
        }
        // The database and the task sync rate limit are static and would otherwise carry into the
        // next test.
        TrackerDatabase.release();
        RateLimiter.reset(TrackingService.FULL_TASK_SYNC_KEY);
        try { // FileProvider keeps each authority's roots statically, from the first test's storage folders
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // ButterKnife re-enables clicks from a main-looper post, which a test that ends after a click drops
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the run instead of leaving state behind.
            throw new AssertionError(e);
        }
    }
}

package com.elralix.android.tracker.network;

import android.os.Looper;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;

import stub.server.TrackingServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Joins the app to the tracking server stand-in under Robolectric. */
public final class ServerTestSupport {

	private ServerTestSupport() {}

	/** Starts the stand-in on a free loopback port and points the app's custom-server setting at it. */
	public static TrackingServer startServer() throws IOException {
		TrackingServer server = new TrackingServer().start(0);
		TrackerApplication.getSettings().setServer("127.0.0.1", String.valueOf(server.getPort()));
		return server;
	}

	/** Runs the real TrackingService (Robolectric records startService; this starts it), which connects. */
	public static ServiceController<TrackingService> startService() {
		// TEMP-NET: play-services meta-data missing from the manifest
		try {
			android.content.pm.PackageInfo info = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
					.getInternalMutablePackageInfo(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
			if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new android.os.Bundle();
			info.applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);
		} catch (Exception e) { throw new RuntimeException(e); }
		return Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
	}

	/** Waits up to 10 s for the condition, running the main looper meanwhile. */
	public static void await(String what, TrackingServer.Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}

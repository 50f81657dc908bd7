package com.elralix.android.tracker.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import app.tracker.RateLimiter;
import app.tracker.TrackerDatabase;
import app.tracker.TrackerSettings;
import app.tracker.TrackerState;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.TrackingTestSupport;
import com.elralix.android.tracker.activity.ImageLookActivity;
import com.elralix.android.tracker.tracking.LocationTracker;
import com.elralix.android.tracker.upload.entity.UploadState;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lacak.mobile.R;

import net.gotev.uploadservice.UploadService;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stub.server.TrackingServer;
import uk.co.senab.photoview.PhotoView;

/**
 * Check-in screen against the stub server: fix quality, address lookup, photo upload and deletion,
 * submission outcomes and rate limit.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinActivityTest {

	// Jl. Medan Merdeka, Jakarta in the stand-in's places
	private static final double LAT = -6.1754, LNG = 106.8272;

	private Application app;
	private TrackingServer server;
	private ServiceController<TrackingService> service;
	private ActivityController<CheckinActivity> controller;
	private CheckinActivity activity;

	interface Check {
		boolean holds() throws Exception;
	}

	/**
	 * Unlike some other waitFor helpers, this one swallows nothing. A NullPointerException fails
	 * immediately.
	 */
	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.holds()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Granted before any activity opens. The photo test writes a file to external storage.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		server = new TrackingServer().start(0);
		new TrackerSettings(app).setServer("127.0.0.1", String.valueOf(server.getPort()));
		// RateLimiter keeps static state, so an earlier test's submission in the same process
		// would otherwise count here.
		RateLimiter.reset("checkin_submission");
		// lastLocation is static. It is cleared by reflection so a fix from an earlier test cannot
		// enable the button at open.
		Field last = LocationTracker.class.getDeclaredField("lastLocation");
		last.setAccessible(true);
		last.set(null, null);
	}

	@After
	public void tearDown() {
		TrackingTestSupport.tearDown(service, server);
	}

	/**
	 * CONNECTED when the stub server is up, STANDBY after server.stop().
	 */
	private void startTracking(TrackerState expected) throws Exception {
		service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
		waitFor(expected.name(), () -> TrackingService.getTrackerState() == expected);
	}

	private void open() {
		controller = Robolectric.buildActivity(CheckinActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * ageMs backdates the fix time. Idling lets the receivers run before the caller asserts.
	 */
	private void recordFix(float accuracy, long ageMs) {
		Location location = new Location("gps");
		location.setLatitude(LAT);
		location.setLongitude(LNG);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis() - ageMs);
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("com.lacak.mobile.LOCATION_RECORDED").putExtra("location", location));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String snack() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
	}

	@Test
	public void showsFreshLocationAndItsAddressAndRefusesStaleOrInaccurateFixes() throws Exception {
		startTracking(TrackerState.CONNECTED);
		open();
		// A 500 m fix is refused, as is a 20 m fix 11 minutes old. A fresh 20 m fix is accepted,
		// so the limits lie in between.
		recordFix(500, 0);
		assertEquals(activity.getString(R.string.checkinSubmissionErrorBadLocation), text(R.id.checkinLocationAddress));
		assertFalse(activity.findViewById(R.id.checkinButton).isEnabled());
		recordFix(20, 11 * 60 * 1000L);
		assertFalse(activity.findViewById(R.id.checkinButton).isEnabled());

		recordFix(20, 0);
		// Coordinates are shown with six decimals.
		assertEquals("-6.175400 106.827200", text(R.id.checkinLocationLatLng));
		assertTrue(activity.findViewById(R.id.checkinButton).isEnabled());
		// The address comes back asynchronously from the server, hence the wait.
		waitFor("address", () -> "Jl. Medan Merdeka, Jakarta".equals(text(R.id.checkinLocationAddress)));
	}

	@Test
	public void takenPhotoIsAnnouncedUploadedShownAndDeleted() throws Exception {
		startTracking(TrackerState.CONNECTED);
		open();
		activity.findViewById(R.id.photoPlaceholder).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());

		Bundle state = new Bundle();
		// The saved state exposes the path the camera was told to write. No camera runs, so the
		// test writes a 64x48 JPEG there itself.
		controller.saveInstanceState(state);
		try (FileOutputStream out = new FileOutputStream(state.getString("picker_path"))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result intent is empty. The photo is found through the saved path.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		waitFor("upload started", () -> shadowOf(app).peekNextStartedService() != null);
		// The image is announced to the API before any upload starts.
		assertEquals("checkin/image/create", server.getApiRequests().get(server.getApiRequests().size() - 1).path);
		Intent upload = shadowOf(app).getNextStartedService();
		// Robolectric does not run started services, so the upload service is driven by hand with
		// the captured intent.
		Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);

		CheckinStorage storage = new CheckinStorage(app);
		waitFor("photo shown", () -> activity.findViewById(R.id.checkinPhotoView).getVisibility() == View.VISIBLE);
		assertEquals(UploadState.SUCCESS, storage.loadFileData().getState());
		assertEquals(1, server.getUploads().size());
		// The upload's file_id must equal the id in the stored credentials.
		assertEquals(String.valueOf(storage.loadFileData().getCredentials().getFileId()),
				server.getUploads().get(0).fields.get("file_id"));

		activity = controller.recreate().get(); // a rotation keeps the attached photo
		assertEquals(UploadState.SUCCESS, storage.loadFileData().getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.checkinPhotoView).getVisibility());

		activity.findViewById(R.id.checkinPhotoView).performClick();
		Intent look = shadowOf(activity).getNextStartedActivity();
		assertEquals(storage.loadFileData().getFileUri(), look.getStringExtra("EXTRAS_URI"));
		ImageLookActivity lookActivity = Robolectric.buildActivity(ImageLookActivity.class, look).setup().get();
		assertTrue(lookActivity.findViewById(R.id.photoView) instanceof PhotoView);

		// Deletion takes effect only after the dialog's positive button.
		activity.findViewById(R.id.checkinPhotoDeleteButton).performClick();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(storage.loadFileData());
		assertEquals(View.GONE, activity.findViewById(R.id.checkinPhotoDeleteButton).getVisibility());
		// After deletion the photo view is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.checkinPhotoView).getVisibility());
	}

	@Test
	public void submissionRecordsEvent797WithExtraDataAndReachesTheServer() throws Exception {
		startTracking(TrackerState.CONNECTED);
		open();
		recordFix(20, 0);
		waitFor("address", () -> "Jl. Medan Merdeka, Jakarta".equals(text(R.id.checkinLocationAddress)));
		((TextView) activity.findViewById(R.id.checkinText)).setText("Delivered");
		activity.findViewById(R.id.checkinButton).performClick();

		// 111 is the result code when the server is connected; the offline path gives 222.
		assertEquals(111, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		waitFor("check-in record", () -> server.getRecords().stream().anyMatch(r -> r.eventId == 797));
		TrackingServer.Record record = server.getRecords().stream().filter(r -> r.eventId == 797).findFirst().get();
		assertEquals(LAT, record.lat, 1e-6);
		JsonNode extra = new ObjectMapper().readTree(record.extData);
		assertEquals("Delivered", extra.path("comment").asText());
		assertEquals("Jl. Medan Merdeka, Jakarta", extra.path("address").asText());
		// No photo was attached, so file_ids is an empty array.
		assertEquals(0, extra.path("file_ids").size());
	}

	@Test
	public void offlineSubmissionIsKeptAndReportedAsLater() throws Exception {
		// Stopping the server first leaves the service in STANDBY. The check-in is then kept
		// locally as the latest track, event 797.
		server.stop();
		startTracking(TrackerState.STANDBY);
		open();
		recordFix(20, 0);
		activity.findViewById(R.id.checkinButton).performClick();

		assertEquals(222, shadowOf(activity).getResultCode());
		assertEquals(797, TrackerDatabase.getInstance(app).getLatestTrack().getEventId());
	}

	@Test
	public void refusesSubmissionWithoutTrackingOrTwiceWithinAMinute() throws Exception {
		open();
		recordFix(20, 0);
		activity.findViewById(R.id.checkinButton).performClick();
		assertEquals(activity.getString(R.string.checkinSubmissionErrorNoTracking), snack());
		assertFalse(activity.isFinishing());

		startTracking(TrackerState.CONNECTED);
		// The fix recorded before tracking started still counts for this activity. A reopened
		// activity needs a fresh fix.
		activity.findViewById(R.id.checkinButton).performClick();
		assertTrue(activity.isFinishing());
		open();
		recordFix(20, 0);
		// The second submission right after the first is refused by the rate limiter, not by
		// location.
		activity.findViewById(R.id.checkinButton).performClick();
		assertEquals(activity.getString(R.string.checkinSubmissionErrorTooOften), snack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void serverErrorResultShowsItsToast() throws Exception {
		// Result code 3 makes the stub reject the check-in.
		server.setCheckinResultCode(3);
		startTracking(TrackerState.CONNECTED);
		open();
		recordFix(20, 0);
		activity.findViewById(R.id.checkinButton).performClick();

		waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("rejected by the server"));
	}
}

package com.elralix.android.tracker.options;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.activity.StartStopServiceActivity;
import com.lacak.mobile.R;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import app.tracker.DateFormats;
import app.tracker.TrackerSettings;
import app.tracker.TrackerState;
import stub.server.TrackingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh Options screen and a fresh stub server, with location permission granted
 * and GPS on, so tracking can be started.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	private Application app;
	private TrackerSettings settings;
	private TrackingServer server;
	private ActivityController<Options> controller;

	@Before public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		settings = TrackerApplication.getSettings();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Port 0 lets the stub pick any free port. The settings are pointed at it before the
		// activity is built, because the port summary checked later shows that value.
		server = new TrackingServer().start(0);
		settings.setServer("127.0.0.1", String.valueOf(server.getPort()));
		controller = Robolectric.buildActivity(Options.class).setup();
	}

	/**
	 * A test that rebuilds the activity replaces controller, so only the latest activity is torn
	 * down here.
	 */
	@After public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * The cast fails if Options ever puts another fragment into R.id.fragment_placeholder.
	 */
	private ConnectionPreferencesFragment fragment() {
		return (ConnectionPreferencesFragment) controller.get().getFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	/**
	 * Opens the preference's dialog with no saved state. The cast relies on the dialog being a
	 * MaterialDialog.
	 */
	private MaterialDialog open(BaseDialogPreference pref) {
		pref.showDialog(null);
		return (MaterialDialog) pref.getDialog();
	}

	/**
	 * idle() drains the main looper, so whatever the positive click posted has run before the
	 * asserts that follow.
	 */
	private void confirm(MaterialDialog dialog) {
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		shadowOf(app.getMainLooper()).idle();
	}

	/**
	 * Any shutdown broadcast since the test began counts, not only one from the last action.
	 */
	private boolean sentShutdown() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (TrackingService.SHUTDOWN_SERVICE.equals(intent.getAction())) return true;
		}
		return false;
	}

	/**
	 * Nothing but the server is stored, so the expected summaries are the values the screen shows
	 * on a fresh install.
	 */
	@Test public void screenShowsSettingsWithSummariesAndTrackingChangeRestarts() {
		ConnectionPreferencesFragment fragment = fragment();
		assertEquals("A location every 60 seconds", fragment.findPreference("tracking_interval").getSummary().toString());
		assertEquals("A location every 100 metres", fragment.findPreference("tracking_distance_plugged").getSummary().toString());
		assertEquals("A location on a turn of 30 degrees", fragment.findPreference("tracking_angle").getSummary().toString());
		// The two tracking-type preferences start on different entries of the same description
		// array: index 2 and index 0.
		assertEquals(app.getResources().getStringArray(R.array.trackingTypeDescriptions)[2],
				fragment.findPreference("tracking_type").getSummary());
		assertEquals(app.getResources().getStringArray(R.array.trackingTypeDescriptions)[0],
				fragment.findPreference("tracking_type_plugged").getSummary());
		// The finish time starts at 23:59, printed in the app's own time format rather than a
		// fixed pattern.
		assertEquals(DateFormats.getTimeFormat().print(new LocalTime(23, 59)),
				fragment.findPreference("finish_time").getSummary());
		assertEquals(String.valueOf(server.getPort()), fragment.findPreference("server_port").getSummary().toString());
		for (String key : new String[]{"schedule_enabled", "schedule_everyday", "schedule_day_7", "custom_server",
				"widget_control", "compress_photo", "all_notifications", "task_done_notifications"}) {
			assertNotNull(key, fragment.findPreference(key));
		}

		// With the service marked as started, changing a tracking setting restarts it: a shutdown
		// broadcast, then a new start of TrackingService.
		settings.setServiceStarted(true);
		NumberPickerPreference interval = (NumberPickerPreference) fragment.findPreference("tracking_interval");
		MaterialDialog dialog = open(interval);
		((NumberPicker) dialog.findViewById(R.id.pref_num_picker)).setValue(120);
		confirm(dialog);

		assertEquals(120, settings.getTrackingInterval());
		assertEquals("A location every 120 seconds", interval.getSummary().toString());
		assertTrue(sentShutdown());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
	}

	@Test public void privacyPolicyShowsOnlyWithALinkAndOpensItInTheBrowser() {
		assertNull(fragment().findPreference("privacy_policy"));

		// The preference only appears when a link is stored. The activity is rebuilt after storing
		// it so the screen picks the link up.
		settings.setPrivacyPolicyLink("https://tracking.example/privacy");
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(Options.class).setup();
		fragment().findPreference("privacy_policy").performClick(fragment().getPreferenceScreen());
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://tracking.example/privacy", browser.getDataString());
	}

	@Test public void switchStartsAndStopsTrackingAndFollowsServiceState() {
		Options options = controller.get();
		assertFalse(options.trackingSwitch.isChecked());
		assertEquals("Start tracking", options.trackingText.getText().toString());

		// Robolectric only records the start intent. The service is built by hand from that
		// intent, and the switch follows its state once the main looper runs.
		options.trackingSwitch.performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());

		ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
		shadowOf(app.getMainLooper()).idle();
		assertTrue(TrackingService.getTrackerState().isActive());
		assertTrue(options.trackingSwitch.isChecked());
		assertEquals("Stop tracking", options.trackingText.getText().toString());

		// Stopping clears the started flag at once and disables the switch until the service is
		// really gone.
		options.trackingSwitch.performClick();
		assertFalse(options.trackingSwitch.isEnabled());
		assertTrue(sentShutdown());
		assertFalse(settings.isServiceStarted());

		// The service's destruction sets the state to DISABLED, which re-enables the switch and
		// turns it off.
		service.destroy();
		shadowOf(app.getMainLooper()).idle();
		assertEquals(TrackerState.DISABLED, TrackingService.getTrackerState());
		assertTrue(options.trackingSwitch.isEnabled());
		assertFalse(options.trackingSwitch.isChecked());
		assertEquals("Start tracking", options.trackingText.getText().toString());
	}

	@Test public void enablingScheduleArmsAlarmsAtChosenTimesAndDisablingCancelsThem() {
		ConnectionPreferencesFragment fragment = fragment();
		// Both times are set relative to now. Near midnight they fall on the next day, which
		// nextAt accounts for.
		DateTime start = new DateTime().plusHours(2);
		DateTime finish = new DateTime().plusHours(3);

		TimePickerPreference startPref = (TimePickerPreference) fragment.findPreference("start_time");
		MaterialDialog dialog = open(startPref);
		TimePicker picker = (TimePicker) dialog.getCustomView();
		picker.setHour(start.getHourOfDay());
		picker.setMinute(start.getMinuteOfHour());
		confirm(dialog);
		// finish_time is stored as hour * 100 + minute, e.g. 14:05 is 1405. getStartTime returns
		// the same encoding for the picked start.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt("finish_time", finish.getHourOfDay() * 100 + finish.getMinuteOfHour()).commit();
		assertEquals(start.getHourOfDay() * 100 + start.getMinuteOfHour(), settings.getStartTime());
		assertEquals(DateFormats.getTimeFormat().print(new LocalTime(start.getHourOfDay(), start.getMinuteOfHour())),
				startPref.getSummary());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// No alarm exists until the schedule switch is turned on.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		((SwitchPreference) fragment.findPreference("schedule_enabled")).setChecked(true);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			String action = shadowOf(alarm.operation).getSavedIntent().getAction();
			// Any action that is not the start action is compared with finish. The assert below
			// rejects actions that are neither start nor stop.
			DateTime expected = StartStopServiceActivity.Companion.getScheduleStartAction().equals(action) ? start : finish;
			assertTrue(action, StartStopServiceActivity.Companion.getScheduleStartAction().equals(action)
					|| StartStopServiceActivity.Companion.getScheduleStopAction().equals(action));
			assertEquals(nextAt(expected.getHourOfDay(), expected.getMinuteOfHour()), alarm.getTriggerAtMs());
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		}

		((SwitchPreference) fragment.findPreference("schedule_enabled")).setChecked(false);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/**
	 * Returns the next wall-clock occurrence of hour:minute with seconds zeroed. At 15:00, asking
	 * for 14:30 gives tomorrow 14:30, and asking for 16:00 gives today 16:00.
	 */
	static long nextAt(int hour, int minute) {
		DateTime time = new DateTime().withTime(hour, minute, 0, 0);
		return (time.isBeforeNow() ? time.plusDays(1) : time).getMillis();
	}
}

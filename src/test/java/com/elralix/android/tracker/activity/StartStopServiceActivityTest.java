package com.elralix.android.tracker.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.elralix.android.tracker.TrackerWidgetProvider;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.tracking.AlarmScheduler;
import com.lacak.mobile.R;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.tracker.TrackerSettings;
import app.tracker.TrackerState;
import stub.server.TrackingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartStopServiceActivityTest {

	private Application app;
	private SharedPreferences prefs;
	private ShadowAlarmManager alarms;
	private TrackingServer server;

	@Before public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Permission, location and GPS are on so a start is not diverted to the permission request
		// or the GPS dialog.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		server = new TrackingServer().start(0);
		// Settings point at the port the server actually bound.
		new TrackerSettings(app).setServer("127.0.0.1", String.valueOf(server.getPort()));
	}

	@After public void tearDown() {
		server.stop();
	}

	/** Fires the armed alarm with the given action and runs the activity it opens. */
	private void fire(String action) {
		// Fires the first alarm whose pending intent has this action. It must open
		// StartStopServiceActivity, and only create() is run, so onCreate must do the start or
		// stop.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarms.fireAlarm(alarm);
				Intent opened = shadowOf(app).getNextStartedActivity();
				assertEquals(StartStopServiceActivity.class.getName(), opened.getComponent().getClassName());
				Robolectric.buildActivity(StartStopServiceActivity.class, opened).create();
				return;
			}
		}
		throw new AssertionError("no alarm for " + action);
	}

	private boolean sentShutdown() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (TrackingService.SHUTDOWN_SERVICE.equals(intent.getAction())) return true;
		}
		return false;
	}

	/**
	 * Enables the schedule for chosen days only and marks today's Joda weekday as chosen or not;
	 * Joda counts 1 for Monday to 7 for Sunday, so a Wednesday writes "schedule_day_3".
	 */
	private void scheduleToday(boolean today) {
		// commit() so scheduleAll reads the saved values.
		prefs.edit().putBoolean("schedule_enabled", true).putBoolean("schedule_everyday", false)
				.putBoolean("schedule_day_" + new LocalDate().getDayOfWeek(), today).commit();
		AlarmScheduler.scheduleAll(app);
	}

	@Test public void alarmsStartTrackingOnScheduledDayAndStopIt() {
		scheduleToday(true);

		fire(StartStopServiceActivity.Companion.getScheduleStartAction());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
		// Two alarms are still scheduled after each firing, one per action.
		assertEquals(2, alarms.getScheduledAlarms().size());

		fire(StartStopServiceActivity.Companion.getScheduleStopAction());
		assertTrue(sentShutdown());
		// Stopping also clears the started flag.
		assertFalse(new TrackerSettings(app).isServiceStarted());
		assertEquals(2, alarms.getScheduledAlarms().size());
	}

	@Test public void alarmsLeaveTrackingAloneOnOtherDays() {
		scheduleToday(false);

		// On an unchosen day the alarms still open the activity, which then neither starts nor
		// stops tracking.
		fire(StartStopServiceActivity.Companion.getScheduleStartAction());
		assertNull(shadowOf(app).getNextStartedService());
		fire(StartStopServiceActivity.Companion.getScheduleStopAction());
		assertFalse(sentShutdown());
	}

	@Test public void widgetClickTogglesTrackingWhenWidgetControlIsOn() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The widget click opens the activity; its intent is replayed three times below.
		widgets.getViewFor(widgets.createWidget(TrackerWidgetProvider.class, R.layout.widget)).performClick();
		Intent click = shadowOf(app).getNextStartedActivity();

		// With widget control off, the click starts nothing.
		prefs.edit().putBoolean("widget_control", false).commit();
		Robolectric.buildActivity(StartStopServiceActivity.class, click).create();
		assertNull(shadowOf(app).getNextStartedService());

		prefs.edit().putBoolean("widget_control", true).commit();
		Robolectric.buildActivity(StartStopServiceActivity.class, click).create();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());

		// Running the service makes its state active, so the next click sends a shutdown instead
		// of another start.
		ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
		assertTrue(TrackingService.getTrackerState().isActive());
		Robolectric.buildActivity(StartStopServiceActivity.class, click).create();
		assertTrue(sentShutdown());
		assertNull(shadowOf(app).getNextStartedService());

		// Destroying sets the static state to DISABLED.
		service.destroy();
		assertEquals(TrackerState.DISABLED, TrackingService.getTrackerState());
	}
}

package com.elralix.android.tracker.tracking;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleReceiverTest {

	@Test public void timeDateAndZoneChangesRearmTheScheduleOnlyWhenEnabled() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		// No preferences exist yet, so the schedule counts as disabled and this broadcast must arm
		// no alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		shadowOf(app.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Times are stored as hour*100+minute: 730 is 07:30 and 1815 is 18:15, matching the nextAt
		// calls below.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("schedule_enabled", true).putInt("start_time", 730).putInt("finish_time", 1815).commit();
		// The count stays at two across all three broadcasts, so re-arming replaces the earlier
		// alarms instead of adding to them.
		for (String action : new String[]{Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
			app.sendBroadcast(new Intent(action));
			shadowOf(app.getMainLooper()).idle();
			assertEquals(action, 2, alarms.getScheduledAlarms().size());
		}
		long start = nextAt(DateTimeZone.getDefault(), 7, 30), finish = nextAt(DateTimeZone.getDefault(), 18, 15);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			assertTrue(alarm.getTriggerAtMs() == start || alarm.getTriggerAtMs() == finish);
		}
		assertTrue(alarms.getScheduledAlarms().get(0).getTriggerAtMs() != alarms.getScheduledAlarms().get(1).getTriggerAtMs());

		// a new system zone: the start is re-armed at 07:30 in that zone
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			shadowOf(app.getMainLooper()).idle();
			long tokyoStart = nextAt(DateTimeZone.forID("Asia/Tokyo"), 7, 30);
			assertTrue(alarms.getScheduledAlarms().stream().anyMatch(alarm -> alarm.getTriggerAtMs() == tokyoStart));
		} finally {
			// Joda keeps its own default zone apart from the JDK's, so both are restored.
			TimeZone.setDefault(zone);
			DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
		}
	}

	/**
	 * Gives the next hour:minute in zone, today if still ahead, else tomorrow. At 19:00, (18, 15)
	 * gives tomorrow's 18:15.
	 */
	private static long nextAt(DateTimeZone zone, int hour, int minute) {
		DateTime time = new DateTime(zone).withTime(hour, minute, 0, 0);
		return (time.isBeforeNow() ? time.plusDays(1) : time).getMillis();
	}
}

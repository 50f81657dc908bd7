/*
 * Arms two exact wall-clock wake-up alarms that open StartStopServiceActivity with a
 * schedule-start or schedule-stop action, at the daily start and finish times read from
 * TrackerSettings. Each stored time is turned into its next future occurrence, so an alarm fires
 * once and must be re-armed by calling scheduleStart or scheduleStop again. The cancel methods
 * tear down the matching PendingIntent and then re-arm it from the current settings, while
 * cancelAll leaves both alarms off. initSchedule also starts tracking at once when the current
 * moment already lies inside today's window.
 */
package com.elralix.android.tracker.tracking;

import app.tracker.TrackerSettings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elralix.android.tracker.activity.StartStopServiceActivity;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class AlarmScheduler {

    public static void scheduleAll(Context context) {
        scheduleStart(context);
        scheduleStop(context);
    }

    public static void scheduleStart(Context context) {
        // Passing true pushes a time that has already passed today to tomorrow, so the alarm is
        // always set in the future.
        DateTime startTime = toDateTime(new TrackerSettings(context).getStartTime(), true);
        PendingIntent pendingService = getStartIntent(context);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From M on, setExactAndAllowWhileIdle lets the alarm fire in Doze; KitKat through L use
        // setExact because plain set may be deferred and batched there; older releases treat set
        // as exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime.getMillis(), pendingService);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, startTime.getMillis(), pendingService);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, startTime.getMillis(), pendingService);
        }
    }

    public static void scheduleStop(Context context) {
        DateTime finishTime = toDateTime(new TrackerSettings(context).getFinishTime(), true);
        PendingIntent pendingService = getStopIntent(context);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same choice of API by platform level as in scheduleStart, with the stop PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, finishTime.getMillis(), pendingService);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, finishTime.getMillis(), pendingService);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, finishTime.getMillis(), pendingService);
        }
    }

    public static void cancelStart(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = getStartIntent(context);
        manager.cancel(pending);
        // Cancelling the PendingIntent itself, not only the alarm, makes the next getStartIntent
        // call build a fresh one.
        pending.cancel();

        // Re-arms from the current settings, so callers use this to move the start alarm after a
        // settings or clock change.
        scheduleStart(context);
    }

    public static void cancelStop(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = getStopIntent(context);
        manager.cancel(pending);
        pending.cancel();

        scheduleStop(context);
    }

    public static void resetSchedule(Context context) {
        // Both calls re-arm as well as cancel, so afterwards both alarms follow the current
        // settings.
        cancelStart(context);
        cancelStop(context);
    }

    /**
     * Unlike cancelStart and cancelStop, nothing is re-armed here; both alarms stay off until
     * scheduleAll or initSchedule runs.
     */
    public static void cancelAll(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent startPending = getStartIntent(context);
        PendingIntent stopPending = getStopIntent(context);

        manager.cancel(startPending);
        manager.cancel(stopPending);
        startPending.cancel();
        stopPending.cancel();
    }

    public static void initSchedule(Context context) {
        scheduleAll(context);

        if (isScheduledToday(context)) {
            TrackerSettings preferences = new TrackerSettings(context);
            // Passing false keeps both times on today's date; e.g. start 0800 and finish 1700
            // checked at 12:00 start tracking right away.
            DateTime startTime = toDateTime(preferences.getStartTime(), false);
            DateTime finishTime = toDateTime(preferences.getFinishTime(), false);

            if (startTime.isBeforeNow() && finishTime.isAfterNow()) {
                ServiceController.requestPermissionAndStart(context);
            }
        }
    }

    /**
     * An everyday schedule wins; otherwise Joda's ISO day of week, 1 for Monday through 7 for
     * Sunday, selects the per-day flag.
     */
    public static boolean isScheduledToday(Context context) {
        TrackerSettings preferences = new TrackerSettings(context);

        if (preferences.isScheduleEveryday()) return true;

        return preferences.isScheduleDayEnabled(new LocalDate().getDayOfWeek());
    }

    private static PendingIntent getStartIntent(Context context) {
        Intent service = new Intent(context, StartStopServiceActivity.class);
        service.setAction(StartStopServiceActivity.Companion.getScheduleStartAction());
        // Request code 1 (the stop intent uses 2) with this action identifies the PendingIntent,
        // so rebuilding it here yields one that AlarmManager.cancel matches.
        return PendingIntent.getActivity(context, 1, service, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getStopIntent(Context context) {
        Intent service = new Intent(context, StartStopServiceActivity.class);
        service.setAction(StartStopServiceActivity.Companion.getScheduleStopAction());
        return PendingIntent.getActivity(context, 2, service, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Time is encoded as hours * 100 + minutes
    private static DateTime toDateTime(int time, boolean isAddDay) {
        int hours = time / 100;
        int minutes = time % 100;

        // Example: 1730 gives hours 17 and minutes 30, so 17:30:00.000 today in the default zone;
        // with isAddDay set and the clock at 18:00 it becomes 17:30 tomorrow.
        DateTime result = new DateTime().withTime(hours, minutes, 0, 0);

        if (isAddDay && result.isBeforeNow()) {
            return result.plusDays(1);
        } else {
            return result;
        }
    }

}

/*
 * Re-arms the start and stop alarms when the device clock, date or time zone changes, as long as
 * scheduling is enabled in settings; any other action is ignored.
 */
package com.elralix.android.tracker.tracking;

import app.tracker.TrackerSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

public class ScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        switch (intent.getAction()) {
            case Intent.ACTION_TIMEZONE_CHANGED:
                // Joda keeps its own default zone, so it is synced to the new Java default before
                // falling through to the shared re-arm code.
                DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_DATE_CHANGED:
                if (new TrackerSettings(context).isScheduleEnabled()) {
                    // The re-arm runs as a task posted to this thread's looper, after onReceive
                    // has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            AlarmScheduler.cancelStart(context);
                            AlarmScheduler.cancelStop(context);
                        }
                    });
                }
                break;
        }
    }
}

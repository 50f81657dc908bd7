/*
 * Acts as a screen with no UI that turns an intent action into a tracking command and finishes at
 * once. Each schedule action first calls AlarmScheduler to schedule again, then starts or stops
 * tracking only if isScheduledToday reports true. The widget action toggles tracking based on the
 * tracker state, but only when widget control is enabled in settings. Any other action just
 * finishes.
 */
package com.elralix.android.tracker.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import app.tracker.TrackerSettings
import app.tracker.TrackerState
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.tracking.AlarmScheduler
import com.elralix.android.tracker.tracking.ServiceController

class StartStopServiceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action = intent.action

        if (action == scheduleStartAction) {
            AlarmScheduler.scheduleStart(this)
            if (AlarmScheduler.isScheduledToday(this)) {
                startTrackingIfStopped()
            }
        } else if (action == scheduleStopAction) {
            AlarmScheduler.scheduleStop(this)
            if (AlarmScheduler.isScheduledToday(this)) {
                stopTracking()
            }
        } else if (action == widgetClickAction && TrackerSettings(this).isWidgetControl) {
            if (TrackingService.getTrackerState() == TrackerState.DISABLED) {
                ServiceController.requestPermissionAndStart(this)
            } else {
                ServiceController.shutdown(this)
            }
        }

        finish()
    }

    private fun startTrackingIfStopped() {
        // Starting is skipped unless the tracker is DISABLED, so a repeated start alarm does not
        // restart a running tracker.
        if (TrackingService.getTrackerState() == TrackerState.DISABLED) {
            ServiceController.requestPermissionAndStart(this)
        }
    }

    private fun stopTracking() {
        ServiceController.shutdown(this)
    }

    companion object {
        val scheduleStartAction = "SCHEDULE_START_ACTION"
        val scheduleStopAction = "SCHEDULE_STOP_ACTION"
        val widgetClickAction = "WIDGET_CLICK_ACTION"
    }
}

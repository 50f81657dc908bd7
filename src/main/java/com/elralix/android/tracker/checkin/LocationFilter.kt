package com.elralix.android.tracker.checkin

import android.location.Location

// Accepts a fix more accurate than 200 m that is at most ten minutes old.
internal fun isFreshAndAccurate(location: Location?): Boolean {
    val isAccurate = location != null && location.accuracy < 200
    return isAccurate && (System.currentTimeMillis() - location!!.time) <= 600000L
}

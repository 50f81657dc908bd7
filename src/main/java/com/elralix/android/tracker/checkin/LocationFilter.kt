package com.elralix.android.tracker.checkin

import android.location.Location

// Accepts a fix more accurate than 200 m that is at most ten minutes old.
internal fun Location?.isFreshAndAccurate(): Boolean {
    val isAccurate = this != null && this.accuracy < 200
    // this!! cannot throw here, because isAccurate is false for null and && short-circuits.
    return isAccurate && (System.currentTimeMillis() - this!!.time) <= 600000L
}

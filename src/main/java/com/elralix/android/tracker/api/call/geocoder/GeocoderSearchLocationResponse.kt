/*
 * Handles the geocoder reply by broadcasting the returned address locally, together with the
 * GeoLocation from the original request, so that listeners can pair the two.
 */
package com.elralix.android.tracker.api.call.geocoder

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import app.tracker.TrackerClient
import com.elralix.android.tracker.api.ApiResponse
import com.elralix.android.tracker.api.CallInfo
import com.elralix.android.tracker.entity.GeoLocation

data class GeocoderSearchLocationResponse(

        val value: String

) : ApiResponse<GeoLocation> {

    override fun execute(call: CallInfo, sender: TrackerClient, requestData: GeoLocation) {

        val service = sender.service
        // The service is the context for LocalBroadcastManager; with no service running, the
        // result is dropped without any broadcast.
        if (service != null) {
            val broadcaster = LocalBroadcastManager.getInstance(service)
            broadcaster.sendBroadcast(Intent("com.lacak.mobile.LOCATION_GEOCODED").apply {
                // requestData is the location the call was made for, not anything parsed from this
                // reply.
                putExtra(LOCATION, requestData)
                putExtra(ADDRESS, value)
            })
        }
    }
}

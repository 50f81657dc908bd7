/*
 * Request to the geocoder search_location endpoint carrying one location to resolve; the request
 * data it is paired with is read back as a GeoLocation.
 */
package com.elralix.android.tracker.api.call.geocoder

import com.elralix.android.tracker.api.call.ApiCall
import com.elralix.android.tracker.entity.GeoLocation

data class GeocoderSearchLocationCall(

        val location: GeoLocation

) : ApiCall("geocoder/search_location") {

    override fun getRequestDataClass(): Class<*> = GeoLocation::class.java
}

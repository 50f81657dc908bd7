/*
 * Call to the checkin/image/create action carrying the image size and metadata. send rejects
 * request data that is not CheckinLocalFileData.
 */
package com.elralix.android.tracker.api.call.checkin

import com.elralix.android.tracker.api.call.ApiCall
import com.elralix.android.tracker.api.call.task.ImageMetadata
import com.elralix.android.tracker.checkin.CheckinLocalFileData

data class CheckinImageCreateCall(
        val size: Long,
        var metadata: ImageMetadata?
): ApiCall("checkin/image/create") {
    override fun getRequestDataClass(): Class<*> {
        return CheckinLocalFileData::class.java
    }
}

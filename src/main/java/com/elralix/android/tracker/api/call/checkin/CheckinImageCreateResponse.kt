/*
 * Handles the reply to a check-in image create call. It stamps the original file data with an
 * upload id and the returned credentials, then saves it. It then starts the check-in upload using
 * the same id and credentials.
 */
package com.elralix.android.tracker.api.call.checkin

import app.tracker.AppLog
import app.tracker.TrackerClient
import com.fasterxml.jackson.annotation.JsonUnwrapped
import com.elralix.android.tracker.api.ApiResponse
import com.elralix.android.tracker.api.CallInfo
import com.elralix.android.tracker.checkin.CheckinLocalFileData
import com.elralix.android.tracker.checkin.CheckinStorage
import com.elralix.android.tracker.upload.UploadHelper
import com.elralix.android.tracker.upload.entity.UploadCredentials

class CheckinImageCreateResponse : ApiResponse<CheckinLocalFileData> {
    /**
     * Credential fields sit at the top level of the reply rather than in a nested object.
     */
    @JsonUnwrapped
    lateinit var credentials: UploadCredentials

    override fun execute(call: CallInfo, sender: TrackerClient, requestData: CheckinLocalFileData) {
        AppLog.debug("Received $this $requestData")

        val context = sender.service
        // Without a service context, nothing is saved or uploaded.
        if (context != null) {
            val checkinStorage = CheckinStorage(context)

            // The id joins checkin:: with the current milliseconds, so a time of 1000 gives
            // checkin::1000.
            val uploadId = "checkin::${System.currentTimeMillis()}"
            with(requestData) {
                this.uploadId = uploadId
                this.credentials = this@CheckinImageCreateResponse.credentials
                checkinStorage.saveFileData(this)
            }

            with(requestData) {
                UploadHelper.startCheckinUpload(context, fileName, fileUri, uploadId,
                        this@CheckinImageCreateResponse.credentials)
            }
        }
    }

    override fun toString(): String {
        return "CheckinImageCreateResponse(credentials=$credentials)"
    }
}

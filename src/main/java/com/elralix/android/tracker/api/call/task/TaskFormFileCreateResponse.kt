/*
 * Handles the server reply to a form file create call. It starts uploading the local file with the
 * credentials returned by the server. It then stores those credentials, the original file data and
 * the upload id against the task. Nothing happens unless the sender has a running service.
 */
package com.elralix.android.tracker.api.call.task

import app.tracker.AppLog
import app.tracker.TrackerClient
import com.fasterxml.jackson.annotation.JsonUnwrapped
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.api.ApiResponse
import com.elralix.android.tracker.api.CallInfo
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.LocalFileData
import com.elralix.android.tracker.upload.UploadHelper
import com.elralix.android.tracker.upload.entity.UploadCredentials

class TaskFormFileCreateResponse : ApiResponse<LocalFileData> {

    /**
     * JsonUnwrapped makes Jackson fill the credentials from the reply's top-level fields rather
     * than from a nested object; execute must not run before deserialization sets this field.
     */
    @JsonUnwrapped
    lateinit var credentials: UploadCredentials

    override fun execute(call: CallInfo, sender: TrackerClient, requestData: LocalFileData) {
        AppLog.log("Received $this $requestData")
        val service = sender.service
        if (service != null) {
            // The returned upload id is kept so that the stored record can refer to this upload.
            val uploadId = UploadHelper.startFormUpload(
                    service, requestData.taskId, requestData.fileName, requestData.fileUri, credentials)
            val extendedCredentials = ExtendedUploadCredentials(credentials, requestData, uploadId)
            // A failure to save is only logged, and the upload already started keeps running.
            try {
                TrackerApplication.getTaskDao().addUpload(requestData.taskId, extendedCredentials)
            } catch (e: Exception) {
                AppLog.logError(e)
            }
        }
    }

    override fun toString(): String {
        return "TaskFormFileCreateResponse(credentials=$credentials)"
    }
}

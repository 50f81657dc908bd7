/*
 * Receives upload service broadcasts and maps each upload's outcome onto stored state, using the
 * upload id prefix to choose between task form storage and check-in storage. Cancel actions from
 * upload notifications are intercepted first: the upload is stopped and its stored record removed,
 * without reaching the base receiver. Completion, cancellation and errors then update the stored
 * UploadState, while progress is only logged.
 */
package com.elralix.android.tracker.upload

import android.content.Context
import android.content.Intent
import android.util.Log
import app.tracker.AppLog
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.checkin.CheckinStorage
import com.elralix.android.tracker.upload.entity.UploadState
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.UploadServiceBroadcastReceiver

class FileUploadBroadcastReceiver : UploadServiceBroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && (intent.action == "com.lacak.mobile.FORM_FILE_UPLOAD_CANCELED"
                        || intent.action == "com.lacak.mobile.CHECKIN_FILE_UPLOAD_CANCELED")) {
            val uploadId = intent.getStringExtra("EXTRAS_UPLOAD_ID")
            // Check-in cancel intents carry no task id, so the default 0 sends them to the
            // check-in branch below.
            val taskId = intent.getIntExtra("EXTRAS_TASK_ID", 0)
            cancelUpload(uploadId!!)
            if (taskId > 0) {
                TrackerApplication.getTaskDao().removeUpload(taskId, uploadId, null)
            } else if (context != null) {
                CheckinStorage(context).saveFileData(null)
            }
            return
        }
        // All other actions go to the base receiver, which dispatches them to the callbacks below.
        super.onReceive(context, intent)
    }

    override fun onCompleted(context: Context, uploadInfo: UploadInfo,
                                    serverResponse: ServerResponse) {
        AppLog.debug(">>>Completed upload ${uploadInfo.uploadId} ${uploadInfo.numberOfRetries} $serverResponse")
        updateUploadState(uploadInfo.uploadId, UploadState.SUCCESS, context)
    }

    override fun onCancelled(context: Context, uploadInfo: UploadInfo) {
        AppLog.debug(">>>Cancelled upload ${uploadInfo.uploadId} ${uploadInfo.numberOfRetries}")
        updateUploadState(uploadInfo.uploadId, UploadState.FAILURE, context)
    }

    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
        AppLog.debug(">>>Progress upload ${uploadInfo.uploadId} ${uploadInfo.numberOfRetries}")
    }

    override fun onError(context: Context, uploadInfo: UploadInfo,
                                serverResponse: ServerResponse?, e: Exception?) {
        AppLog.error(""">>>Error on upload ${uploadInfo.uploadId}, retries: ${uploadInfo.numberOfRetries},
            error_code: ${serverResponse?.httpCode}, server_response: ${serverResponse?.bodyAsString},
            exception: ${e?.let { it.printStackTrace() }}""".trimMargin())
        // 4xx responses are final failures, everything else may be retried
        val state = if (serverResponse?.httpCode?.div(100) == 4) UploadState.FAILURE else UploadState.ERROR
        // A 404 response gives FAILURE, while a 503 or a missing response gives ERROR.
        updateUploadState(uploadInfo.uploadId, state, context)
    }

    private fun updateUploadState(uploadId: String, state: UploadState, context: Context) {
        // Form upload ids have the form "form:<taskId>:<fileId>"
        if (uploadId.startsWith("form:")) {
            // With id "form:17:abc" the split yields "form", "17" and "abc", so task 17 is
            // updated; the limit keeps any further colons in the last part.
            TrackerApplication.getTaskDao().updateUploadState(java.lang.Integer.parseInt(uploadId.split(':', limit = 3)[1]), uploadId, state)
        } else if (uploadId.startsWith("checkin:")) {
            val storage = CheckinStorage(context)
            val data = storage.loadFileData() ?: return
            // Only one check-in file record is stored, so an event for a different upload id is
            // ignored.
            if (data.uploadId != uploadId) return
            data.state = state
            storage.saveFileData(data)
        }
    }

    private fun cancelUpload(uploadId: String) {
        Log.d("CANCEL_UPLOAD", "User requested cancellation of upload with ID: $uploadId")
        UploadService.stopUpload(uploadId)
    }
}

/*
 * Holds one check-in photo's file name, size and URI, plus mutable preview, upload state,
 * credentials and upload id, kept as JSON by CheckinStorage.
 */
package com.elralix.android.tracker.checkin

import android.support.annotation.Keep
import com.elralix.android.tracker.upload.entity.UploadCredentials
import com.elralix.android.tracker.upload.entity.UploadState

@Keep
data class CheckinLocalFileData(
        @Keep
        val fileName: String,
        @Keep
        val size: Long,
        @Keep
        val fileUri: String,
        @Keep
        var previewUri: String?,
        @Keep
        var state: UploadState,
        @Keep
        var credentials: UploadCredentials? = null,
        @Keep
        var uploadId: String? = null
)

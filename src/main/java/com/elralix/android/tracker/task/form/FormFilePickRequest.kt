/*
 * Turns an image or file picked through the multipicker library into a pending upload for one file
 * field of a task. Its extension list and size bounds are read from the field once, at
 * construction, so assigning a new field later leaves the limits unchanged. Both pick callbacks
 * queue a TaskFormFileCreateCall on the service's pendingRequests together with a LocalFileData
 * for the local file.
 */
package com.elralix.android.tracker.task.form

import android.support.annotation.Keep
import com.kbeanie.multipicker.api.entity.ChosenFile
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.api.call.task.ImageMetadata
import com.elralix.android.tracker.api.call.task.TaskFormFileCreateCall
import com.elralix.android.tracker.task.entity.file.LocalFileData
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.elralix.android.tracker.upload.FilePickRequest

@Keep
class FormFilePickRequest(
        @Keep var field: AbstractFileField<*>,
        @Keep var taskId: Int,
        keepName: Boolean = true
) : FilePickRequest(keepName) {

    // Limits are taken from the field once, when the request is created
    private val allowedFileExtensions: List<String> = field.allowedFileExtensions
    private val maxAllowedFileSize: Int = field.maxAllowedFileSize
    private val minAllowedFileSize: Int = field.minAllowedFileSize

    override fun getAllowedFileExtensions() = allowedFileExtensions

    override fun getMaxAllowedFileSize() = maxAllowedFileSize

    override fun getMinAllowedFileSize() = minAllowedFileSize

    /**
     * Images use the caller-supplied fileName rather than a name from the ChosenImage, send their
     * orientation as metadata and keep the thumbnail path.
     */
    override fun onImageChosen(service: TrackingService, fileName: String, image: ChosenImage) {
        service.pendingRequests.send(
                TaskFormFileCreateCall(
                        taskId,
                        field.id,
                        fileName,
                        size = image.size,
                        metadata = ImageMetadata(image.orientation)
                ),
                LocalFileData(taskId, field.id, fileName, image.size, image.originalPath, field.allowedFileType, image.thumbnailPath))
    }

    /**
     * Plain files are named by their displayName and carry no metadata and no thumbnail path.
     */
    override fun onFileChosen(service: TrackingService, file: ChosenFile) {
        service.pendingRequests.send(
                TaskFormFileCreateCall(
                        taskId,
                        field.id,
                        file.displayName,
                        size = file.size,
                        metadata = null
                ),
                LocalFileData(taskId, field.id, file.displayName, file.size, file.originalPath, field.allowedFileType, null))
    }
}

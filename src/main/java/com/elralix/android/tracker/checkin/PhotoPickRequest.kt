/*
 * Sets the size and extension limits for a check-in photo pick. When an image is chosen, it queues
 * a create call on the service's pending requests, paired with local file data in the CREATED
 * state. Choosing a non-image file throws, so check-ins carry only photos.
 */
package com.elralix.android.tracker.checkin

import com.kbeanie.multipicker.api.entity.ChosenFile
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.api.call.checkin.CheckinImageCreateCall
import com.elralix.android.tracker.api.call.task.ImageMetadata
import com.elralix.android.tracker.task.entity.form.photo.ALLOWED_PHOTO_EXTENSIONS
import com.elralix.android.tracker.upload.FilePickRequest
import com.elralix.android.tracker.upload.entity.UploadState

class PhotoPickRequest : FilePickRequest(false) {

    // 16 MB
    override fun getMaxAllowedFileSize() = 16 * 1024 * 1024

    /**
     * A minimum of 1 rather than 0 sets the lower size bound above zero.
     */
    override fun getMinAllowedFileSize() = 1

    override fun getAllowedFileExtensions(): List<String> = ALLOWED_PHOTO_EXTENSIONS

    override fun onFileChosen(service: TrackingService, file: ChosenFile) {
        throw UnsupportedOperationException("Checkin can only contain photos")
    }

    override fun onImageChosen(service: TrackingService, fileName: String, image: ChosenImage) {
        // The call sends the image size and orientation, while the local data keeps the name, size
        // and paths.
        service.pendingRequests.send(
                CheckinImageCreateCall(
                        image.size,
                        ImageMetadata(image.orientation)
                ),
                CheckinLocalFileData(
                        fileName,
                        image.size,
                        image.originalPath,
                        image.thumbnailPath ?: image.originalPath,
                        UploadState.CREATED)
        )
    }
}

/*
 * Defines a form field that takes image uploads and collects their file ids in a PhotoValue.
 * addUpload reuses the given value or creates one, and returns it unchanged if it already holds
 * the upload's file id. Once maxAllowedFiles ids are stored, it removes the oldest id before
 * adding the new one.
 */
package com.elralix.android.tracker.task.entity.form.photo

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.form.FieldType
import com.elralix.android.tracker.task.entity.form.file.AbstractMultiFileField
import com.elralix.android.tracker.upload.entity.FileType

class PhotoField(
) : AbstractMultiFileField<PhotoValue>() {

    var allowGalleryUpload: Boolean? = true

    override fun getType() = FieldType.photo

    override val allowedFileType: FileType
        get() = FileType.image

    override val allowedFileExtensions: List<String>
        get() = ALLOWED_PHOTO_EXTENSIONS

    override fun addUpload(oldValue: PhotoValue?, upload: ExtendedUploadCredentials): PhotoValue {
        val result = oldValue ?: PhotoValue()

        if (result.fileIds.contains(upload.fileId))
            return result

        // once the limit is reached, drop the oldest photo
        if (result.fileIds.size >= maxAllowedFiles)
            result.fileIds.removeAt(0)

        // Example: with maxAllowedFiles of 3 and ids [1, 2, 3], an upload with id 4 gives [2, 3,
        // 4].
        result.fileIds.add(upload.fileId)
        return result
    }

    override fun toString(): String {
        return "PhotoField() ${super.toString()}"
    }

}

/**
 * These lower-case extensions are what allowedFileExtensions reports for every photo field.
 */
val ALLOWED_PHOTO_EXTENSIONS = listOf("png", "jpg", "jpeg", "gif")

/*
 * A general file field with size bounds and extensions taken from its own properties. validateRest
 * checks file-name extensions, and addUpload appends an upload's id, evicting the oldest id when
 * the field is full.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.form.FieldType
import com.elralix.android.tracker.upload.entity.FileInfo
import com.elralix.android.tracker.upload.entity.FileType

class FileField : AbstractMultiFileField<FileValue>() {
    override fun toString(): String {
        return "FileField(maxFileSize=$maxFileSize, minFileSize=$minFileSize, allowedExtensions=$allowedExtensions) ${super.toString()}"
    }

    override val allowedFileType get() = FileType.file
    override fun getType() = FieldType.file

    /**
     * With both defaults at 1, only 1-byte files pass the size check until these are set.
     */
    var maxFileSize: Int = 1
    var minFileSize: Int = 1
    var allowedExtensions: List<String>? = null

    override val maxAllowedFileSize: Int get() {
        return maxFileSize
    }

    override val minAllowedFileSize: Int get() {
        return minFileSize
    }

    override fun validateRest(value: FileValue, submittedFiles: Collection<FileInfo>): Boolean {
        if (allowedExtensions.isNullOrEmpty()) {
            return true
        }
        // A file without a name fails the whole check through a non-local return. Matching ignores
        // case, so "Photo.JPG" passes for extension "jpg".
        return submittedFiles.mapTo(mutableListOf()) { it.name?.lowercase() ?: return false }
            .all { fileName -> allowedExtensions!!.any { fileName.endsWith(".${it.lowercase()}") } }
    }

    override fun addUpload(oldValue: FileValue?, upload: ExtendedUploadCredentials): FileValue {
        val value = oldValue ?: FileValue()
        // Adding the same upload twice returns the value unchanged.
        if (value.fileIds.contains(upload.fileId)) {
            return value
        }
        // Example: with maxFiles 6 and six ids present, the first id is removed and the new one
        // appended, keeping the count at 6.
        if (value.fileIds.size >= maxAllowedFiles) {
            value.fileIds.removeAt(0)
        }
        value.fileIds.add(upload.fileId)
        return value
    }


    /**
     * A null configuration is reported as an empty list.
     */
    override val allowedFileExtensions: List<String> get() {
        return allowedExtensions ?: emptyList()
    }
}

/*
 * Shared validation for file-carrying fields. isValid first checks the file count against required
 * and maxAllowedFiles. It then requires every referenced id to be either an uploaded file entry or
 * a successful upload without an entry. Next it checks the type and size of the matching file
 * entries, and finally defers to validateRest. Subclasses supply the type, the count limit, and
 * addUpload, which folds a new upload into a value.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.fasterxml.jackson.annotation.JsonIgnore
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.form.FormField
import com.elralix.android.tracker.upload.entity.BasicFileInfo
import com.elralix.android.tracker.upload.entity.FileInfo
import com.elralix.android.tracker.upload.entity.FileState
import com.elralix.android.tracker.upload.entity.FileType
import com.elralix.android.tracker.upload.entity.UploadState

/**
 * Default count cap used by multi-file fields.
 */
val MAX_FILES_PER_FIELD = 6
/**
 * Equals 16,777,216 bytes.
 */
const val MAX_FILE_SIZE = 1024 * 1024 * 16


abstract class AbstractFileField<T : AbstractFileValue> : FormField<T>() {
    final override fun isValid(value: T, fieldFiles: List<FileInfo>, uploads: List<ExtendedUploadCredentials>): Boolean {
        val fileIds = value.fileIdValues
        // An empty list on a non-required field passes this check. A single-file field given two
        // ids fails it.
        if ((required && fileIds.isEmpty()) || fileIds.size > maxAllowedFiles) {
            return false
        }
        val existing = fieldFiles.filter { f -> f.state == FileState.uploaded }
        // successful uploads that have no matching file entry yet
        val toBeUploaded = uploads.filter { u -> fieldFiles.none { it.id == u.fileId } && u.state == UploadState.SUCCESS }
        val submittedFiles: List<BasicFileInfo> = existing + toBeUploaded
        val submittedFileIds = submittedFiles.map { it.id }

        // Example: fileIds [5, 7] with submitted [5] leaves [7] missing, so the result is false.
        val missingFiles = fileIds - submittedFileIds
        if (missingFiles.isNotEmpty()) {
            return false
        }

        // The type and size checks see only fieldFiles entries, so ids known only through uploads
        // skip them.
        val fileList = fieldFiles.filter { fileIds.contains(it.id) }
        if (fileList.any { it.type != allowedFileType }) {
            return false
        }

        // Both bounds are inclusive, so a size equal to the minimum or maximum passes.
        if (fileList.any { it.size < minAllowedFileSize || it.size > maxAllowedFileSize }) {
            return false
        }

        if (!validateRest(value, fileList)) {
            return false
        }
        return true
    }

    abstract fun addUpload(oldValue: T?, upload: ExtendedUploadCredentials): T

    /**
     * Runs last and receives the same fileList that was type- and size-checked.
     */
    protected open fun validateRest(value: T, submittedFiles: Collection<FileInfo>): Boolean = true

    @get:JsonIgnore
    open val maxAllowedFileSize: Int get() = MAX_FILE_SIZE

    @get:JsonIgnore
    open val minAllowedFileSize: Int get() = 1

    @get:JsonIgnore
    abstract val allowedFileType: FileType

    @get:JsonIgnore
    abstract val maxAllowedFiles: Int

    @get:JsonIgnore
    open val allowedFileExtensions: List<String> get() = emptyList()
}

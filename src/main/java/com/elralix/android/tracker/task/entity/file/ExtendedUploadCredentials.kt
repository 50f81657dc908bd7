/*
 * Upload credentials extended with the local file, an upload id and an upload state. Its file-info
 * getters come from localFileData and the inherited fileId. They are JsonIgnore, so Jackson writes
 * only the backing fields. The no-argument constructor leaves the lateinit fields unset until they
 * are assigned.
 */
package com.elralix.android.tracker.task.entity.file

import com.fasterxml.jackson.annotation.JsonIgnore
import com.elralix.android.tracker.upload.entity.BasicFileInfo
import com.elralix.android.tracker.upload.entity.FileInfo
import com.elralix.android.tracker.upload.entity.FileType
import com.elralix.android.tracker.upload.entity.UploadCredentials
import com.elralix.android.tracker.upload.entity.UploadState

class ExtendedUploadCredentials : UploadCredentials, BasicFileInfo {
    @get:JsonIgnore
    override val id: Long
        get() = fileId
    @get:JsonIgnore
    override val name: String
        get() = localFileData.fileName
    @get:JsonIgnore
    override val type: FileType?
        get() = localFileData.type
    @get:JsonIgnore
    override val size: Long
        get() = localFileData.size
    lateinit var localFileData: LocalFileData
    lateinit var uploadId: String
    /**
     * Every new instance starts as CREATED.
     */
    var state = UploadState.CREATED

    constructor() : super()

    constructor(other: UploadCredentials, localFileData: LocalFileData, uploadId: String) : super(other) {
        this.localFileData = localFileData
        this.uploadId = uploadId
    }

    /**
     * True when any listed file has this fileId; false for an empty list.
     */
    fun hasCorrespondingFile(files: List<FileInfo>): Boolean {
        return files.any { it.id == fileId }
    }

    /**
     * Reads the lateinit fields, so it throws if they were never set.
     */
    override fun toString(): String {
        return "ExtendedUploadCredentials(localFileData=$localFileData, uploadId='$uploadId', state=$state)${super.toString()}"
    }
}

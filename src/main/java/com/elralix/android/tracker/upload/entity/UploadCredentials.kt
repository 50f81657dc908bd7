/*
 * Mutable holder of upload target data: URL, expiry, file field name and extra form fields.
 */
package com.elralix.android.tracker.upload.entity

import org.joda.time.DateTime

open class UploadCredentials() {
    var fileId: Long = 0
    lateinit var url: String
    lateinit var expires: DateTime
    lateinit var fileFieldName: String
    lateinit var fields: Map<String, String>

    /**
     * Each lateinit property of other must already be set, or reading it throws.
     */
    constructor(other: UploadCredentials) : this() {
        fileId = other.fileId
        url = other.url
        expires = other.expires
        fileFieldName = other.fileFieldName
        fields = other.fields
    }

    override fun toString() =
            "UploadCredentials(fileId=$fileId, url=$url, expires=$expires, fileFieldName=$fileFieldName, fields=$fields)"
}

/*
 * Request to create a file for a task form field, with its name, size and optional image metadata;
 * the request data paired with it is read as LocalFileData.
 */
package com.elralix.android.tracker.api.call.task

import com.elralix.android.tracker.api.call.ApiCall
import com.elralix.android.tracker.task.entity.file.LocalFileData

data class TaskFormFileCreateCall(

        val taskId: Int,

        val fieldId: String,

        val filename: String,

        val forceHttps: Boolean = false,

        val size: Long,

        var metadata: ImageMetadata?

) : ApiCall("task/form/file/create") {

    override fun getRequestDataClass(): Class<*> = LocalFileData::class.java

}

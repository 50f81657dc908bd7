package com.elralix.android.tracker.task.entity.file

import com.elralix.android.tracker.upload.entity.FileType

/**
 * Mutable record of a device file for one task field; a data class, so equality and toString cover
 * all seven properties.
 */
data class LocalFileData(var taskId: Int,
                         var fieldId: String,
                         var fileName: String,
                         var size: Long,
                         var fileUri: String,
                         var type: FileType?,
                         var previewUri: String?)

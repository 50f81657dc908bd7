package com.elralix.android.tracker.upload.entity

// A file the server holds for a form field (API: snake_case; kept in the tasks table as filesJson)
data class FileInfo(
        override val id: Long,
        override val name: String,
        override val size: Long,
        override val type: FileType,
        val state: FileState?,
        val bindings: FileBindings,
        val downloadUrl: String? = null,
        val mimeType: String? = null,
        val previews: List<FilePreview>? = null
) : BasicFileInfo {

    data class FileBindings(val formField: FormFieldBinding)

    data class FormFieldBinding(val fieldId: String)

    data class FilePreview(val downloadUrl: String)
}

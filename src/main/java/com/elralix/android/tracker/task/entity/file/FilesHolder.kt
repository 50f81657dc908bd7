/*
 * Holds a list of file infos and picks the ones bound to a form field, optionally narrowed to
 * given ids.
 */
package com.elralix.android.tracker.task.entity.file

import com.elralix.android.tracker.upload.entity.FileInfo

class FilesHolder() {
    var files: List<FileInfo> = ArrayList()

    constructor(files: List<FileInfo>) : this() {
        this.files = files
    }

    fun forField(fieldId: String): List<FileInfo> {
        // Files with no bindings or no form field never match, because the null-safe chain yields
        // null.
        return files.filter { it.bindings?.formField?.fieldId == fieldId }
    }

    fun forFieldByIds(fieldId: String, ids: List<Long>): List<FileInfo> {
        return forField(fieldId).filter { ids.contains(it.id) }
    }

    override fun toString(): String {
        return "FilesHolder{" +
                "files=" + files +
                '}'
    }
}

/*
 * Holds at most one id, and fileIdValues wraps it as a zero- or one-element list.
 */
package com.elralix.android.tracker.task.entity.form.file

abstract class AbstractSingleFileValue : AbstractFileValue() {
    var fileId: Long? = null
    override val fileIdValues get() =  if (fileId != null) listOf(fileId!!) else emptyList()

    override fun tryRemoveValue(fileId: Long) {
        // Clears only when the given id matches the current one.
        if (this.fileId == fileId) {
            this.fileId = null
        }
    }

    override fun tryMerge(newValue: AbstractFileValue) {
        // An empty incoming value leaves the current id in place instead of clearing it.
        if (newValue.fileIdValues.isEmpty()) {
            return
        }
        // The incoming first id replaces the current one, and any further ids are dropped.
        fileId = newValue.fileIdValues.get(0)
    }

    override fun toString(): String {
        return "AbstractSingleFileValue(fileId=$fileId)"
    }


}

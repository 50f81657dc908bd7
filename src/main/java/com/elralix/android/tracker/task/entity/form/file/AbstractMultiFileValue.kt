/*
 * Keeps ids in a mutable list that fileIdValues returns directly, so readers see later changes.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.fasterxml.jackson.annotation.JsonIgnore

abstract class AbstractMultiFileValue : AbstractFileValue() {
    var fileIds: MutableList<Long> = ArrayList()
    @get:JsonIgnore
    override val fileIdValues: List<Long> get() {
       return fileIds
    }

    override fun tryRemoveValue(fileId: Long) {
        // Removes only the first occurrence and does nothing when the id is absent.
        fileIds.remove(fileId)
    }

    override fun tryMerge(newValue: AbstractFileValue) {
        // Appends unseen ids while keeping their order: [1, 2] merged with [2, 3] gives [1, 2, 3].
        fileIds.addAll(newValue.fileIdValues.filter { !fileIds.contains(it)  } )
    }

    override fun toString(): String {
        return "AbstractMultiFileValue(fileIds=$fileIds)"
    }


}

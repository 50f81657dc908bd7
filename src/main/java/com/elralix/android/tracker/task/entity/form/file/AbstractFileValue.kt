/*
 * Base for file field values. It exposes the referenced ids for validation and lets callers merge
 * another value's ids or remove one id in place.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.fasterxml.jackson.annotation.JsonIgnore
import com.elralix.android.tracker.task.entity.form.FieldValue

abstract class AbstractFileValue : FieldValue {
    @get:JsonIgnore
    abstract val fileIdValues: List<Long>
    abstract fun tryMerge(newValue: AbstractFileValue)
    abstract fun tryRemoveValue(fileId: Long)
}

/*
 * Multi-file fields take their count limit from the mutable maxFiles, which defaults to
 * MAX_FILES_PER_FIELD (6).
 */
package com.elralix.android.tracker.task.entity.form.file

import com.fasterxml.jackson.annotation.JsonIgnore

abstract class AbstractMultiFileField<T : AbstractMultiFileValue> : AbstractFileField<T>() {
    var maxFiles: Int? = MAX_FILES_PER_FIELD

    @get:JsonIgnore
    override val maxAllowedFiles: Int get() {
        // Throws NullPointerException if maxFiles has been set to null.
        return maxFiles!!
    }
}

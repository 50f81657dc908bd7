/*
 * Caps the count at one, so isValid rejects values carrying two or more ids.
 */
package com.elralix.android.tracker.task.entity.form.file

abstract class AbstractSingleFileField<T : AbstractSingleFileValue> : AbstractFileField<T>() {
    override val maxAllowedFiles: Int get() {
        return 1
    }
}

package com.elralix.android.tracker.task.entity.form.file

abstract class AbstractSingleFileField<T : AbstractSingleFileValue> : AbstractFileField<T>() {
    override fun getMaxAllowedFiles(): Int {
        return 1
    }
}

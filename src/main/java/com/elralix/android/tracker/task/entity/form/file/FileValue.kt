/*
 * The concrete multi-file value, typed FieldType.file to match FileField.getType so
 * Form.checkValues accepts it for file fields.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.elralix.android.tracker.task.entity.form.FieldType

class FileValue : AbstractMultiFileValue() {
    override fun getType(): FieldType = FieldType.file

    override fun toString(): String {
        return "FileValue() ${super.toString()}"
    }

}

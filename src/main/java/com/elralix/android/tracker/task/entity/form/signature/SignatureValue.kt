/*
 * Holds the single file id that SignatureField.addUpload sets and reports the signature field
 * type, relying on AbstractSingleFileValue for the rest.
 */
package com.elralix.android.tracker.task.entity.form.signature

import com.elralix.android.tracker.task.entity.form.FieldType
import com.elralix.android.tracker.task.entity.form.file.AbstractSingleFileValue

class SignatureValue(
) : AbstractSingleFileValue() {

    override fun getType() = FieldType.signature

    override fun toString(): String {
        return "SignatureValue() ${super.toString()}"
    }

}

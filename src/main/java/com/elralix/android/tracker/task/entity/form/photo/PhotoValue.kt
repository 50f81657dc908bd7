/*
 * Holds the file ids that PhotoField.addUpload collects, reports the photo field type and leaves
 * everything else to AbstractMultiFileValue.
 */
package com.elralix.android.tracker.task.entity.form.photo

import com.elralix.android.tracker.task.entity.form.FieldType
import com.elralix.android.tracker.task.entity.form.file.AbstractMultiFileValue

class PhotoValue(

) : AbstractMultiFileValue() {

    override fun getType() = FieldType.photo

    override fun toString(): String {
        return "PhotoValue() ${super.toString()}"
    }

}

/*
 * Holds a form's field definitions and submitted values. checkValues walks the fields in list
 * order and matches each one to the supplied value map by id. It reports the first field whose
 * value is required but absent, has the wrong type, or is rejected by the field's own isValid.
 * Each field is checked only against the files and uploads bound to it. The private generic helper
 * lets a star-projected field receive its typed value.
 */
package com.elralix.android.tracker.task.entity.form

import com.elralix.android.commons.entity.AbstractIdentifiable
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.elralix.android.tracker.upload.entity.FileInfo
import org.joda.time.DateTime

class Form : AbstractIdentifiable() {
    override fun toString(): String {
        return "Form(label='$label', description='$description', fields=$fields, created=$created, submitInZone=$submitInZone, taskId=$taskId, submitted=$submitted, values=$values) ${super.toString()}"
    }

    /**
     * The lateinit properties throw if read before assignment, and findField, checkValues and
     * containsFileFields all read fields.
     */
    lateinit var label: String
    lateinit var description: String
    lateinit var fields: List<FormField<*>>
    var created: DateTime? = null
    var submitInZone: Boolean? = null
    var taskId: Int? = null
    var submitted: DateTime? = null
    var values: Map<String, FieldValue>? = null

    /**
     * When ids repeat, the first matching field wins; null means no field has that id.
     */
    fun findField(key: String): FormField<*>? = fields.firstOrNull { it.id == key }

    /**
     * Returns the id of the first failing field, or null when all pass. Map entries with no
     * matching field are ignored. For example, a required field "a" with no entry returns "a"
     * before any later field is checked.
     */
    fun checkValues(valueMap: Map<String, FieldValue>, uploads: List<ExtendedUploadCredentials>, files: List<FileInfo>): String? {
        fields.forEach {
            val value = valueMap[it.id]
            if (value != null) {
                // This type comparison is what keeps the unchecked cast in isValid in line with
                // the field's value class.
                if (it.getType() != value.getType()) return it.id
                // Files are matched on formField.fieldId and uploads on localFileData.fieldId, so
                // each field validates only its own attachments.
                val fieldFiles = files.filter { f -> f.bindings.formField.fieldId == it.id }
                val uploadCredentials = uploads.filter { u -> u.localFileData.fieldId == it.id }
                if (!isValid(it, value, fieldFiles, uploadCredentials)) {
                    return it.id
                }
            } else if (it.required) {
                return it.id
            }
        }
        return null
    }

    fun containsFileFields():Boolean {
        return fields.any { it is AbstractFileField<*> }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <V : FieldValue> isValid(field: FormField<V>, value: FieldValue, files: List<FileInfo>, uploads: List<ExtendedUploadCredentials>): Boolean {
        return field.isValid(value as V, files, uploads)
    }
}

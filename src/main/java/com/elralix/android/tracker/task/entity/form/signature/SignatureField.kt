/*
 * Defines a single-file image field for signatures. addUpload creates a SignatureValue when none
 * is given, otherwise reuses the given one, and overwrites its file id. Each new upload therefore
 * replaces the previous signature instead of being added next to it.
 */
package com.elralix.android.tracker.task.entity.form.signature

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.form.FieldType
import com.elralix.android.tracker.task.entity.form.file.AbstractSingleFileField
import com.elralix.android.tracker.upload.entity.FileType

class SignatureField(
) : AbstractSingleFileField<SignatureValue>() {

    override fun getType() = FieldType.signature

    override val allowedFileType: FileType
        get() = FileType.image

    override fun addUpload(oldValue: SignatureValue?, upload: ExtendedUploadCredentials): SignatureValue {
        val result = oldValue ?: SignatureValue()
        result.fileId = upload.fileId
        return result
    }

    override fun toString(): String {
        return "SignatureField() ${super.toString()}"
    }
}

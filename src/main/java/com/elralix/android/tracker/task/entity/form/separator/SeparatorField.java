/*
 * Describes a separator entry in a form. It has no typed value of its own, and its validation
 * accepts anything, so a separator never blocks form validation.
 */
package com.elralix.android.tracker.task.entity.form.separator;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.upload.entity.FileInfo;

import java.util.List;

public class SeparatorField extends FormField<FieldValue> {

  @Override
  public FieldType getType() {
    return FieldType.separator;
  }

  @Override
  public boolean isValid(FieldValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
    // The value, files and credentials are all ignored; true comes back even for a null value.
    return true;
  }
}

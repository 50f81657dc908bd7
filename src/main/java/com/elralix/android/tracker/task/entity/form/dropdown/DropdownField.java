/*
 * Describes a single-choice dropdown field and accepts a DropdownValue whose index is either null,
 * only when not required, or below the option count.
 */
package com.elralix.android.tracker.task.entity.form.dropdown;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.OptionItem;
import com.elralix.android.tracker.upload.entity.FileInfo;

import java.util.List;

public class DropdownField extends FormField<DropdownValue> {

  /**
   * Options shown in the dropdown; valueIndex points into this list.
   */
  public List<OptionItem> options;

  @Override
  public FieldType getType() {
    return FieldType.dropdown;
  }

  @Override
  public boolean isValid(DropdownValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
    if (required) {
      if (value.valueIndex == null) {
        return false;
      }
    }
    // Example with three options: index 2 passes and index 3 fails. A null index reaches this line
    // only when the field is optional, and it passes.
    return value.valueIndex == null || value.valueIndex < options.size();
  }

  @Override
  public String toString() {
    return "DropdownField{" +
        "options=" + options +
        "} " + super.toString();
  }
}

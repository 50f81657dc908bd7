/*
 * Describes a checkbox-group form field whose options come from group, and validates a
 * CheckBoxValue by counting its checked boxes against minChecked and maxChecked.
 */
package com.elralix.android.tracker.task.entity.form.checkbox;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.OptionItem;
import com.elralix.android.tracker.upload.entity.FileInfo;

import java.util.List;

public class CheckBoxField extends FormField<CheckBoxValue> {

  /**
   * Bounds on how many boxes may be checked; the defaults allow at most one.
   */
  public int minChecked = 0;
  public int maxChecked = 1;
  public List<OptionItem> group;

  @Override
  public FieldType getType() {
    return FieldType.checkbox_group;
  }

  @Override
  public boolean isValid(CheckBoxValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
    int checked = value.getCheckedCount();
    if (required) {
      if (checked < minChecked && minChecked > 0) {
        return false;
      }
    }
    // Example with minChecked 2 and maxChecked 3, not required: 0 checked passes through the
    // second clause, 1 fails, 2 or 3 pass, and 4 fails. When required, 0 checked passes only if
    // minChecked is 0.
    return (checked >= minChecked && checked <= maxChecked) || (checked == 0 && !required);
  }

  @Override
  public String toString() {
    return "CheckBoxField{" +
        "minChecked=" + minChecked +
        ", maxChecked=" + maxChecked +
        "} " + super.toString();
  }
}

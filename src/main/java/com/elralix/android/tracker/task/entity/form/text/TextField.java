/*
 * Describes a free-text field and validates a TextValue's length against minLength and maxLength.
 * LENGTH_LIMIT is the ceiling when no maximum is configured.
 */
package com.elralix.android.tracker.task.entity.form.text;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.upload.entity.FileInfo;

import java.util.List;

public class TextField extends FormField<TextValue> {

  public static final int LENGTH_LIMIT = 65535;
  public int minLength = 0;
  public Integer maxLength;

  @Override
  public FieldType getType() {
    return FieldType.text;
  }

  @Override
  public boolean isValid(TextValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
    if (required) {
      // Trimming means text of only spaces counts as empty for a required field, but the length
      // check below uses the untrimmed string.
      if (value.value.trim().isEmpty()) {
        return false;
      }
    }

    int length = value.value.length();

    // Example with minLength 2 and maxLength null: "ab" passes, "a" fails, and anything up to
    // 65535 characters passes.
    int max = maxLength == null ? LENGTH_LIMIT : maxLength;
    return length >= minLength && length <= max;
  }

  @Override
  public String toString() {
    return "TextField{" +
        "minLength=" + minLength +
        ", maxLength=" + maxLength +
        "} " + super.toString();
  }
}

/*
 * Describes a date form field and checks a DateValue's LocalDate against the required, disablePast
 * and disableFuture flags. Each call compares against today's date in the default time zone.
 */
package com.elralix.android.tracker.task.entity.form.date;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.upload.entity.FileInfo;

import java.util.List;

import org.joda.time.LocalDate;

public class DateField extends FormField<DateValue> {

  /**
   * When set, dates before today are rejected while today itself stays valid; disableFuture does
   * the same for dates after today.
   */
  public boolean disablePast;
  public boolean disableFuture;

  @Override
  public FieldType getType() {
    return FieldType.date;
  }

  @Override
  public boolean isValid(DateValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
    if (required) {
      if (value.value == null) {
        return false;
      }
    }
    if (disablePast) {
      // The null check lets an unset date through when the field is optional.
      if (value.value != null && value.value.isBefore(LocalDate.now())) {
        return false;
      }
    }
    if (disableFuture) {
      if (value.value != null && value.value.isAfter(LocalDate.now())) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    return "DateField{" +
        "disableFuture=" + disableFuture +
        ", disablePast=" + disablePast +
        "} " + super.toString();
  }
}

/*
 * A date answer for a form field. It reports FieldType.date so that code holding a plain
 * FieldValue can tell its kind.
 */
package com.elralix.android.tracker.task.entity.form.date;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

import org.joda.time.LocalDate;

public class DateValue implements FieldValue {

  /**
   * A LocalDate carries only the day, with no time or zone.
   */
  public LocalDate value;

  @Override
  public FieldType getType() {
    return FieldType.date;
  }

  @Override
  public String toString() {
    return "DateValue{" +
        "value=" + value +
        '}';
  }
}

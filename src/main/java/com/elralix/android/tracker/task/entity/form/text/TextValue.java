/*
 * A text answer for a form field. getType lets code holding a plain FieldValue see that it is
 * text.
 */
package com.elralix.android.tracker.task.entity.form.text;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

public class TextValue implements FieldValue {

  public String value;

  @Override
  public FieldType getType() {
    return FieldType.text;
  }

  @Override
  public String toString() {
    // The value is quoted so that leading or trailing spaces show up in the output.
    return "TextValue{" +
        "value='" + value + '\'' +
        '}';
  }
}

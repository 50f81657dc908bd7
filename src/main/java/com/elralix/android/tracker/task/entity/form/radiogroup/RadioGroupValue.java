/*
 * Holds the selected radio option as an index into the field's options list.
 */
package com.elralix.android.tracker.task.entity.form.radiogroup;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

public class RadioGroupValue implements FieldValue {

  /**
   * Null means nothing is selected.
   */
  public Integer valueIndex;

  @Override
  public FieldType getType() {
    return FieldType.radio_group;
  }

  @Override
  public String toString() {
    return "RadioGroupValue{" +
        "valueIndex=" + valueIndex +
        '}';
  }
}

/*
 * Holds the chosen dropdown option as an index into the field's options list.
 */
package com.elralix.android.tracker.task.entity.form.dropdown;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

public class DropdownValue implements FieldValue {

  /**
   * Null means no option has been chosen yet.
   */
  public Integer valueIndex;

  @Override
  public FieldType getType() {
    return FieldType.dropdown;
  }

  @Override
  public String toString() {
    return "DropdownValue{" +
        "valueIndex=" + valueIndex +
        '}';
  }
}

/*
 * Holds one Boolean per checkbox option, in the same order as the field's group list, and counts
 * how many of them are true.
 */
package com.elralix.android.tracker.task.entity.form.checkbox;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxValue implements FieldValue {

  public List<Boolean> values = new ArrayList<>();

  public CheckBoxValue() {
  }

  /**
   * Pre-fills size false entries so each option index can later be changed with List.set, which
   * would throw on an empty list.
   */
  public CheckBoxValue(int size) {
    values = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      values.add(false);
    }
  }

  @Override
  public FieldType getType() {
    return FieldType.checkbox_group;
  }

  /**
   * JsonIgnore keeps this derived count out of Jackson output, so only values is written.
   */
  @JsonIgnore
  public int getCheckedCount() {
    int res = 0;
    for (int i = 0; i < values.size(); i++) {
      if (values.get(i)) {
        res++;
      }
    }
    return res;
  }

  @Override
  public String toString() {
    return "CheckBoxValue{" +
        "values=" + values +
        '}';
  }
}

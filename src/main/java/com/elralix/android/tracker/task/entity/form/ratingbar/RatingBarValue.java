/*
 * Holds the number of stars chosen for a rating field, or null when nothing has been rated.
 */
package com.elralix.android.tracker.task.entity.form.ratingbar;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

public class RatingBarValue implements FieldValue {

  public Integer value;

  @Override
  public FieldType getType() {
    return FieldType.rating;
  }

  @Override
  public String toString() {
    return "RatingBarValue{" +
        "value=" + value +
        '}';
  }
}

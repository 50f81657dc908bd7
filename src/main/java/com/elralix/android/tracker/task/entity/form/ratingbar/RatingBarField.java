/*
 * Describes a star-rating field and validates a RatingBarValue as either unset, only when
 * optional, or between one and maxStars inclusive.
 */
package com.elralix.android.tracker.task.entity.form.ratingbar;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.upload.entity.FileInfo;

import java.util.List;

public class RatingBarField extends FormField<RatingBarValue> {

  public Integer maxStars;

  @Override
  public FieldType getType() {
    return FieldType.rating;
  }

  @Override
  public boolean isValid(RatingBarValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
    if (required) {
      if (value.value == null) {
        return false;
      }
    }
    // Example with maxStars 5: ratings 1 to 5 pass, while 0 and 6 fail. The comparison unboxes
    // maxStars, so it must be set whenever a rating is present.
    return value.value == null || (value.value > 0 && value.value <= maxStars);
  }

  @Override
  public String toString() {
    return "RatingBarField{" +
        "maxStars=" + maxStars +
        "} " + super.toString();
  }
}

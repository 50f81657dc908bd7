/*
 * Shows a star-rating form field. Binding sizes the RatingBar from the field's maxStars and
 * restores any stored rating. Only ratings the user sets are saved into the shared localValues
 * map, keyed by the field id. A rating of zero is stored as no entry at all.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.RatingBar;

import butterknife.BindView;

import com.lacak.mobile.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarField;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarValue;

public class RatingBarFieldViewHolder extends FieldViewHolder implements RatingBar.OnRatingBarChangeListener {
	@BindView(R.id.fieldRatingBar)
	protected RatingBar ratingBar;

	@Override
	protected void bindRest(FormField formField, TaskEntry taskEntry) {
		bindRatingBar((RatingBarField) formField, taskEntry);
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		return isRatingInRange((RatingBarValue) value);
	}

	public RatingBarFieldViewHolder(View view, LocalFieldValues localFieldValues) {
		super(view, localFieldValues);
		ratingBar.setOnRatingBarChangeListener(this);
	}

	protected void bindRatingBar(RatingBarField field, TaskEntry taskEntry) {
		// Max and the star count both follow maxStars, so a field with 5 allows ratings 0 to 5.
		ratingBar.setMax(field.maxStars);
		ratingBar.setNumStars(field.maxStars);
		// Reset first so a reused holder does not keep the previous field's rating when none is
		// stored.
		ratingBar.setRating(0);

		RatingBarValue boundValue = (RatingBarValue) getValue();
		if (boundValue != null) {
			ratingBar.setRating(boundValue.value);
		}
	}

	@Override
	protected void setEditable(boolean canEdit) {
		super.setEditable(canEdit);
		ratingBar.setEnabled(canEdit);
	}

	protected boolean isRatingInRange(RatingBarValue value) {
		// A stored rating above maxStars, e.g. 6 for a five-star field, is not bound.
		return value.value <= ((RatingBarField) formField).maxStars;
	}

	private void saveRating(int stars) {
		RatingBarValue ratingBarValue = (RatingBarValue) getValue();

		// Zero stars removes the entry rather than storing 0, so an unrated field reads as having
		// no value.
		if (stars == 0) {
			if (ratingBarValue != null) {
				localValues.values.remove(formField.id);
			}
		} else {
			if (ratingBarValue == null) {
				ratingBarValue = new RatingBarValue();
				localValues.values.put(formField.id, ratingBarValue);
			}
			ratingBarValue.value = stars;
		}

		validate();
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float stars, boolean fromUser) {
		// Programmatic setRating calls in bind and clearValue report fromUser as false, so they
		// neither save nor mark the field edited.
		if (fromUser) {
			// The cast drops any fraction, so 3.5 stars is saved as 3.
			saveRating((int) stars);
			formField.wasEdited = true;
		}
	}

	@Override
	protected void clearValue() {
		if (getValue() != null) {
			// setRating here is not from the user, so the map is left to the base clearValue.
			ratingBar.setRating(0);
			super.clearValue();
		}
	}
}

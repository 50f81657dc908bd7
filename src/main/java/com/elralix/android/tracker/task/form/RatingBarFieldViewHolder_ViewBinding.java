/*
 * Connects RatingBarFieldViewHolder to its layout: the fieldRatingBar view is assigned to
 * ratingBar on top of the base bindings, and unbind clears that reference before the base unbind
 * runs.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.RatingBar;

import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class RatingBarFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
	private RatingBarFieldViewHolder target;

	public RatingBarFieldViewHolder_ViewBinding(RatingBarFieldViewHolder target, View source) {
		super(target, source);

		this.target = target;

		target.ratingBar = Utils.findRequiredViewAsType(source, R.id.fieldRatingBar, "field 'ratingBar'", RatingBar.class);
	}

	@Override
	public void unbind() {
		RatingBarFieldViewHolder target = this.target;
		// A second unbind fails here, because target is nulled on the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.ratingBar = null;

		super.unbind();
	}
}

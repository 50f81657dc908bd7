/*
 * Connects RadioGroupFieldViewHolder to its layout: the radioGroup view is found and assigned to
 * container on top of the base bindings, and unbind clears that reference before handing over to
 * the base unbind.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class RadioGroupFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
	private RadioGroupFieldViewHolder target;

	public RadioGroupFieldViewHolder_ViewBinding(RadioGroupFieldViewHolder target, View source) {
		super(target, source);

		this.target = target;

		target.container = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'container'", RadioGroup.class);
	}

	@Override
	public void unbind() {
		RadioGroupFieldViewHolder target = this.target;
		// A second unbind fails here, because target is nulled on the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.container = null;

		super.unbind();
	}
}

/*
 * Adds the spinner to the row bindings. The FieldViewHolder_ViewBinding constructor first binds
 * the label, the clear button and the error text.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class DropdownFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
	private DropdownFieldViewHolder target;

	public DropdownFieldViewHolder_ViewBinding(DropdownFieldViewHolder target, View source) {
		super(target, source);

		this.target = target;

		target.spinner = Utils.findRequiredViewAsType(source, R.id.fieldSpinner, "field 'spinner'", Spinner.class);
	}

	@Override
	public void unbind() {
		DropdownFieldViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// The spinner is nulled before super.unbind, which clears the shared views and rejects a
		// repeated unbind.
		target.spinner = null;

		super.unbind();
	}
}

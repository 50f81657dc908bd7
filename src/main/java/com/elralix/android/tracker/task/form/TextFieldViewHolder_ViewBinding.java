/*
 * Connects TextFieldViewHolder to its layout by assigning the fieldText EditText and the
 * fieldTextInputLayout wrapper on top of the base bindings. unbind clears both before the base
 * unbind runs.
 */
package com.elralix.android.tracker.task.form;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class TextFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
	private TextFieldViewHolder target;

	public TextFieldViewHolder_ViewBinding(TextFieldViewHolder target, View source) {
		super(target, source);

		this.target = target;

		target.fieldText = Utils.findRequiredViewAsType(source, R.id.fieldText, "field 'fieldText'", EditText.class);
		target.fieldTextInputLayout = Utils.findRequiredViewAsType(source, R.id.fieldTextInputLayout, "field 'fieldTextInputLayout'", TextInputLayout.class);
	}

	@Override
	public void unbind() {
		TextFieldViewHolder target = this.target;
		// A second unbind fails here, because target is nulled on the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.fieldText = null;
		target.fieldTextInputLayout = null;

		super.unbind();
	}
}

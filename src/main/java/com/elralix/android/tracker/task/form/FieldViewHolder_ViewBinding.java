/*
 * Binds a FieldViewHolder's label, optional clear button and optional error text, and wires the
 * clear button to clearValue. Subclass bindings extend this class and finish their unbind through
 * super.
 */
package com.elralix.android.tracker.task.form;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class FieldViewHolder_ViewBinding implements Unbinder {
	private FieldViewHolder target;

	private View clearFieldView;

	public FieldViewHolder_ViewBinding(final FieldViewHolder target, View source) {
		this.target = target;

		View view;
		target.fieldLabel = Utils.findRequiredViewAsType(source, R.id.fieldLabel, "field 'fieldLabel'", TextView.class);
		// A plain findViewById is used because the clear button is optional. A layout without it
		// leaves the field null and no listener is set.
		view = source.findViewById(R.id.clearFieldButton);
		target.clearFieldButton = view;
		if (view != null) {
			clearFieldView = view;
			// DebouncingOnClickListener drops rapid repeated clicks.
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View clickedView) {
					target.clearValue();
				}
			});
		}
		target.fieldError = Utils.findOptionalViewAsType(source, R.id.fieldError, "field 'fieldError'", TextView.class);
	}

	/**
	 * Subclasses null their own views and then call this method.
	 */
	@Override
	@CallSuper
	public void unbind() {
		FieldViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.fieldLabel = null;
		target.clearFieldButton = null;
		target.fieldError = null;

		// Guarded because clearFieldView stays null when the layout had no clear button.
		if (clearFieldView != null) {
			clearFieldView.setOnClickListener(null);
			clearFieldView = null;
		}
	}
}

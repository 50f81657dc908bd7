/*
 * A form row whose own value is always null: binding adds nothing, every stored value counts as
 * bindable and validation does nothing, so only the shared FieldViewHolder behaviour acts on it.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;

public class EmptyFieldViewHolder extends FieldViewHolder {
	public EmptyFieldViewHolder(View view, LocalFieldValues localFieldValues) {
		super(view, localFieldValues);
	}

	@Override
	protected FieldValue getValue() {
		return null;
	}

	@Override
	protected void bindRest(FormField formField, TaskEntry taskEntry) {
		// Overriden. No implementation needed.
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		// Accepting everything means no stored value is ever rejected for this row.
		return true;
	}

	@Override
	protected void validate() {
		// Overriden. No implementation needed.
	}
}

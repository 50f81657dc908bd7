/*
 * Shows a separator row that only displays the field's label. Binding makes sure the shared
 * localValues map holds an entry for the field by inserting a value whose type is separator. Its
 * own getValue returns null and validation does nothing, so the row never shows an error.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.separator.SeparatorField;

public class SeparatorFieldViewHolder extends FieldViewHolder {

	@Override
	protected void bindRest(FormField formField, TaskEntry taskEntry) {
		bindSeparator((SeparatorField) formField, taskEntry);
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		return true;
	}

	public SeparatorFieldViewHolder(View view, LocalFieldValues localFieldValues) {
		super(view, localFieldValues);
	}

	protected void bindSeparator(SeparatorField field, TaskEntry taskEntry) {
		fieldLabel.setText(field.label);
		// A value already in the map is kept, so rebinding does not replace it.
		FieldValue value = localValues.values.get(field.id);
		if (value == null) {
			// The anonymous value carries only its type; nothing else is stored for a separator.
			value = new FieldValue() {
				@Override
				public FieldType getType() {
					return FieldType.separator;
				}
			};
			localValues.values.put(field.id, value);
		}
	}

	@Override
	protected FieldValue getValue() {
		return null;
	}

	@Override
	protected void validate() {
	}
}

/*
 * Form row for a dropdown field, shown as a Spinner whose first entry is blank and whose later
 * entries are the option labels. Spinner positions are option indexes shifted by one. bindRest
 * selects valueIndex + 1, and onItemSelected stores position - 1, or removes the value when
 * position 0 is chosen. Each change goes into the shared LocalFieldValues, marks the field as
 * edited and reruns validation.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;

import com.lacak.mobile.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.OptionItem;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownField;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownValue;

import java.util.ArrayList;
import java.util.List;

public class DropdownFieldViewHolder extends FieldViewHolder implements AdapterView.OnItemSelectedListener {
	@BindView(R.id.fieldSpinner)
	protected Spinner spinner;

	public DropdownFieldViewHolder(View view, LocalFieldValues localFieldValues) {
		super(view, localFieldValues);
	}

	@Override
	protected void bindRest(FormField formField, TaskEntry taskEntry) {
		DropdownField field = (DropdownField) formField;
		// The first entry stands for "nothing selected"
		List<String> labels = new ArrayList<>();
		labels.add("");
		for (OptionItem option : field.options) {
			labels.add(option.label);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The listener is detached while the adapter and selection are set, so these programmatic
		// changes are not handled as user choices.
		spinner.setOnItemSelectedListener(null);
		spinner.setAdapter(adapter);
		DropdownValue value = (DropdownValue) getValue();
		// Example: a valueIndex of 2 selects position 3, which is the third option after the blank
		// entry.
		spinner.setSelection(value == null ? 0 : value.valueIndex + 1, false);
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		DropdownValue dropdownValue = (DropdownValue) value;
		// Null or out-of-range indexes are not bindable, so FieldViewHolder.bind removes them.
		// With three options, only indexes 0 to 2 are kept.
		return dropdownValue.valueIndex != null && dropdownValue.valueIndex >= 0
				&& dropdownValue.valueIndex < ((DropdownField) formField).options.size();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		DropdownValue value = (DropdownValue) getValue();
		Integer current = value == null ? null : value.valueIndex;
		Integer selected = position == 0 ? null : position - 1;
		// A selection equal to the stored one changes nothing. This includes the blank entry when
		// no value is stored.
		if (current == null ? selected == null : current.equals(selected)) {
			return;
		}
		if (selected == null) {
			localValues.values.remove(formField.id);
		} else {
			// The first time an option is chosen, a DropdownValue is created and put into the
			// shared map.
			if (value == null) {
				value = new DropdownValue();
				localValues.values.put(formField.id, value);
			}
			value.valueIndex = selected;
		}
		formField.wasEdited = true;
		validate();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Overriden. No implementation needed.
	}

	@Override
	protected void setEditable(boolean editable) {
		super.setEditable(editable);
		spinner.setEnabled(editable);
	}

	@Override
	protected void clearValue() {
		// When no value is stored there is nothing to clear, and the field is not marked as
		// edited.
		if (getValue() != null) {
			// Resets the spinner to the blank entry. The base clearValue then removes the value,
			// marks the field as edited and validates.
			spinner.setSelection(0);
			super.clearValue();
		}
	}
}

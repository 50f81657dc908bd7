/*
 * Shows a single-choice form field as a RadioGroup whose buttons are rebuilt from the field's
 * options on each bind. The choice is kept in the shared localValues map, keyed by the field id,
 * as a RadioGroupValue holding the option's position. User checks reach that map through
 * onCheckedChanged and saveIndex. The listener is detached while binding checks a button, so
 * restoring a stored choice is not recorded as an edit.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.lacak.mobile.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.OptionItem;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupField;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupValue;

public class RadioGroupFieldViewHolder extends FieldViewHolder implements RadioGroup.OnCheckedChangeListener {
	@BindView(R.id.radioGroup)
	protected RadioGroup container;

	@Override
	protected void bindRest(FormField formField, TaskEntry taskEntry) {
		bindRadioGroup((RadioGroupField) formField, taskEntry);
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		return isValidValue((RadioGroupValue) value);
	}

	public RadioGroupFieldViewHolder(View view, LocalFieldValues localFieldValues) {
		super(view, localFieldValues);

		container.setOnCheckedChangeListener(this);
		if (clearFieldButton != null) {
			clearFieldButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removing every child first lets a reused holder show another field's options. The stored
	 * index is matched against the loop position, so a stored 2 checks the third button.
	 */
	protected void bindRadioGroup(RadioGroupField field, TaskEntry taskEntry) {
		RadioGroupValue boundValue = (RadioGroupValue) getValue();
		container.removeAllViews();

		Integer checkedButton = null;

		float horizontalMargin = context.getResources().getDimension(R.dimen.small_horizontal_margin);

		RadioGroup.LayoutParams radioButtonLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		// The dimension is applied as a top margin, which spaces the stacked buttons vertically.
		radioButtonLayoutParams.setMargins(0, (int) horizontalMargin, 0, 0);

		for (int valueIndex = 0; valueIndex < field.options.size(); ++valueIndex) {
			OptionItem optionItem = field.options.get(valueIndex);
			RadioButton rb = new RadioButton(context);
			rb.setText(optionItem.label);
			container.addView(rb, radioButtonLayoutParams);

			if (boundValue != null && valueIndex == boundValue.valueIndex) {
				// The id is read after addView because RadioGroup gives an id to a child added
				// without one, and check() needs that id.
				checkedButton = rb.getId();
			}
		}

		if (checkedButton != null) {
			// Detached so this programmatic check neither runs saveIndex nor sets wasEdited.
			container.setOnCheckedChangeListener(null);
			container.check(checkedButton);
			container.setOnCheckedChangeListener(this);
		}
	}

	@Override
	protected void setEditable(boolean enabled) {
		super.setEditable(enabled);
		for (int i = 0; i < container.getChildCount(); ++i) {
			// Unclickable buttons ignore taps, so the stored choice cannot change while editing is
			// off.
			container.getChildAt(i).setClickable(enabled);
		}
	}

	protected boolean isValidValue(RadioGroupValue radioGroupValue) {
		// An index at or past the option count is rejected, e.g. 4 when there are four options.
		return radioGroupValue.valueIndex < ((RadioGroupField) formField).options.size();
	}

	/**
	 * Creates the RadioGroupValue on first use and puts it into the shared map, so later reads
	 * through getValue see the same object.
	 */
	private void saveIndex(int buttonIndex) {

		RadioGroupValue radioGroupValue = (RadioGroupValue) getValue();
		if (radioGroupValue == null) {
			radioGroupValue = new RadioGroupValue();
			localValues.values.put(formField.id, radioGroupValue);
		}
		radioGroupValue.valueIndex = buttonIndex;

		validate();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedButton) {
		// The group reports a view id; indexOfChild turns it into the option position that gets
		// stored.
		saveIndex(group.indexOfChild(group.findViewById(checkedButton)));
		formField.wasEdited = true;
	}

	@Override
	protected void clearValue() {
		if (getValue() != null) {
			// clearCheck calls the listener with id -1, so saveIndex stores -1 and wasEdited is
			// set before the base clear runs.
			container.clearCheck();
			super.clearValue();
		}
	}
}

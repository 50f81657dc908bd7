/*
 * Shows a free-text form field in an EditText inside a TextInputLayout. Every change is written at
 * once to the shared localValues map under the field id. Empty text is stored as no entry, so
 * required and length checks treat empty and missing alike. Binding detaches the watcher while
 * restoring text, so only real edits set wasEdited and run validate, which reports errors through
 * the layout.
 */
package com.elralix.android.tracker.task.form;

import android.annotation.SuppressLint;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.lacak.mobile.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.text.TextField;
import com.elralix.android.tracker.task.entity.form.text.TextValue;

public class TextFieldViewHolder extends FieldViewHolder implements TextWatcher {

	@BindView(R.id.fieldText)
	protected EditText fieldText;

	@BindView(R.id.fieldTextInputLayout)
	protected TextInputLayout fieldTextInputLayout;

	@Override
	protected void bindRest(FormField formField, TaskEntry taskEntry) {
		bindTextField((TextField) formField, taskEntry);
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		// A value is bound only if its text is non-null.
		return hasValue((TextValue) value);
	}

	public TextFieldViewHolder(View view, LocalFieldValues localFieldValues) {
		super(view, localFieldValues);
		fieldText.addTextChangedListener(this);
	}

	protected void bindTextField(TextField field, TaskEntry taskEntry) {
		String value;
		TextValue textValue = (TextValue) getValue();
		if (textValue != null) {
			value = textValue.value;
		} else {
			value = "";
		}
		// Detached so restoring text does not run saveText, set wasEdited or validate.
		fieldText.removeTextChangedListener(this);
		fieldText.setText(value);
		fieldText.addTextChangedListener(this);

		// A maxLength below LENGTH_LIMIT, e.g. 50, caps input at 50 and shows a counter. Otherwise
		// input is capped at LENGTH_LIMIT with no counter.
		if (field.maxLength != null && field.maxLength < TextField.LENGTH_LIMIT) {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(field.maxLength);
			fieldText.setFilters(FilterArray);
			fieldTextInputLayout.setCounterEnabled(true);
			fieldTextInputLayout.setCounterMaxLength(field.maxLength);
		} else {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(TextField.LENGTH_LIMIT);
			fieldText.setFilters(FilterArray);

			fieldTextInputLayout.setCounterEnabled(false);
		}
	}

	@SuppressLint("ClickableViewAccessibility") // Overriding the touch listener to intercept touch
	// events only in case the field is not editable
	@Override
	protected void setEditable(final boolean interactive) {
		super.setEditable(interactive);
		// Returning true consumes touches, so when not interactive taps cannot focus the field or
		// move the cursor.
		fieldText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !interactive;
			}
		});
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// Saved on every call, but a call with start, before and count all zero changed nothing
		// and is not counted as an edit.
		saveText(charSequence.toString());
		if (start != 0 || before != 0 || count != 0) {
			formField.wasEdited = true;
			validate();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Overriden. No implementation needed.
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Overriden. No implementation needed.
	}

	protected boolean hasValue(TextValue attachedValue) {
		return attachedValue.value != null;
	}

	/**
	 * Empty input removes the entry and returns, so the map never holds an empty TextValue.
	 */
	public void saveText(String input) {
		TextValue textValue = (TextValue) getValue();
		if (input.isEmpty()) {
			if (textValue != null) {
				localValues.values.remove(formField.id);
			}
			return;
		}
		if (textValue == null) {
			textValue = new TextValue();
			localValues.values.put(formField.id, textValue);
		}
		textValue.value = input;
	}

	@Override
	protected void validate() {
		final TextValue textValue = (TextValue) getValue();
		String errorMessage = "";
		// As empty text is stored as no entry, a required field left blank gets this error.
		if (formField.required && textValue == null) {
			errorMessage = context.getString(R.string.formErrorFieldRequired);
		} else if (textValue != null && textValue.value.length() < ((TextField) formField).minLength) {
			// The plural form follows minLength, e.g. minLength 3 with "ab" reports the
			// three-character minimum.
			errorMessage = context.getResources().getQuantityString(R.plurals.formErrorTextMinChars, ((TextField) formField).minLength, ((TextField) formField).minLength);
		} else {
			Integer maxLength = ((TextField) formField).maxLength;

			if (maxLength == null) {
				// No maxLength means the length check uses LENGTH_LIMIT.
				maxLength = TextField.LENGTH_LIMIT;
			}

			if (textValue != null && textValue.value.length() > maxLength) {
				errorMessage = context.getResources().getQuantityString(R.plurals.formErrorTextMaxChars, maxLength, maxLength);
			}
		}
		// An empty message clears any error shown before.
		showError(errorMessage);
	}

	@Override
	protected void showError(String errorText) {
		if (!errorText.isEmpty()) {
			fieldTextInputLayout.setError(errorText);
			fieldTextInputLayout.setErrorEnabled(true);
		} else {
			fieldTextInputLayout.setError(null);
			fieldTextInputLayout.setErrorEnabled(false);
		}
	}

	@Override
	protected void clearValue() {
		if (getValue() != null) {
			// setText fires onTextChanged with a non-zero before, so the watcher removes the
			// entry, sets wasEdited and revalidates.
			fieldText.setText("");
		}
	}
}

/*
 * Base class for the rows of the task form. bind records the field, looks up its files, removes a
 * stored value the subclass cannot show, and lets the subclass bind its widgets. It then sets
 * editability from the task status and shows or hides the required-field error. Values live in the
 * shared LocalFieldValues, keyed by field id, and getValue, clearValue and validate all go through
 * that map.
 */
package com.elralix.android.tracker.task.form;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.lacak.mobile.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.upload.entity.FileInfo;

import java.util.Collections;
import java.util.List;

/**
 * One row of the task form: the field label, an optional clear button and an error text; subclasses bind the rest.
 */
public abstract class FieldViewHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.fieldLabel)
	protected TextView fieldLabel;

	@Nullable
	@BindView(R.id.clearFieldButton)
	protected View clearFieldButton;

	@Nullable
	@BindView(R.id.fieldError)
	protected TextView fieldError;

	protected final Context context;

	// Shared by every row of the form
	protected final LocalFieldValues localValues;

	protected FormField formField;

	// This field's uploaded files
	protected List<FileInfo> files = Collections.emptyList();

	public FieldViewHolder(View view, LocalFieldValues localValues) {
		super(view);
		this.context = view.getContext();
		this.localValues = localValues;
		// Binds the annotated views. The clear button and the error text are optional, so they may
		// stay null.
		ButterKnife.bind(this, view);
	}

	public void bind(FormField<?> field, TaskEntry task) {
		formField = field;
		files = task.filesForField(field.id);
		fieldLabel.setText(field.label);

		FieldValue value = getValue();
		// Unbindable values are removed before bindRest, so subclasses only see values they can
		// show, for example not a dropdown index past the last option.
		if (value != null && !isValueBindable(value)) {
			localValues.values.remove(field.id);
		}

		bindRest(field, task);
		setEditable(task.status.isFormSubmissionAllowed());

		// Errors show only after the user has edited the field, so an untouched required field
		// starts without an error.
		if (field.wasEdited) {
			validate();
		} else {
			showError("");
		}
	}

	protected FieldValue getValue() {
		// formField is null before the first bind, so this method works only after bind.
		return localValues.values.get(formField.id);
	}

	protected abstract void bindRest(FormField field, TaskEntry task);

	protected abstract boolean isValueBindable(FieldValue value);

	protected void setEditable(boolean editable) {
		if (clearFieldButton != null) {
			clearFieldButton.setEnabled(editable);
		}
	}

	@Optional
	@OnClick(R.id.clearFieldButton)
	protected void clearValue() {
		localValues.values.remove(formField.id);
		formField.wasEdited = true;
		validate();
	}

	protected void validate() {
		// The only error checked here is a missing value on a required field. Otherwise the error
		// view is hidden.
		if (formField.required && getValue() == null) {
			showError(context.getString(R.string.formErrorFieldRequired));
		} else {
			showError("");
		}
	}

	protected void showError(String errorText) {
		// Rows whose layout has no error view skip error display.
		if (fieldError == null) {
			return;
		}
		fieldError.setText(errorText);
		fieldError.setVisibility(errorText.isEmpty() ? View.GONE : View.VISIBLE);
	}
}

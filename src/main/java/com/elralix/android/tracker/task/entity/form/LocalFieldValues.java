/*
 * Holds the values entered on a task's form, keyed by field id, and reconciles them with the
 * task's stored local values and the form's own values. valuesForSubmission then yields the map to
 * send.
 */
package com.elralix.android.tracker.task.entity.form;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalFieldValues {
	public Map<String, FieldValue> values = new HashMap<>();

	public void mergeWith(TaskEntry entry) {
		// A task without a form has no fields, so every held value is dropped.
		if (entry.form == null) {
			values.clear();
			return;
		}

		// The order sets priority: values already held win, then the task's local values, then the
		// form's. This works because addMissing only fills keys that are still empty.
		if (entry.localFields != null) {
			addMissing(entry.localFields.values, entry.form);
			addFileValues(entry.localFields, entry.form);
		}
		addMissing(entry.form.getValues(), entry.form);
	}

	/**
	 * Combines file data through tryMerge only where a file field has file values on both sides.
	 */
	private void addFileValues(LocalFieldValues other, Form form) {
		if (other.values == null) {
			return;
		}

		for (Map.Entry<String, FieldValue> entry : other.values.entrySet()) {
			FormField field = form.findField(entry.getKey());

			if (!(field instanceof AbstractFileField)) {
				continue;
			}

			if (!(this.values.get(entry.getKey()) instanceof AbstractFileValue)) {
				continue;
			}

			AbstractFileValue mergeTo = (AbstractFileValue) this.values.get(entry.getKey());
			if (!(entry.getValue() instanceof AbstractFileValue)) {
				continue;
			}

			mergeTo.tryMerge((AbstractFileValue) entry.getValue());
		}
	}

	private void addMissing(Map<String, FieldValue> from, Form form) {
		if (from == null) {
			return;
		}

		for (Map.Entry<String, FieldValue> entry : from.entrySet()) {
			FieldValue existingValue = values.get(entry.getKey());
			FormField field = form.findField(entry.getKey());

			// A key with no matching field in the form is dropped, even if a value is already held
			// for it.
			if (field == null) {
				values.remove(entry.getKey());
				continue;
			}

			// A held value whose kind no longer matches its field is dropped, e.g. text held under
			// a field that is now a dropdown.
			if (existingValue != null && field.getType() != existingValue.getType()) {
				values.remove(entry.getKey());
			}

			// Incoming values of the wrong kind are skipped, and a key that still holds a value
			// keeps it.
			if (entry.getValue().getType() == field.getType() && values.get(entry.getKey()) == null) {
				values.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public Map<String, FieldValue> valuesForSubmission() {
		// Shallow copy, so removing entries here leaves values unchanged.
		Map<String, FieldValue> result = new HashMap<>(values);
		Iterator<Map.Entry<String, FieldValue>> iterator = result.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, FieldValue> entry = iterator.next();

			if (!(entry.getValue() instanceof AbstractFileValue)) {
				continue;
			}

			AbstractFileValue fileValue = (AbstractFileValue) entry.getValue();
			// Only file values with an empty id list are left out; every non-file value is sent.
			if (!fileValue.getFileIdValues().isEmpty()) {
				continue;
			}

			iterator.remove();
		}

		return result;
	}

	@Override
	public String toString() {
		return "LocalFieldValues{"
			+ "values=" + values
			+ '}';
	}
}

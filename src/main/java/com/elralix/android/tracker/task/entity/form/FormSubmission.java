/*
 * Holds the task id, the form id and the field values of one filled form.
 */
package com.elralix.android.tracker.task.entity.form;

import java.util.Map;

public class FormSubmission {
	public final int taskId;

	public final int formId;

	/**
	 * Map &lt;field id, field value&gt;
	 */
	public final Map<String, FieldValue> values;

	public FormSubmission(int taskId, int formId, Map<String, FieldValue> values) {
		this.taskId = taskId;
		this.formId = formId;
		// The map is kept by reference, not copied, so later changes the caller makes to it show
		// here.
		this.values = values;
	}

	@Override
	public String toString() {
		return "FormSubmission{"
			+ "taskId=" + taskId
			+ ", formId=" + formId
			+ ", values=" + values
			+ '}';
	}
}

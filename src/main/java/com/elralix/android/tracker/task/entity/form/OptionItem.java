/*
 * Holds the label of one choice offered by a form field.
 */
package com.elralix.android.tracker.task.entity.form;

public class OptionItem {
	public String label;

	@Override
	public String toString() {
		return "OptionItem{"
			+ "label='" + label + '\''
			+ '}';
	}
}

/*
 * Receives any field value whose type tag has no registered subtype.
 */
package com.elralix.android.tracker.task.entity.form;

public class UnknownValue implements FieldValue {
	@Override
	public FieldType getType() {
		return FieldType._unknown;
	}
}

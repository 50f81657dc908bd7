/*
 * Lists the three task kinds together with the numeric codes exposed through Codeable.
 */
package com.elralix.android.tracker.task.entity;

import com.elralix.android.tracker.entity.Codeable;

public enum TaskType implements Codeable {
	task(0),

	route(1),

	checkpoint(2);

	private final int code;

	TaskType(int code) {
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}

	/**
	 * An unrecognised code throws IllegalArgumentException instead of returning null.
	 */
	public static TaskType fromCode(int code) {
		for (TaskType type : values()) {
			if (type.getCode() == code) {
				return type;
			}
		}

		throw new IllegalArgumentException("Unknown task type code " + code);
	}
}

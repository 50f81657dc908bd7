/*
 * Lists a task's statuses, each with a numeric code exposed through Codeable. Each status also
 * carries the label string, icon and color resources that show it, and a flag saying whether a
 * form may be submitted in that state. fromCode maps a received code back to a constant.
 */
package com.elralix.android.tracker.task.entity;

import com.lacak.mobile.R;
import com.elralix.android.tracker.entity.Codeable;

public enum TaskStatus implements Codeable {
	/**
	 * Задача является неназначенной группе трекеров или неназначенной конкретному трекеру.
	 */
	unassigned(0, R.string.taskStatusUnassigned, R.drawable.ic_task_assigned, R.color.icon_task_blue),

	/**
	 * Задача перешла в состояние 'Assigned'.
	 */
	assigned(1, R.string.taskStatusAssigned, R.drawable.ic_task_assigned, R.color.icon_task_blue, true),

	/**
	 * Задача перешла в состояние 'Done'.
	 */
	done(2, R.string.taskStatusDone, R.drawable.ic_task_done, R.color.icon_task_green),

	/**
	 * Задача перешла в состояние 'Failed'.
	 */
	failed(3, R.string.taskStatusFailed, R.drawable.ic_task_failed, R.color.icon_task_red),

	/**
	 * Задача перешла в состояние 'Delayed'.
	 */
	delayed(4, R.string.taskStatusDelayed, R.drawable.ic_task_delayed, R.color.icon_task_orange),

	/**
	 * Задача перешла в состояние 'Arrived'.
	 */
	arrived(5, R.string.taskStatusArrived, R.drawable.ic_task_arrived, R.color.icon_task_blue, true),

	/**
	 * Задача перешла в состояние 'Faulty'.
	 */
	faulty(6, R.string.taskStatusFaulty, R.drawable.ic_task_faulty, R.color.icon_task_orange);

	private final int code;
	private final int stringRes;
	private final int iconId;
	private final int colorId;
	/**
	 * True only for assigned and arrived, the two constants built with the five-argument
	 * constructor; every other status gets false from the four-argument one.
	 */
	private final boolean formSubmissionAllowed;

	TaskStatus(int code, int stringRes, int iconId, int colorId) {
		this(code, stringRes, iconId, colorId, false);
	}

	TaskStatus(int code, int stringRes, int iconId, int colorId, boolean formSubmissionAllowed) {
		this.code = code;
		this.stringRes = stringRes;
		this.iconId = iconId;
		this.colorId = colorId;
		this.formSubmissionAllowed = formSubmissionAllowed;
	}

	@Override
	public int getCode() {
		return code;
	}

	public int getIconId() {
		return iconId;
	}

	public int getColorId() {
		return colorId;
	}

	public int getStringRes() {
		return stringRes;
	}

	public boolean isFormSubmissionAllowed() {
		return formSubmissionAllowed;
	}

	/**
	 * Scans the seven constants in turn. An unknown code such as 7 throws IllegalArgumentException
	 * instead of returning null.
	 */
	public static TaskStatus fromCode(int code) {
		for (TaskStatus status : values()) {
			if (status.getCode() == code) {
				return status;
			}
		}

		throw new IllegalArgumentException("Unknown task status code " + code);
	}
}

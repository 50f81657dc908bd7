/*
 * Filters task entries for the list and maps each filter to the menu item id that selects it.
 * allows judges one entry, and menuIdToFilterType turns a menu selection back into a filter.
 */
package com.elralix.android.tracker.task.entity;

import com.lacak.mobile.R;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum TaskFilterType {
	@SuppressWarnings("unused")
	all(R.id.taskFilterMenuAll) {
		@Override
		public boolean allows(TaskEntry entry) {
			return true;
		}
	},
	@SuppressWarnings("unused")
	finished(R.id.taskFilterMenuFinished) {
		@Override
		public boolean allows(TaskEntry entry) {
			// An entry with no status passes neither finished nor unfinished, so it shows only
			// under all.
			if (entry.status == null) {
				return false;
			}

			return FINISHED_STATUSES.contains(entry.status);
		}
	},
	@SuppressWarnings("unused")
	unfinished(R.id.taskFilterMenuUnfinished) {
		@Override
		public boolean allows(TaskEntry entry) {
			if (entry.status == null) {
				return false;
			}

			return !FINISHED_STATUSES.contains(entry.status);
		}
	};

	public abstract boolean allows(TaskEntry entry);

	/**
	 * It is declared after the constants but read only inside allows, so it is initialised before
	 * any call. Unfinished therefore means unassigned, assigned or arrived.
	 */
	public static final Set<TaskStatus> FINISHED_STATUSES = Collections.unmodifiableSet(
		EnumSet.of(TaskStatus.done, TaskStatus.failed, TaskStatus.delayed, TaskStatus.faulty));

	final public int menuId;

	TaskFilterType(int menuId) {
		this.menuId = menuId;
	}

	/**
	 * Returns null when no constant carries the given menu id.
	 */
	public static TaskFilterType menuIdToFilterType(int menuId) {
		for (TaskFilterType type : values()) {
			if (type.menuId == menuId) {
				return type;
			}
		}

		return null;
	}
}

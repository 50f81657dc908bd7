/*
 * Holds the task list's current filter, period and sort order, which start as all tasks, today and
 * alphabetical.
 */
package com.elralix.android.tracker.task.entity;

public class TaskListSettings {
	public TaskFilterType filterType = TaskFilterType.all;
	public TaskPeriod period = TaskPeriod.TODAY;
	public TaskSortType sortType = TaskSortType.alphabetically;


	@Override
	public String toString() {
		return "TaskListSettings{"
			+ "filterType=" + filterType
			+ ", period=" + period
			+ ", sortType=" + sortType
			+ '}';
	}
}

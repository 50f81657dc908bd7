/*
 * Maps each sort choice to a menu id and to a comparator over task entries. Callers pass the
 * current location, which only the distance sort uses. The alphabetic and end-time comparators are
 * shared singletons, while a distance comparator is built on each call around the given location.
 */
package com.elralix.android.tracker.task.entity;

import android.location.Location;

import com.lacak.mobile.R;

import java.util.Comparator;

public enum  TaskSortType {
	alphabetically(R.id.taskSortMenuAlphabetically) {
		@Override
		public Comparator<TaskEntry> getComparator(Location currentLocation) {
			return AlphabeticComparator.INSTANCE;
		}
	},
	endTime(R.id.taskSortEndTime) {
		@Override
		public Comparator<TaskEntry> getComparator(Location currentLocation) {
			return EndTimeComparator.INSTANCE;
		}
	},
	distance(R.id.taskSortDistance) {
		@Override
		public Comparator<TaskEntry> getComparator(Location currentLocation) {
			return new DistanceComparator(currentLocation);
		}
	};

	final public int menuId;

	TaskSortType(int menuId) {
		this.menuId = menuId;
	}

	/**
	 * Returns null when no constant carries the given menu id.
	 */
	public static TaskSortType menuIdToSortType(int menuId) {
		for (TaskSortType type : values()) {
			if (type.menuId == menuId) {
				return type;
			}
		}

		return null;
	}

	public abstract Comparator<TaskEntry> getComparator(Location currentLocation);

	private static class AlphabeticComparator implements Comparator<TaskEntry> {
		static final AlphabeticComparator INSTANCE = new AlphabeticComparator();

		@Override
		public int compare(TaskEntry lhs, TaskEntry rhs) {
			// Orders by label, ignoring case; both labels must be non-null.
			return lhs.label.compareToIgnoreCase(rhs.label);
		}
	}

	private static class EndTimeComparator implements Comparator<TaskEntry> {
		static final EndTimeComparator INSTANCE = new EndTimeComparator();

		@Override
		public int compare(TaskEntry lhs, TaskEntry rhs) {
			// Orders by the to field's natural ordering, earliest first; to must be non-null on
			// both entries.
			return lhs.to.compareTo(rhs.to);
		}
	}

	private static class DistanceComparator implements Comparator<TaskEntry> {

		private final Location location;

		private DistanceComparator(Location location) {
			this.location = location;
		}

		@Override
		public int compare(TaskEntry lhs, TaskEntry rhs) {
			// With no location, the distance sort falls back to label order, so the list still
			// gets a defined order.
			if (location == null) {
				return AlphabeticComparator.INSTANCE.compare(lhs, rhs);
			}

			// Puts the nearest first by comparing the float distances that each entry reports for
			// the location.
			return Float.compare(lhs.distanceTo(location), rhs.distanceTo(location));
		}
	}
}

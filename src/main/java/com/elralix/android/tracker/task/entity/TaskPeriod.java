/*
 * Turns a period choice into a Joda-Time interval, with each day boundary taken from the start of
 * day in the given zone. It also supplies the string resource that labels the choice. Only ALL
 * ignores the zone.
 */
package com.elralix.android.tracker.task.entity;

import com.lacak.mobile.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

public enum TaskPeriod {

	@SuppressWarnings("unused")
	ALL {
		@Override
		public Interval getInterval(DateTimeZone zone) {
			// Spans almost the whole range of epoch milliseconds in UTC, so any task time falls
			// inside it.
			return new Interval(1, Long.MAX_VALUE - 1, DateTimeZone.UTC);
		}

		@Override
		public int getStringRes() {
			return R.string.taskPeriodAll;
		}
	},
	@SuppressWarnings("unused")
	YESTERDAY {
		@Override
		public Interval getInterval(DateTimeZone zone) {
			// Today's start minus one second is the last second of yesterday, and that instant's
			// own start of day gives yesterday's start. The result runs from 00:00:00 to 23:59:59
			// of the previous day.
			DateTime to = new DateTime(zone).withTimeAtStartOfDay().minusSeconds(1);
			DateTime from = to.withTimeAtStartOfDay();
			return new Interval(from, to);
		}

		@Override
		public int getStringRes() {
			return R.string.taskPeriodYesterday;
		}
	},
	@SuppressWarnings("unused")
	TODAY {
		@Override
		public Interval getInterval(DateTimeZone zone) {
			DateTime from = new DateTime(zone).withTimeAtStartOfDay();
			// Runs from today's midnight to 23:59:59 of the same day.
			DateTime to = from.plusDays(1).minusSeconds(1);
			return new Interval(from, to);
		}

		@Override
		public int getStringRes() {
			return R.string.taskPeriodToday;
		}
	},
	@SuppressWarnings("unused")
	TOMORROW {
		@Override
		public Interval getInterval(DateTimeZone zone) {
			DateTime from = new DateTime(zone).withTimeAtStartOfDay().plusDays(1);
			DateTime to = from.plusDays(1).minusSeconds(1);
			return new Interval(from, to);
		}

		@Override
		public int getStringRes() {
			return R.string.taskPeriodTomorrow;
		}
	},
	@SuppressWarnings("unused")
	WEEK {
		@Override
		public Interval getInterval(DateTimeZone zone) {
			DateTime from = new DateTime(zone).withTimeAtStartOfDay();
			// Covers seven days from today's start rather than a calendar week, e.g. Wednesday
			// 00:00:00 through the next Tuesday 23:59:59.
			DateTime to = from.plusWeeks(1).minusSeconds(1);
			return new Interval(from, to);
		}

		@Override
		public int getStringRes() {
			return R.string.taskPeriodWeek;
		}
	};

	public abstract Interval getInterval(DateTimeZone zone);
	public abstract int getStringRes();
}

/*
 * One status change as nullable public fields: the new status id and the time it changed.
 */
package com.elralix.android.commons.entity.status;

import org.joda.time.DateTime;

public class StatusHistoryEntry {

	public Integer newStatusId;
	public DateTime changed;

	@Override
	public String toString() {
		return "StatusHistoryEntry{" +
				"newStatusId=" + newStatusId +
				", changed=" + changed +
				'}';
	}
}

/*
 * Holds the ordered list of status entries, with lookup by id and value equality over the list.
 * The public field and the no-argument constructor suit Jackson mapping.
 */
package com.elralix.android.tracker.status;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class StatusInfoBundle {

	public List<StatusInfoEntry> statuses = new ArrayList<>();

	public StatusInfoBundle() {
	}

	public StatusInfoBundle(StatusInfoBundle other) {
		// Copies the list but not the entries: adding or removing in one bundle does not affect
		// the other, but a change to an entry shows in both.
		statuses = new ArrayList<>(other.statuses);
	}

	/**
	 * Kept out of JSON so Jackson does not treat this getter as an "empty" property.
	 */
	@JsonIgnore
	public boolean isEmpty() {
		return statuses == null || statuses.isEmpty();
	}

	/**
	 * Returns the first entry with the id, or null when none matches or the list is null.
	 */
	public StatusInfoEntry getStatusById(int id) {
		if (statuses == null) return null;
		for (StatusInfoEntry status : statuses) {
			if (status.id == id) return status;
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof StatusInfoBundle)) return false;
		StatusInfoBundle that = (StatusInfoBundle) o;
		return statuses == null ? that.statuses == null : statuses.equals(that.statuses);
	}

	@Override
	public int hashCode() {
		return statuses == null ? 0 : statuses.hashCode();
	}

	@Override
	public String toString() {
		return "StatusInfoBundle{" +
				"statuses=" + statuses +
				'}';
	}
}

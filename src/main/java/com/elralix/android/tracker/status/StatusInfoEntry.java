/*
 * One status choice: an integer id and its label, compared by both fields, with public fields and
 * a no-argument constructor for Jackson.
 */
package com.elralix.android.tracker.status;

public class StatusInfoEntry {

	public int id;
	public String label;

	public StatusInfoEntry() {
	}

	public StatusInfoEntry(int id, String label) {
		this.id = id;
		this.label = label;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof StatusInfoEntry)) return false;
		StatusInfoEntry that = (StatusInfoEntry) o;
		return id == that.id && (label == null ? that.label == null : label.equals(that.label));
	}

	@Override
	public int hashCode() {
		// Multiplying the id by 31 keeps entries with equal labels apart, e.g. id 2 with a null
		// label hashes to 62.
		return 31 * id + (label == null ? 0 : label.hashCode());
	}

	@Override
	public String toString() {
		return "StatusInfoEntry{" +
				"id=" + id +
				", label='" + label + '\'' +
				'}';
	}
}

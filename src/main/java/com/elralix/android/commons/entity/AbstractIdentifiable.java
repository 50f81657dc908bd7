/*
 * Base for entities identified by an int id. Equality needs the same concrete class and id, and
 * the hash is the id, so instances whose id stays 0 compare equal.
 */
package com.elralix.android.commons.entity;

public abstract class AbstractIdentifiable {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return id == ((AbstractIdentifiable) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return "id=" + id;
	}
}

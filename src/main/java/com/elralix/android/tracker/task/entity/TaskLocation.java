/*
 * Holds a task's place as an address, coordinates and an optional radius, and tests whether a
 * device location falls inside that circle. equals and hashCode use the same four fields, so they
 * agree with each other.
 */
package com.elralix.android.tracker.task.entity;

import android.location.Location;

public class TaskLocation {
	public String address;

	public double lat;

	public double lng;

	public Integer radius;

	@Override
	public String toString() {
		return "TaskLocation{"
			+ "radius=" + radius
			+ ", address='" + address + '\''
			+ ", lat=" + lat
			+ ", lng=" + lng
			+ '}';
	}

	public boolean contains(Location loc) {
		// Without a location or a radius there is no circle to test, so the result is false.
		if (loc == null || radius == null) {
			return false;
		}

		Location locB = new Location("");
		locB.setLatitude(lat);
		locB.setLongitude(lng);

		// distanceTo gives meters, and the test is inclusive: with radius 100, a point exactly
		// 100.0 m away counts as inside.
		return loc.distanceTo(locB) <= radius;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;

		if (o == null || getClass() != o.getClass()) return false;

		TaskLocation that = (TaskLocation) o;

		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
		if (Double.compare(that.lat, lat) != 0) return false;

		if (Double.compare(that.lng, lng) != 0) return false;

		if (radius != null ? !radius.equals(that.radius) : that.radius != null) return false;

		return address != null ? address.equals(that.address) : that.address == null;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		result = radius != null ? radius.hashCode() : 0;
		result = 31 * result + (address != null ? address.hashCode() : 0);
		temp = Double.doubleToLongBits(lat);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(lng);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}

package com.elralix.android.tracker.status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tracker.TrackerSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The stored status listing: JSON round trip through the settings, value equality, lookup by id. */
@RunWith(RobolectricTestRunner.class)
public class StatusInfoBundleTest {

	/**
	 * The bundle must come back equal after the JSON round trip through TrackerSettings. The copy
	 * constructor must also give an equal bundle, and lookup by id must find the entry.
	 */
	@Test
	public void storedBundleComesBackEqualAndFindsStatusesById() {
		StatusInfoBundle bundle = new StatusInfoBundle();
		assertTrue(bundle.isEmpty());
		bundle.statuses.add(new StatusInfoEntry(7, "On the way"));
		bundle.statuses.add(new StatusInfoEntry(9, "Arrived"));

		TrackerSettings settings = new TrackerSettings(RuntimeEnvironment.getApplication());
		settings.setStatusBundle(bundle);
		StatusInfoBundle stored = settings.getStatusBundle();
		assertEquals(bundle, stored);
		assertEquals(bundle, new StatusInfoBundle(stored));
		assertEquals("Arrived", stored.getStatusById(9).label);

		// The stored bundle is a separate object, so editing its label leaves bundle as it was and
		// the two no longer match.
		stored.statuses.get(0).label = "Driving";
		assertNotEquals(bundle, stored);
	}
}

package com.elralix.android.tracker.checkin;

import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeTest {
	@Test
	public void probe() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		CheckinActivity a = Robolectric.buildActivity(CheckinActivity.class).setup().get();
		try {
			new CheckinPhotoPicker(a).launchPicker();
			System.out.println("PROBE started=" + shadowOf(a).getNextStartedActivityForResult());
		} catch (Throwable t) {
			System.out.println("PROBE " + t);
			t.printStackTrace(System.out);
		}
	}
}

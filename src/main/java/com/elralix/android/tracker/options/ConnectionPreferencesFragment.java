/*
 * Shows the connection settings screen from connection_preferences and ties some of its keys to
 * side effects. Summary string ids for the interval, distance, angle, schedule time and server
 * fields are registered before the base class's onCreate runs. The privacy policy entry is either
 * linked to the configured address or removed. Any change to a schedule key re-creates or cancels
 * the tracking alarms through AlarmScheduler.
 */
package com.elralix.android.tracker.options;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;

import com.lacak.mobile.R;
import com.elralix.android.tracker.tracking.AlarmScheduler;

import java.util.Arrays;
import java.util.List;

public class ConnectionPreferencesFragment extends BaseSettingsFragment {

	/**
	 * Returned from getTrackingKeys for the base class. It covers both the plain and the plugged
	 * variant of each tracking setting, plus the custom server fields.
	 */
	private static final List<String> TRACKING_KEYS = Arrays.asList(
			"tracking_type", "tracking_interval", "tracking_distance", "tracking_angle", "tracking_angle_enabled",
			"tracking_type_plugged", "tracking_interval_plugged", "tracking_distance_plugged", "tracking_angle_plugged",
			"tracking_angle_plugged_enabled", "custom_server", "server_address", "server_port");

	/**
	 * A change to any of these keys re-applies the schedule in onSharedPreferenceChanged; the
	 * seven day keys are numbered 1 to 7.
	 */
	private static final List<String> SCHEDULE_KEYS = Arrays.asList(
			"schedule_enabled", "start_time", "finish_time", "schedule_everyday", "schedule_day_1", "schedule_day_2",
			"schedule_day_3", "schedule_day_4", "schedule_day_5", "schedule_day_6", "schedule_day_7");

	@Override public void onCreate(Bundle savedInstanceState) {
		// These entries are filled before super.onCreate is called, so they are already present
		// during the base class's onCreate. start_time and finish_time reuse their title strings
		// as summaries.
		summaryResIds.put("tracking_interval", R.string.trackingIntervalSummary);
		summaryResIds.put("tracking_interval_plugged", R.string.trackingIntervalSummary);
		summaryResIds.put("tracking_distance", R.string.trackingDistanceSummary);
		summaryResIds.put("tracking_distance_plugged", R.string.trackingDistanceSummary);
		summaryResIds.put("tracking_angle", R.string.trackingAngleSummary);
		summaryResIds.put("tracking_angle_plugged", R.string.trackingAngleSummary);
		summaryResIds.put("start_time", R.string.scheduleStartTitle);
		summaryResIds.put("finish_time", R.string.scheduleFinishTitle);
		summaryResIds.put("server_address", R.string.serverAddressSummary);
		summaryResIds.put("server_port", R.string.serverPortSummary);
		super.onCreate(savedInstanceState);

		String privacyPolicyLink = appSettings.getPrivacyPolicyLink();
		Preference privacyPolicy = findPreference("privacy_policy");
		// With no link configured, null or empty, the entry is removed from the "other" group
		// rather than left without an action.
		if (TextUtils.isEmpty(privacyPolicyLink)) {
			((PreferenceGroup) findPreference("other")).removePreference(privacyPolicy);
		} else {
			// A set link makes a tap on the entry fire an ACTION_VIEW intent for that address.
			privacyPolicy.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyLink)));
		}
	}

	@Override protected int getPreferencesResource() {
		return R.xml.connection_preferences;
	}

	@Override protected List<String> getTrackingKeys() {
		return TRACKING_KEYS;
	}

	@Override protected void formatSummary(Preference pref) {
		// every summary of this screen is formatted by BaseSettingsFragment from summaryResIds
	}

	@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The base class handles the change first; only then is the schedule re-evaluated.
		super.onSharedPreferenceChanged(sharedPreferences, key);

		Activity activity = getActivity();
		// A null activity, as when the fragment is detached, skips the alarm update because
		// AlarmScheduler needs a context.
		if (SCHEDULE_KEYS.contains(key) && activity != null) {
			// The enabled flag is re-read on each schedule change. Editing a day or a time while
			// the schedule is enabled re-initialises it, and editing while it is disabled cancels
			// the alarms again.
			if (appSettings.isScheduleEnabled()) {
				AlarmScheduler.initSchedule(activity);
			} else {
				AlarmScheduler.cancelAll(activity);
			}
		}
	}
}

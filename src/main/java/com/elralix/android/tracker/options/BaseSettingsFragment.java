package com.elralix.android.tracker.options;

import app.tracker.TrackerSettings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.tracking.ServiceController;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings screen that keeps each preference summary in step with its stored value. It restarts
 * tracking when a tracking-related key changes.
 */
public abstract class BaseSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Subclasses fill this map, usually in formatSummary. Keys are either a preference key or
	 * "key_value" for list preferences.
	 */
	protected Map<String, Integer> summaryResIds = new HashMap<>();
	protected TrackerSettings appSettings;

	protected abstract int getPreferencesResource();

	protected abstract List<String> getTrackingKeys();

	protected abstract void formatSummary(Preference pref);

	@SuppressWarnings("deprecation")
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appSettings = TrackerApplication.getSettings();

		addPreferencesFromResource(getPreferencesResource());
		// Summaries are filled once up front. After that, only changed keys are refreshed.
		initPreferences(getPreferenceScreen());

		// Applied after the XML is loaded. Passing true makes it read the defaults again even if
		// they were applied before.
		PreferenceManager.setDefaultValues(getActivity(), getPreferencesResource(), true);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView().findViewById(android.R.id.list);
		if (view != null) {
			view.setPadding(0, 0, 0, 0);
		}
	}

	@SuppressWarnings("deprecation")
	@Override public void onStart() {
		super.onStart();
		// The listener is active only between onStart and onStop, so changes made while stopped do
		// not refresh the summaries.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override public void onStop() {
		super.onStop();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	protected void initPreferences(PreferenceScreen prefScreen) {
		for (int i = 0; i < prefScreen.getPreferenceCount(); i++) {
			initPreference(prefScreen.getPreference(i));
		}
	}

	@SuppressWarnings("deprecation")
	private void initPreference(Preference pref) {
		// Only categories are searched recursively. Any other preference is treated as a leaf.
		if (pref instanceof PreferenceCategory) {
			PreferenceCategory category = (PreferenceCategory) pref;
			for (int i = 0; i < category.getPreferenceCount(); i++) {
				initPreference(category.getPreference(i));
			}
		} else {
			refreshSummary(pref);
		}
	}

	@SuppressWarnings("deprecation")
	protected void refreshSummary(Preference pref) {
		// findPreference returns null for keys not on this screen, so those changes are ignored
		// here.
		if (pref == null) {
			return;
		}

		// Runs first so the subclass can set a summary or fill summaryResIds before the lookups
		// below.
		formatSummary(pref);

		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			// Example: key "mode" with value "2" is looked up as "mode_2". Every value the list
			// can hold needs an entry, because a missing one cannot be unboxed to a resource id.
			String key = listPref.getKey() + "_" + listPref.getValue();
			listPref.setSummary(getResources().getText(summaryResIds.get(key)));
			return;
		}
		if (pref instanceof TrackingModePreference) {
			TrackingModePreference trackingModePref = (TrackingModePreference) pref;
			trackingModePref.setSummary(trackingModePref.getDescription());
			return;
		}
		// Other types are handled only when their key is in the map. Without an entry, the summary
		// set by formatSummary stays as it is.
		if (summaryResIds.containsKey(pref.getKey())) {
			int resId = summaryResIds.get(pref.getKey());
			if (pref instanceof NumberPickerPreference) {
				pref.setSummary(MessageFormat.format(getResources().getString(resId), "" + ((NumberPickerPreference) pref).getValue()));
			} else if (pref instanceof EditTextPreference) {
				pref.setSummary(MessageFormat.format(getResources().getString(resId), ((EditTextPreference) pref).getText()));
			} else if (pref instanceof TimePickerPreference) {
				pref.setSummary(((TimePickerPreference) pref).getFormattedTime());
			}
			return;
		}
	}

	@SuppressWarnings("deprecation")
	@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Preference pref = findPreference(key);
		refreshSummary(pref);

		Activity activity = getActivity();
		// Skipped while detached from an activity. The autoStart call needs one.
		if (getTrackingKeys().contains(key) && activity != null) {
			ServiceController.autoStart(activity);
		}
	}



}

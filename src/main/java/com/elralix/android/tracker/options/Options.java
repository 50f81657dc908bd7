package com.elralix.android.tracker.options;

import app.tracker.TrackerState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lacak.mobile.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.tracking.ServiceController;

/**
 * Settings screen with a switch that starts or stops the tracking service.
 */
public class Options extends AppCompatActivity {

	@BindView(R.id.options_toolbar) protected Toolbar toolbar;
	@BindView(R.id.trackingSwitch) protected SwitchCompat trackingSwitch;
	@BindView(R.id.trackingText) protected TextView trackingText;

	private BroadcastReceiver serviceStateReceiver;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.options);
		ButterKnife.bind(this);

		setSupportActionBar(toolbar);

		getFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_placeholder, new ConnectionPreferencesFragment())
				.commit();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override protected void onPause() {
		unregisterReceiver(serviceStateReceiver);
		super.onPause();
	}

	@Override protected void onResume() {
		// The switch is synced from the current state before the receiver is registered.
		// Broadcasts missed while paused are covered by this.
		updateTrackingState(TrackingService.getTrackerState());
		registerServiceStateReceiver();
		super.onResume();
	}

	private void registerServiceStateReceiver() {
		IntentFilter filter = new IntentFilter("com.lacak.mobile.SERVICE_STATE_CHANGED");
		serviceStateReceiver = new ServiceStateReceiver();
		registerReceiver(serviceStateReceiver, filter);
	}

	private void startTracking() {
		// The switch is updated at once. If permission is still pending, it shows the state the
		// service currently reports.
		ServiceController.requestPermissionAndStart(this);
		updateTrackingState(TrackingService.getTrackerState());
	}

	private void stopTracking() {
		// The switch stays disabled until a state broadcast reaches updateTrackingState, which
		// enables it again.
		trackingSwitch.setEnabled(false);
		ServiceController.shutdown(this);
	}

	private void updateTrackingState(TrackerState state) {
		trackingSwitch.setEnabled(true);

		boolean active = state.isActive();
		if (!active) {
			// Each listener reacts only to the transition away from the current state. The
			// setChecked call below therefore cannot trigger a start or a stop.
			trackingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						startTracking();
					}
				}
			});
		} else {
			trackingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!isChecked) {
						stopTracking();
					}
				}
			});
		}

		// Runs after the listener is replaced. Example: when active, setChecked(true) reaches the
		// stop listener with isChecked true and does nothing.
		if (trackingSwitch.isChecked() != active) {
			trackingSwitch.setChecked(active);
		}
		trackingText.setText(active ? R.string.stopTracking : R.string.startTracking);
	}

	private class ServiceStateReceiver extends BroadcastReceiver {

		@Override public void onReceive(Context context, Intent intent) {
			TrackerState serviceState = TrackerState.fromIntent(intent);
			updateTrackingState(serviceState);
		}
	}

}

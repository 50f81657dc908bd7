/*
 * Applies a status bundle and the latest status change pushed by the server to the stored
 * settings. The bundle and the status id are each compared with the stored values, and any change
 * is saved. A local broadcast then tells listeners which of the two changed, and a newly entered
 * status that the bundle lists is shown as a notification.
 */
package com.elralix.android.tracker.network.packets.in.json;

import app.tracker.AppLog;
import app.tracker.TrackerSettings;
import app.tracker.TrackerClient;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elralix.android.commons.entity.status.StatusHistoryEntry;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.status.StatusInfoBundle;

public class StatusInfoBundlePacket extends StatusInfoBundle implements IncomingPacket {

	public StatusHistoryEntry lastChange;

	@Override
	public void execute(TrackerClient trackerClient) {
		AppLog.debug("" + this);
		TrackingService ts = trackerClient.getService();

		TrackerSettings settings = new TrackerSettings(ts);

		// An empty bundle is stored as null, so it compares equal to a missing stored bundle.
		StatusInfoBundle statusInfoBundle = isEmpty() ? null : new StatusInfoBundle(this);

		boolean statusListingChanged = false;

		StatusInfoBundle prevInfoBundle = settings.getStatusBundle();
		if (!equals(statusInfoBundle, prevInfoBundle)) {
			AppLog.debug("Status bundle changed from %s to %s", prevInfoBundle, statusInfoBundle);
			settings.setStatusBundle(statusInfoBundle);
			statusListingChanged = true;
		}

		Integer newSid = lastChange == null ? null : lastChange.newStatusId;
		Integer prevSid = settings.getCurrentStatusId();

		long lastChangeTime = lastChange == null ? 0 : lastChange.changed.getMillis();
		boolean statusChanged;
		// The time check drops stale changes: with a stored time of 5000 and a packet time of
		// 4000, the old status is kept. Without lastChange the time is 0.
		if (!equals(newSid, prevSid) && settings.getLastStatusChangeTime() <= lastChangeTime) {
			AppLog.debug("Status id changed from %s to %s", prevSid, newSid);
			settings.setStatus(newSid, lastChangeTime);
			statusChanged = true;
		} else {
			statusChanged = false;
		}

		if (statusListingChanged || statusChanged) {
			Intent intent = new Intent("com.lacak.mobile.SUPERVISOR_STATUS_CHANGED");
			intent.putExtra("status_listing_changed", statusListingChanged);
			LocalBroadcastManager.getInstance(ts).sendBroadcast(intent);
		}

		// No notification is shown when there was no previous status, or when the bundle does not
		// list the new id.
		if (statusChanged && prevSid != null && statusInfoBundle != null && newSid != null
				&& statusInfoBundle.getStatusById(newSid) != null) {
			ts.showStatusNotification(statusInfoBundle.getStatusById(newSid).label);
		}
	}

	@Override
	public String toString() {
		return "StatusInfoBundlePacket{" +
				"lastChange=" + lastChange +
				"} " + super.toString();
	}

	private static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}

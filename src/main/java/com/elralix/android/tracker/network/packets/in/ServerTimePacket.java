/*
 * Compares the server's clock with the device clock, stores whether they differ by more than an
 * hour, and broadcasts a check request when the service exists.
 */
package com.elralix.android.tracker.network.packets.in;

import app.tracker.TrackerClient;

import android.content.Intent;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class ServerTimePacket implements IncomingPacket {

	private long serverTimestamp; //seconds

	public ServerTimePacket(long serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}

	@Override
	public void execute(TrackerClient trackerClient) {
		long now = System.currentTimeMillis() / 1000;
		// Both values are in seconds. A server time of 10000 against a device time of 13700 gives
		// 3700, which is above 3600, so the flag is set.
		boolean timesDiffer = Math.abs(serverTimestamp - now) > 3600; // in seconds
		TrackerApplication.getSettings().setDifferentTime(timesDiffer);

		Intent intent = new Intent("com.lacak.mobile.CHECK_TIME_DIFFERENCE");
		if (trackerClient.getService() != null) {
			trackerClient.getService().sendBroadcast(intent);
		}
	}
}

/*
 * Carries the premiumGis feature flag from the server; executing it only logs the packet through
 * toString and changes no state.
 */
package com.elralix.android.tracker.network.packets.in.json;

import app.tracker.AppLog;
import app.tracker.TrackerClient;

import com.elralix.android.tracker.network.packets.IncomingPacket;

public class PaasFeaturesTypeIdPacket implements IncomingPacket {

	public boolean premiumGis;

	@Override
	public void execute(TrackerClient trackerClient) {
		AppLog.debug("" + this);
	}

	@Override
	public String toString() {
		return "PaasFeaturesTypeIdPacket{" +
				"premiumGis=" + premiumGis +
				'}';
	}
}

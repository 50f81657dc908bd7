/*
 * Handles the server's reply to the initial handshake: it logs whether the client was recognized
 * and clears the stored last error, whatever the flag's value.
 */
package com.elralix.android.tracker.network.packets.in;

import app.tracker.AppLog;
import app.tracker.TrackerClient;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class InitResult implements IncomingPacket {

	private final boolean recognized;

	public InitResult(boolean recognized) {
		this.recognized = recognized;
	}

	@Override
	public void execute(TrackerClient trackerClient) {
		AppLog.debug("Recognized packet result: " + recognized);
		TrackerApplication.getSettings().setLastError("");
	}

}

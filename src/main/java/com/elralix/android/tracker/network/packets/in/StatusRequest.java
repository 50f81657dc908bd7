/*
 * Answers a server request for status by having the client's heartbeat send the current status.
 */
package com.elralix.android.tracker.network.packets.in;

import app.tracker.TrackerClient;

import com.elralix.android.tracker.network.packets.IncomingPacket;

public class StatusRequest implements IncomingPacket {

	@Override
	public void execute(TrackerClient trackerClient) {
		trackerClient.getHeartbeat().sendStatus();
	}
}

/*
 * A decoded server packet that acts on the TrackerClient it is given through execute.
 */
package com.elralix.android.tracker.network.packets;

import app.tracker.TrackerClient;

public interface IncomingPacket {
	void execute(TrackerClient trackerClient);
}

/*
 * Handles the server's acknowledgement of an outgoing chat message. It saves the service's pending
 * text as an outgoing message stamped with the current time, then marks it sent.
 */
package com.elralix.android.tracker.network.packets.in;

import app.tracker.TrackerClient;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.chat.ChatMessage;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class SendConfirm implements IncomingPacket {

	@Override
	public void execute(TrackerClient trackerClient) {
		TrackingService ts = trackerClient.getService();
		// Nothing is recorded without a running service or a pending text.
		if (ts == null)
			return;

		String text = ts.getPendingMessage();
		if (text == null)
			return;

		trackerClient.getStorage().insertMessage(new ChatMessage(null, System.currentTimeMillis(), text, ChatMessage.Direction.OUTGOING));

		ts.setMessageSent(true);
	}

}

package com.elralix.android.tracker.network.packets.in;

import app.tracker.TrackerClient;
import app.tracker.TrackerDatabase;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.chat.ChatMessage;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class SendConfirm implements IncomingPacket {

	@Override
	public void execute(TrackerClient trackerClient) {
		TrackingService ts = trackerClient.getService();
		if (ts == null)
			return;

		String subject = ts.getPendingMessage();
		if (subject == null)
			return;

		TrackerDatabase db = trackerClient.getStorage();

		db.insertMessage(new ChatMessage(null, System.currentTimeMillis(), subject, ChatMessage.Direction.OUTGOING));

		ts.setMessageSent(true);
	}

}

/*
 * Stores a batch of incoming chat messages and confirms receipt to the server. When the tracking
 * service is running, it also raises a notification and broadcasts that new chat has arrived.
 */
package com.elralix.android.tracker.network.packets.in;

import app.tracker.AppLog;
import app.tracker.TrackerClient;
import app.tracker.TrackerDatabase;

import android.content.Intent;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.chat.ChatMessage;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.network.packets.out.ReceiveConfirm;

import java.util.List;

public class ReceiveMessages implements IncomingPacket {

	private final List<ChatMessage> messages;

	public ReceiveMessages(List<ChatMessage> messages) {
		this.messages = messages;
	}

	@Override
	public void execute(TrackerClient trackerClient) {
		TrackerDatabase db = trackerClient.getStorage();
		for (ChatMessage message : messages) {
			db.insertMessage(message);
		}

		// The confirmation is sent once every message is stored, whether or not the service is
		// running.
		trackerClient.send(ReceiveConfirm.INSTANCE);

		TrackingService ts = trackerClient.getService();
		if (ts != null) {
			// Only the last message's text appears in the notification.
			ts.notifyNewMessage(messages.get(messages.size() - 1).getText());
			ts.sendBroadcast(new Intent("com.lacak.mobile.NEW_CHAT_MESSAGE"));
		}

		AppLog.debug("Received " + messages);
	}
}

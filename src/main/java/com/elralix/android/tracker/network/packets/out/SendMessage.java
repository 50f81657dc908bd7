package com.elralix.android.tracker.network.packets.out;

import org.jboss.netty.buffer.ChannelBuffer;
import app.tracker.PacketBuffers;

import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

/**
 * Sends a text message with a timestamp. The date goes first as an 8-byte long, then the message
 * as a long string.
 */
public class SendMessage implements OutgoingPacket {

	private final long date;
	private final String message;

	public SendMessage(long date, String message) {
		this.date = date;
		this.message = message;
	}

	@Override public ChannelBuffer write() {
		ChannelBuffer dst = PacketBuffers.create();
		dst.writeByte(4);
		dst.writeLong(date);
		ElralixProtocol.writeLongString(dst, message);
		return dst;
	}
}

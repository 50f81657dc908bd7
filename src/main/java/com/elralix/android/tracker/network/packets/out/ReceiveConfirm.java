package com.elralix.android.tracker.network.packets.out;

import org.jboss.netty.buffer.ChannelBuffer;
import app.tracker.PacketBuffers;

import com.elralix.android.tracker.network.packets.OutgoingPacket;

/**
 * Packet that confirms receipt
 */
public class ReceiveConfirm implements OutgoingPacket {

	/**
	 * Shared instance. It is safe to reuse because write() builds a new buffer on every call.
	 */
	public static final ReceiveConfirm INSTANCE = new ReceiveConfirm();

	private ReceiveConfirm() {}

	@Override public ChannelBuffer write() {
		ChannelBuffer packet = PacketBuffers.create(1);
		packet.writeByte(7);
		return packet;
	}
}

/*
 * A client packet that serialises itself into a ChannelBuffer for sending.
 */
package com.elralix.android.tracker.network.packets;

import org.jboss.netty.buffer.ChannelBuffer;

public interface OutgoingPacket {
	ChannelBuffer write();
}

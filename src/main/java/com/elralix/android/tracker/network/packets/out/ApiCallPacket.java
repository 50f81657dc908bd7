package com.elralix.android.tracker.network.packets.out;

import org.jboss.netty.buffer.ChannelBuffer;
import app.tracker.PacketBuffers;

import com.elralix.android.tracker.api.call.ApiCall;
import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

/**
 * Serialises an ApiCall. The field order is fixed and the receiving side must read it in the same
 * order.
 */
public class ApiCallPacket implements OutgoingPacket {

	private final int requestId;
	private final ApiCall call;

	public ApiCallPacket(int requestId, ApiCall call) {
		this.requestId = requestId;
		this.call = call;
	}

	@Override public ChannelBuffer write() {
		// Written in order: a leading byte, the action path, the request id, a zero byte, then the
		// call itself as JSON.
		ChannelBuffer dst = PacketBuffers.create();
		dst.writeByte(11);
		ElralixProtocol.writeLongString(dst, call.getActionPath());
		dst.writeInt(requestId);
		dst.writeByte(0);
		ElralixProtocol.writeJson(dst, call);
		return dst;
	}
}

package com.elralix.android.tracker.network.packets.out;

import org.jboss.netty.buffer.ChannelBuffer;
import app.tracker.PacketBuffers;

import com.lacak.mobile.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

/**
 * First packet of a session. It carries the current and previous device ids together with the
 * stored controls.
 */
public class InitPacket implements OutgoingPacket {

	private final long deviceId, oldDeviceId;
	private final TrackingService service;

	public InitPacket(TrackingService service, long deviceId, long oldDeviceId) {
		this.service = service;
		this.deviceId = deviceId;
		this.oldDeviceId = oldDeviceId;
	}

	@Override public ChannelBuffer write() {
		byte[] currentControls = TrackerApplication.getSettings().getControls();
		// With no stored controls, an empty array is sent, so the length field is written as 0.
		if (currentControls == null) {
			currentControls = new byte[0];
		}

		// Exact size: 1 + 8 + 1 + 2 + 1 + 8 = 21 bytes, plus the controls. For example, 5 control
		// bytes give 26.
		ChannelBuffer dst = PacketBuffers.create(21 + currentControls.length);

		dst.writeByte(0);

		dst.writeLong(deviceId);
		dst.writeByte(12);
		// The length field is 16 bits, so the controls must stay below 65536 bytes.
		dst.writeShort(currentControls.length);
		dst.writeBytes(currentControls);
		dst.writeByte(service.getResources().getInteger(R.integer.clientType));
		dst.writeLong(oldDeviceId);

		return dst;
	}
}

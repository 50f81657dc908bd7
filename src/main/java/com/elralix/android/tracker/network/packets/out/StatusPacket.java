package com.elralix.android.tracker.network.packets.out;

import org.jboss.netty.buffer.ChannelBuffer;
import app.tracker.PacketBuffers;
import app.tracker.SignalStrengthListener;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

/**
 * Takes its values once, when constructed. Calling write() later sends that snapshot, not fresh
 * readings.
 */
public class StatusPacket implements OutgoingPacket {

	public static final IntentFilter BATTERY_INTENT_FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

	private final float battery;
	private final byte signal;
	private final boolean roamingStatus;
	private final String networkName;

	public StatusPacket(TrackingService service, SignalStrengthListener signalListener) {
		signal = signalListener.getLevel();
		roamingStatus = signalListener.isRoaming();
		networkName = signalListener.getOperatorName();
		battery = getBatteryLevel(service);
	}

	@Override public ChannelBuffer write() {
		// A null operator name is sent as an empty string with length 0.
		String name = this.networkName != null ? this.networkName : "";
		byte[] networkName = name.getBytes();

		// 1 + 4 (float) + 1 + 1 + 2 (length) = 9 bytes, plus the name bytes.
		ChannelBuffer dst = PacketBuffers.create(9 + networkName.length);

		dst.writeByte(2);
		dst.writeFloat(battery);
		// A negative signal level is clamped to 0 before it goes into the unsigned byte.
		dst.writeByte(signal < 0 ? 0 : signal);
		dst.writeByte(roamingStatus ? 1 : 0);

		dst.writeShort(networkName.length);
		dst.writeBytes(networkName);

		return dst;
	}

	/**
	 * Returns the battery charge as a fraction, not a percentage. For example, level 45 on scale
	 * 100 gives 0.45. Returns 0 when there is no context or no battery broadcast.
	 */
	private static float getBatteryLevel(TrackingService context) {
		if (context == null) {
			return 0f;
		}

		// Registering a null receiver only returns the last sticky battery broadcast. Nothing
		// stays registered.
		Intent batteryStatus = context.registerReceiver(null, BATTERY_INTENT_FILTER);
		if (batteryStatus == null) {
			return 0f;
		}

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return (float) level / scale;
	}
}

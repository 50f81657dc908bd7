/*
 * Serialises a batch of location records for one tracker. The frame holds a type byte, the tracker
 * id and a one-byte record count. Each record's fields then follow in fixed order, ending with its
 * extra data as a long string.
 */
package com.elralix.android.tracker.network.packets.out;

import app.tracker.LocationRecord;
import app.tracker.PacketBuffers;

import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

import org.jboss.netty.buffer.ChannelBuffer;

public class RecordsPacket implements OutgoingPacket {

	private final LocationRecord[] records;
	private final long trackerId;

	public RecordsPacket(LocationRecord[] records, long trackerId) {
		this.records = records;
		this.trackerId = trackerId;
	}

	@Override public ChannelBuffer write() {
		// 10 matches the header: one type byte, eight for the tracker id and one for the count. 48
		// is counted per record, e.g. 3 records ask for 10 + 144 = 154.
		ChannelBuffer dst = PacketBuffers.create(10 + records.length * 48);
		dst.writeByte(1);
		dst.writeLong(trackerId);
		// writeByte keeps only the low 8 bits, so the count is correct only for batches of 255
		// records or fewer.
		dst.writeByte(records.length);
		for (LocationRecord record : records) {
			dst.writeDouble(record.getLat());
			dst.writeDouble(record.getLon());
			dst.writeShort(record.getSpeed());
			dst.writeShort(record.getHeading());
			dst.writeByte(record.getSatellites());
			dst.writeShort(record.getEventId());
			dst.writeLong(record.getTime());
			dst.writeInt(record.getInputStatus());
			dst.writeByte(record.getLocationSource());
			dst.writeInt(record.getLocationRadius());
			ElralixProtocol.writeLongString(dst, record.getExtData());
		}
		return dst;
	}
}

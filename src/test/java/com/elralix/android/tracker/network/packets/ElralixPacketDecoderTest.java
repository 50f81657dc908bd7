package com.elralix.android.tracker.network.packets;

import com.elralix.android.tracker.api.CallInfo;
import com.elralix.android.tracker.network.packets.in.ApiResponsePacket;
import com.elralix.android.tracker.network.packets.in.ControlsPacket;
import com.elralix.android.tracker.network.packets.in.InitResult;
import com.elralix.android.tracker.network.packets.in.ReceiveMessages;
import com.elralix.android.tracker.network.packets.in.SendConfirm;
import com.elralix.android.tracker.network.packets.in.ServerTimePacket;
import com.elralix.android.tracker.network.packets.in.StatusRequest;
import com.elralix.android.tracker.network.packets.in.json.CheckinSubmissionResult;
import com.elralix.android.tracker.network.packets.in.json.FormSubmissionResult;
import com.elralix.android.tracker.network.packets.in.json.PaasFeaturesTypeIdPacket;
import com.elralix.android.tracker.network.packets.in.json.StatusInfoBundlePacket;
import com.elralix.android.tracker.network.packets.in.json.TaskChangedPacket;
import com.elralix.android.tracker.task.entity.TaskChangeType;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.tracker.PacketFrameDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Byte-level decoding of server packets through the frame decoder and the packet decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class ElralixPacketDecoderTest {

	private static final String TIME = "2026-12-10T10:00:00.000";
	private static final DateTime UTC_TIME = new DateTime(2026, 12, 10, 10, 0, DateTimeZone.UTC);

	/**
	 * The frame decoder splits the stream and ElralixPacketDecoder maps each payload by its first
	 * byte. JUnit builds a fresh instance, hence a fresh embedder, per test.
	 */
	private final DecoderEmbedder<Object> decoder = new DecoderEmbedder<>(new PacketFrameDecoder(), new ElralixPacketDecoder());

	@Test
	public void everyServerPacketDecodesToItsClass() throws Exception {
		decodes(InitResult.class, packet(0, (byte) 1));
		decodes(ServerTimePacket.class, packet(1, 1700000000L));
		decodes(StatusRequest.class, packet(2));
		decodes(SendConfirm.class, packet(3));
		decodes(ReceiveMessages.class, packet(5, (byte) 1, 7, 1000L, "Hello"));
		decodes(ControlsPacket.class, packet(6, (short) 1, new byte[]{3}));

		ApiResponsePacket response = decodes(ApiResponsePacket.class,
				packet(11, "geocoder/search_location", 4, 200, "{\"value\":\"Jl. Malioboro\"}"));
		// CallInfo is compared by path and call number.
		assertEquals(new CallInfo("geocoder/search_location", 4), response.getCall());
		assertEquals(200, response.getCode());

		TaskChangedPacket taskChanged = decodes(TaskChangedPacket.class, json(1,
				"{\"change_type\":\"removed\",\"task_id\":5,\"change_date\":\"" + TIME + "\"}"));
		assertEquals(TaskChangeType.removed, taskChanged.changeType);
		assertEquals(5, taskChanged.taskId);
		// TIME has no zone and must be read as UTC. isEqual compares instants.
		assertTrue(UTC_TIME.isEqual(taskChanged.changeDate));

		StatusInfoBundlePacket status = decodes(StatusInfoBundlePacket.class, json(2,
				"{\"statuses\":[{\"id\":1,\"label\":\"Free\"}],\"last_change\":{\"new_status_id\":1,\"changed\":\"" + TIME + "\"}}"));
		assertEquals("Free", status.getStatusById(1).label);
		assertEquals(Integer.valueOf(1), status.lastChange.newStatusId);

		assertTrue(decodes(PaasFeaturesTypeIdPacket.class, json(3, "{\"premium_gis\":true}")).premiumGis);

		FormSubmissionResult form = decodes(FormSubmissionResult.class, json(4,
				"{\"task_id\":5,\"form_id\":6,\"code\":242,\"field_errors\":[{\"field_id\":\"f1\",\"code\":242,\"error\":\"required\"}]}"));
		assertEquals(242, form.getCode());
		assertEquals("f1", form.getFieldErrors().get(0).getFieldId());

		CheckinSubmissionResult checkin = decodes(CheckinSubmissionResult.class, json(5,
				"{\"checkin_id\":3,\"date_time\":\"" + TIME + "\",\"code\":0}"));
		assertTrue(UTC_TIME.isEqual(checkin.getDateTime()));
	}

	@Test
	public void longFrameWaitsForAllItsBytes() throws Exception {
		// 70000 chars exceed the 65535 a short length can hold. Such a frame is written as a zero
		// short followed by an int length.
		char[] text = new char[70000];
		Arrays.fill(text, 'a');
		ChannelBuffer payload = packet(11, "task/list", 9, 200, "{\"tasks\":[],\"x\":\"" + new String(text) + "\"}");
		ChannelBuffer frame = ChannelBuffers.dynamicBuffer();
		frame.writeShort(0);
		frame.writeInt(payload.readableBytes());
		frame.writeBytes(payload);

		// 3 bytes stop inside the header, and 40000 stop mid-payload. Nothing may come out until
		// the frame is complete.
		decoder.offer(frame.readBytes(3));
		decoder.offer(frame.readBytes(40000));
		assertNull(decoder.poll());
		decoder.offer(frame);
		// A normal frame queued right behind must decode second, proving exactly the long frame's
		// length was consumed.
		decoder.offer(framed(packet(3)));
		ApiResponsePacket response = (ApiResponsePacket) decoder.poll();
		assertEquals(new CallInfo("task/list", 9), response.getCall());
		assertTrue(decoder.poll() instanceof SendConfirm);
	}

	@Test
	public void unknownIdsAreDropped() throws Exception {
		// Unknown id 99 and JSON type 42 produce nothing. The next packet still decodes, so each
		// unknown payload is skipped whole.
		decoder.offer(framed(packet(99, 1234L)));
		decoder.offer(framed(json(42, "{}")));
		decoder.offer(framed(packet(2)));
		assertTrue(decoder.poll() instanceof StatusRequest);
		assertNull(decoder.poll());
	}

	@SuppressWarnings("unchecked")
	private <T> T decodes(Class<T> type, ChannelBuffer payload) {
		decoder.offer(framed(payload));
		Object packet = decoder.poll();
		// Comparing classes null-safely gives a plain failure when no packet came out.
		assertEquals(type, packet == null ? null : packet.getClass());
		// One frame must yield exactly one packet.
		assertNull(decoder.poll());
		return (T) packet;
	}

	/**
	 * 2-byte length prefix, so payloads here must stay under 65536 bytes; longer ones need the
	 * long form above.
	 */
	private static ChannelBuffer framed(ChannelBuffer payload) {
		ChannelBuffer frame = ChannelBuffers.dynamicBuffer();
		frame.writeShort(payload.readableBytes());
		frame.writeBytes(payload);
		return frame;
	}

	/**
	 * JSON packets are id 12, a type byte, then the body as a long string.
	 */
	private static ChannelBuffer json(int type, String body) {
		return packet(12, (byte) type, body);
	}

	/**
	 * Width follows the boxed type: Byte 1, Short 2, Integer 4, Long 8 bytes. Any other non-String
	 * must be byte[]. Example: 5, (byte) 1, 7, 1000L gives 14 bytes before "Hello".
	 */
	private static ChannelBuffer packet(int id, Object... fields) {
		ChannelBuffer b = ChannelBuffers.dynamicBuffer();
		b.writeByte(id);
		for (Object f : fields) {
			if (f instanceof Byte) b.writeByte((Byte) f);
			else if (f instanceof Short) b.writeShort((Short) f);
			else if (f instanceof Integer) b.writeInt((Integer) f);
			else if (f instanceof Long) b.writeLong((Long) f);
			else if (f instanceof String) ElralixProtocol.writeLongString(b, (String) f);
			else b.writeBytes((byte[]) f);
		}
		return b;
	}
}

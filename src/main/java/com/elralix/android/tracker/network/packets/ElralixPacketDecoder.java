/*
 * Decodes one server frame into a packet object for the Netty pipeline. The first unsigned byte
 * selects the packet kind, and the remaining bytes are read in a fixed order for that kind. Id 12
 * carries a second type byte followed by a JSON field, which decodeJson maps to a packet class.
 * String and JSON fields are read through ElralixProtocol. Non-buffer messages pass through
 * unchanged, and unknown ids or JSON types are logged and give null.
 */
package com.elralix.android.tracker.network.packets;

import app.tracker.AppLog;

import com.elralix.android.tracker.api.CallInfo;
import com.elralix.android.tracker.chat.ChatMessage;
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

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one frame from the server (without its length) into one {@link IncomingPacket}; an unknown id is dropped.
 */
public class ElralixPacketDecoder extends OneToOneDecoder {

	/**
	 * Top-level ids read from the first byte of a frame. Ids 4, 7 to 10 and anything above 12 have
	 * no case and fall to the unknown branch.
	 */
	public static final int INIT_RESULT = 0;
	public static final int SERVER_TIME = 1;
	public static final int STATUS_REQUEST = 2;
	public static final int SEND_CONFIRM = 3;
	public static final int RECEIVE_MESSAGES = 5;
	public static final int CONTROLS = 6;
	public static final int API_RESPONSE = 11;
	public static final int JSON = 12;

	/**
	 * JSON sub-types, read from the byte after id 12. This is a separate numbering from the ids
	 * above, so 1 here is not SERVER_TIME.
	 */
	public static final int JSON_TASK_CHANGED = 1;
	public static final int JSON_STATUS_INFO_BUNDLE = 2;
	public static final int JSON_PAAS_FEATURES = 3;
	public static final int JSON_FORM_SUBMISSION_RESULT = 4;
	public static final int JSON_CHECKIN_SUBMISSION_RESULT = 5;

	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
		// Anything that is not a ChannelBuffer is handed on untouched to later handlers.
		if (!(msg instanceof ChannelBuffer)) {
			return msg;
		}
		ChannelBuffer src = (ChannelBuffer) msg;
		// Read unsigned, so ids range from 0 to 255 rather than going negative above 127.
		int id = src.readUnsignedByte();
		switch (id) {
			case INIT_RESULT:
				// Only the byte value 1 gives true; 0 and every other value give false.
				return new InitResult(src.readUnsignedByte() == 1);
			case SERVER_TIME:
				return new ServerTimePacket(src.readLong());
			case STATUS_REQUEST:
				return new StatusRequest();
			case SEND_CONFIRM:
				return new SendConfirm();
			case RECEIVE_MESSAGES: {
				// The count is one unsigned byte, so a frame holds at most 255 messages. Each
				// message is an s32 server id, an s64 time and a long string.
				int count = src.readUnsignedByte();
				List<ChatMessage> messages = new ArrayList<>(count);
				for (int i = 0; i < count; i++) {
					int serverId = src.readInt();
					long time = src.readLong();
					String text = ElralixProtocol.readLongString(src);
					// Every message decoded here is marked INCOMING because it came from the
					// server.
					messages.add(new ChatMessage(serverId, time, text, ChatMessage.Direction.INCOMING));
				}
				return new ReceiveMessages(messages);
			}
			case CONTROLS: {
				// The payload is prefixed by an unsigned 16-bit length, so it holds 0 to 65535
				// bytes. A length larger than what remains makes readBytes throw.
				byte[] controls = new byte[src.readUnsignedShort()];
				src.readBytes(controls);
				return new ControlsPacket(controls);
			}
			case API_RESPONSE: {
				// Order on the wire is the path as a long string, the request id, the status code,
				// then the JSON body. The body is passed on as an unparsed stream.
				String path = ElralixProtocol.readLongString(src);
				int requestId = src.readInt();
				int code = src.readInt();
				return new ApiResponsePacket(new CallInfo(path, requestId), code, ElralixProtocol.readJsonStream(src));
			}
			case JSON:
				// The sub-type byte is consumed here, so decodeJson starts with the buffer at the
				// JSON field.
				return decodeJson(src.readUnsignedByte(), src);
			default:
				AppLog.warn("Unknown packet id " + id + ", dropped");
				// OneToOneDecoder sends nothing upstream for a null result, so the frame is
				// discarded.
				return null;
		}
	}

	/**
	 * Reads the JSON field into the class chosen by type. A parse failure is thrown out of
	 * readJson and propagates out of decode.
	 */
	private static Object decodeJson(int type, ChannelBuffer src) throws Exception {
		switch (type) {
			case JSON_TASK_CHANGED:
				return ElralixProtocol.readJson(src, TaskChangedPacket.class);
			case JSON_STATUS_INFO_BUNDLE:
				return ElralixProtocol.readJson(src, StatusInfoBundlePacket.class);
			case JSON_PAAS_FEATURES:
				return ElralixProtocol.readJson(src, PaasFeaturesTypeIdPacket.class);
			case JSON_FORM_SUBMISSION_RESULT:
				return ElralixProtocol.readJson(src, FormSubmissionResult.class);
			case JSON_CHECKIN_SUBMISSION_RESULT:
				return ElralixProtocol.readJson(src, CheckinSubmissionResult.class);
			default:
				AppLog.warn("Unknown JSON packet type " + type + ", dropped");
				return null;
		}
	}
}

package com.elralix.android.tracker.network.packets;

import app.tracker.JsonMapper;

import com.fasterxml.jackson.core.JsonProcessingException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Field encodings of the tracker protocol: a long string is an s32 byte length (-1 for null) and UTF-8 bytes;
 * JSON is a long string holding the text of {@link JsonMapper#mapper}.
 */
public final class ElralixProtocol {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private ElralixProtocol() {}

	public static void writeLongString(ChannelBuffer dst, String value) {
		if (value == null) {
			dst.writeInt(-1);
		} else {
			byte[] bytes = value.getBytes(UTF8);
			dst.writeInt(bytes.length);
			dst.writeBytes(bytes);
		}
	}

	public static String readLongString(ChannelBuffer src) {
		int length = src.readInt();
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		src.readBytes(bytes);
		return new String(bytes, UTF8);
	}

	public static void writeJson(ChannelBuffer dst, Object value) {
		try {
			writeLongString(dst, JsonMapper.mapper.writeValueAsString(value));
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("Cannot write " + value, e);
		}
	}

	/** The JSON text of the next field as a stream (empty for a null field). */
	public static InputStream readJsonStream(ChannelBuffer src) {
		int length = src.readInt();
		return new ChannelBufferInputStream(src.readBytes(Math.max(length, 0)));
	}

	public static <T> T readJson(ChannelBuffer src, Class<T> type) throws IOException {
		return JsonMapper.mapper.readValue(readJsonStream(src), type);
	}
}

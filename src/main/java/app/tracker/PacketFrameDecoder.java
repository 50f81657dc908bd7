/*
 * Splits the incoming byte stream into frames. Each frame starts with an unsigned 16-bit length,
 * and a length of zero means a 32-bit length follows. Until a whole frame has arrived, nothing is
 * returned and the bytes stay buffered for the next call.
 */
package app.tracker;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class PacketFrameDecoder extends FrameDecoder {
    @Override
    protected Object decode(ChannelHandlerContext channelContext, Channel session, ChannelBuffer buffer) throws Exception {
        if (buffer.readableBytes() < 2) {
            return null;
        }

        // Every incomplete-frame exit rewinds to this mark, so the header is read again once more
        // bytes arrive. For example, bytes 00 05 followed by only 3 payload bytes give 3 < 5, so
        // the index is reset and null is returned.
        buffer.markReaderIndex();
        // read packet length
        int packetLen = buffer.readUnsignedShort();
        if (packetLen == 0) {
            // long packet
            if (buffer.readableBytes() < 4) {
                buffer.resetReaderIndex();
                return null;
            }
            packetLen = buffer.readInt();
        }

        if (buffer.readableBytes() < packetLen) {
            buffer.resetReaderIndex();
            return null;
        } else {
            return buffer.readBytes(packetLen);
        }
    }
}

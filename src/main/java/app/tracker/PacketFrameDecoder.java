package app.tracker;

public class PacketFrameDecoder extends PacketDecoder {
    @Override
    protected Object decode(ChannelContext channelContext, Session session, ByteBufReader buffer) throws Exception {
        if (buffer.readableBytes() < 2) {
            return null;
        }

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

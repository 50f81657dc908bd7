/*
 * Creates Netty dynamic channel buffers that grow as bytes are written; the optional length only
 * sets the starting capacity.
 */
package app.tracker;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public final class PacketBuffers {

    private PacketBuffers() {}

    public static ChannelBuffer create() {
        return ChannelBuffers.dynamicBuffer();
    }

    public static ChannelBuffer create(int estimatedLength) {
        return ChannelBuffers.dynamicBuffer(estimatedLength);
    }
}

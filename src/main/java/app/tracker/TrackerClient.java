/*
 * Keeps one TCP connection to the tracking server and uploads stored location records over it.
 * connect builds a Netty bootstrap whose pipeline decodes incoming frames into packets for this
 * handler and length-prefixes outgoing writes. When the channel opens, an init packet is sent.
 * After that write succeeds, the pending chat message is sent and the record store is drained in
 * batches of up to 25, each batch deleted only after its write succeeds. A local broadcast about
 * new locations restarts draining only when no batch is in flight. session, pendingIds,
 * recordsPending and service are shared between Netty callbacks, the broadcast receiver and
 * executor tasks.
 */
package app.tracker;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.OutgoingPacket;
import com.elralix.android.tracker.network.packets.out.InitPacket;
import com.elralix.android.tracker.network.packets.out.RecordsPacket;
import com.elralix.android.tracker.network.packets.out.SendMessage;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TrackerClient extends SimpleChannelUpstreamHandler {

    /**
     * Pool sizes for each connection's thread pool scale with the CPU count: with 4 cores, the
     * core size is 5 and the maximum is 9.
     */
    private static final int availableCores = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = availableCores + 1;
    private static final int maxPoolSize = 2 * availableCores + 1;
    private final String host;
    private final int port;
    private Channel session;
    private final SignalStrengthListener heartbeat;

    private final TrackerDatabase storage;

    /**
     * Stays true from connect until a sendRecords pass finds the store empty. While it is true,
     * onLocationRecorded starts no new upload.
     */
    private boolean recordsPending = true;

    private ClientBootstrap connector;
    private final long trackerId;
    /**
     * Ids of the batch written but not yet confirmed; null means no batch is in flight. connect,
     * disconnect and channelDisconnected clear it, so an unconfirmed batch stays in the database
     * and is sent again on the next connection.
     */
    private int[] pendingIds;
    /**
     * Set to null by stop. Every callback checks it before reporting to the service.
     */
    private TrackingService service;
    private final TrackerSettings settings;
    private final ExecutorService executor = AppExecutors.SHARED;

    /**
     * Bridges the local new-location broadcast into onLocationRecorded.
     */
    private class LocationRecordedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLocationRecorded();
        }
    }

    private final LocationRecordedReceiver receiver = new LocationRecordedReceiver();

    public SignalStrengthListener getHeartbeat() {
        return heartbeat;
    }

    /**
     * Registers the broadcast receiver at once, so stop must be called to unregister it. The
     * heartbeat listener is given this client.
     */
    public TrackerClient(String host, int port, TrackingService service, TrackerDatabase storage, long trackerId) {
        this.host = host;
        this.port = port;
        this.service = service;
        this.storage = storage;
        this.trackerId = trackerId;
        heartbeat = new SignalStrengthListener(this);
        settings = TrackerApplication.getSettings();

        // listen to local broadcast on new location recorded
        IntentFilter filter = new IntentFilter("com.lacak.mobile.LOCATION_RECORDED");
        LocalBroadcastManager.getInstance(service).registerReceiver(receiver, filter);
    }

    /**
     * Resets upload state and starts an asynchronous connect. The outcome arrives later in
     * channelConnected or exceptionCaught. Each call builds a new blocking-socket channel factory
     * with its own thread pool, which channelDisconnected later releases.
     */
    public synchronized void connect() {
        pendingIds = null;
        recordsPending = true;
        AppLog.info("Connecting to " + host + ":" + port);
        OioClientSocketChannelFactory channelFactory = new OioClientSocketChannelFactory(newExecutor());
        ChannelPipelineFactory pipelineFactory = new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() throws Exception {
                // Incoming bytes pass the frame splitter, then the packet decoder, then this
                // handler. Outgoing writes pass LengthFieldPrepender, which adds a 2-byte length;
                // false keeps those 2 bytes out of the count.
                return Channels.pipeline(
                        new LengthFieldPrepender(2, false),
                        new PacketFrameDecoder(),
                        new ElralixPacketDecoder(),
                        TrackerClient.this);
            }
        };

        connector = new ClientBootstrap(channelFactory);
        connector.setPipelineFactory(pipelineFactory);
        connector.setOption("keepAlive", true);

        // A host made only of ASCII letters, digits, dots and hyphens is used as is. Any other
        // host, such as one with non-ASCII letters, is converted to its Punycode ASCII form first.
        String host = this.host.matches("[-.a-zA-Z0-9]+")? this.host : Punycode.toAscii(this.host);
        connector.connect(new InetSocketAddress(host, port));
    }

    /**
     * Closing the session fires channelDisconnected, which releases the connector and notifies the
     * service.
     */
    private void disconnect() {
        AppLog.info("Disconnecting datasender..");
        pendingIds = null;

        if (session != null) {
            session.close();
        }
    }

    public boolean isConnected() {
        return session != null && session.isConnected();
    }

    @Override
    public void channelConnected(ChannelHandlerContext channelContext, ChannelStateEvent e) {
        // Stored before anything is sent, because send writes to this field.
        session = e.getChannel();

        // The service is read once here, so a concurrent stop cannot null it between the check and
        // the calls below.
        TrackingService service = this.service;
        if (service != null) {
            service.onConnectionOpened();

            // The old device id is sent only when it passes the phone-number check; otherwise 0 is
            // sent in its place.
            String uniqueId = TrackerApplication.getSettings().getOldDeviceId();
            if (!DeviceIdentity.isPhoneNumber(uniqueId)) {
                uniqueId = "0";
            }

            // The message and records follow only after the init write succeeds. If it fails,
            // nothing more is sent from here.
            send(new InitPacket(service, trackerId, Long.parseLong(uniqueId))).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture result) throws Exception {
                    if (result.isSuccess()) {
                        sendLastMessage();
                        sendRecords();
                        if (TrackerClient.this.service != null) {
                            TrackerClient.this.service.onConnectionReady();
                        }
                    }
                }
            });
            // The heartbeat starts immediately, without waiting for the init write to finish.
            heartbeat.start();
        } else {
            // A connection that completes after stop is closed straight away.
            disconnect();
        }
    }

    /**
     * Unregisters the receiver, clears the service so later callbacks skip it, then closes the
     * session.
     */
    public void stop() {
        LocalBroadcastManager.getInstance(service).unregisterReceiver(receiver);
        service = null;
        disconnect();
    }

    @Override
    public synchronized void channelDisconnected(ChannelHandlerContext channelContext, ChannelStateEvent e) throws Exception {
        AppLog.info("Lost connection to " + host + ":" + port);
        final ClientBootstrap oldConnector = connector;
        connector = null;
        pendingIds = null;

        // release the old connector on a separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (oldConnector != null) {
                    oldConnector.releaseExternalResources();
                }
            }
        }).start();
        heartbeat.stop();
        if (service != null) {
            service.onConnectionLost(true);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext channelContext, ExceptionEvent e) throws Exception {
        AppLog.error(e.getCause(), "Network exception ");
        if (session == null || !session.isConnected()) {
            if (service != null) {
                service.onConnectionLost(true);
            }
        } else {
            disconnect();
        }
    }

    // sends the new records, off the main thread when called from it
    private void onLocationRecorded() {
        boolean mainThread = isMainThread();
        if (isConnected() && pendingIds == null && !recordsPending) {
            if (mainThread) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        sendRecords();
                    }
                });
            } else {
                sendRecords();
            }
        }
    }

    /**
     * API 23 and later ask the main looper directly; older versions compare thread objects.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isMainThread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Looper.getMainLooper().isCurrentThread() : Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public TrackingService getService() {
        return service;
    }

    public TrackerDatabase getStorage() {
        return storage;
    }

    public TrackerSettings getSettings() {
        return settings;
    }

    /**
     * The pending message is stamped with the current time. When called on the main thread, the
     * write is handed to the executor.
     */
    public void sendLastMessage() {
        if (service != null) {
            String lastMessage = service.getPendingMessage();
            if (lastMessage != null) {
                SendMessage out = new SendMessage(System.currentTimeMillis(), lastMessage);
                if (isMainThread()) {
                    sendAsync(out);
                } else {
                    send(out);
                }
            }
        }
    }

    /**
     * Loops over batches: up to 25 oldest records by get_time, ids saved in pendingIds, then
     * written. A write already complete when send returns leads to deletion and the next batch in
     * the same loop. Otherwise a listener deletes the batch and calls sendRecords again on
     * success, and the loop ends. For example, 60 stored records go as 25, 25 and 10, then the
     * empty read reports data send finished. After a failed write, pendingIds stays set, which
     * blocks onLocationRecorded until the next connect.
     */
    private synchronized void sendRecords() {
        LocationRecord[] locationRecords;
        do {
            if (!isConnected()) {
                return;
            }

            locationRecords = storage.getTracks(25);
            AppLog.info("Found records: " + locationRecords.length);
            if (locationRecords.length == 0) {
                recordsPending  = false;

                if (service != null) {
                    service.onDataSendFinished();
                }
                return;
            } else {
                recordsPending = true;
            }
            // Replaced for each batch, so it always holds the ids of the latest written packet
            // only.
            pendingIds = new int[locationRecords.length];
            int j = 0;
            for (LocationRecord record : locationRecords) {
                pendingIds[j++] = record.getId();
            }

            ChannelFuture future = send(new RecordsPacket(locationRecords, trackerId));
            if (future.isSuccess()) {
                removeSentRecords();
            } else {
                future.addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture result) throws Exception {
                        if (result.isSuccess()) {
                            removeSentRecords();
                            sendRecords();
                        }
                    }
                });
                // waiting for check and repeat
                break;
            }
        } while (true);
    }

    /**
     * Deletes the confirmed batch and clears pendingIds. pendingIds is null here when a disconnect
     * cleared it before the write completed.
     */
    private void removeSentRecords() {
        if (pendingIds != null) {
            storage.deleteTracks(pendingIds);
            pendingIds = null;
        } else {
            AppLog.warn("Pending ids is null! Nothing to remove from DB.");
        }
    }

    /**
     * Requires session to be set by channelConnected. The packet is serialized here, and the
     * pipeline adds the length prefix.
     */
    public ChannelFuture send(OutgoingPacket packet) {
        return session.write(packet.write());
    }

    /**
     * Fire and forget: the write future is dropped, so failures go unseen by the caller.
     */
    public void sendAsync(final OutgoingPacket packet) {
        if (executor != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    send(packet);
                }
            });
        }
    }

    /**
     * Threads idle for 1 second exit, core threads included because of allowCoreThreadTimeOut, so
     * an idle pool holds no threads.
     */
    private static ExecutorService newExecutor() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1, TimeUnit.SECONDS, new LinkedBlockingQueue());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * The decoder has already turned the frame into an IncomingPacket, which then acts on this
     * client.
     */
    @Override
    public void messageReceived(ChannelHandlerContext channelContext, MessageEvent e) throws Exception {
        ((IncomingPacket)e.getMessage()).execute(this);
    }
}

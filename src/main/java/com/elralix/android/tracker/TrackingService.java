/*
 * A sticky foreground service that starts a location tracker and a connection to the tracking
 * server, reconnecting ten seconds after each loss until it is destroyed. Connection callbacks
 * move a static state through standby, connecting and connected, and each change is broadcast.
 * Once the connection is ready, it requests the config and, at most every thirty minutes, the full
 * task list. Receivers handle shutdown requests, inline chat replies and power changes that switch
 * the tracker's mode.
 */
package com.elralix.android.tracker;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.RemoteInput;

import com.elralix.android.tracker.api.PendingRequests;
import com.elralix.android.tracker.api.call.config.ConfigCall;
import com.elralix.android.tracker.api.call.config.ConfigData;
import com.elralix.android.tracker.api.call.geocoder.GeocoderSearchLocationCall;
import com.elralix.android.tracker.api.call.task.TaskListCall;
import com.elralix.android.tracker.api.call.task.TaskListData;
import com.elralix.android.tracker.entity.GeoLocation;
import com.elralix.android.tracker.network.packets.OutgoingPacket;
import com.elralix.android.tracker.tracking.LocationTracker;
import com.lacak.mobile.R;

import java.util.concurrent.TimeUnit;

import app.tracker.AppLog;
import app.tracker.DeviceIdentity;
import app.tracker.NotificationHelper;
import app.tracker.RateLimiter;
import app.tracker.TrackerClient;
import app.tracker.TrackerDatabase;
import app.tracker.TrackerSettings;
import app.tracker.TrackerState;

/**
 * Foreground service that records locations and keeps the connection to the tracking server.
 */
public class TrackingService extends Service {

    /**
     * Broadcast on each state change with the new state's ordinal in the state extra.
     */
    public static final String SERVICE_STATE_CHANGED = "com.lacak.mobile.SERVICE_STATE_CHANGED";
    public static final String SHUTDOWN_SERVICE = "com.lacak.mobile.SHUTDOWN_SERVICE";
    public static final String PENDING_MESSAGE_STATE_CHANGED = "com.lacak.mobile.PENDING_MESSAGE_STATE_CHANGED";
    public static final String ACTION_DIRECT_REPLY = "com.lacak.mobile.ACTION_DIRECT_REPLY";
    public static final String DIRECT_REPLY_TEXT = "DIRECT_REPLY_TEXT";
    /**
     * RateLimiter key for the full task sync, shared by onConnectionReady and onSubmissionFailed.
     */
    public static final String FULL_TASK_SYNC_KEY = "fullTaskSync";

    private static final int SERVICE_NOTIFICATION_ID = 1;
    private static final long RECONNECT_DELAY_MS = 10000L;
    private static final long FULL_TASK_SYNC_PERIOD_MS = TimeUnit.MINUTES.toMillis(30);

    /**
     * Set in onCreate and cleared in onDestroy, so callers see null whenever the service is not
     * alive.
     */
    private static volatile TrackingService instance;
    /**
     * Static, so the last state can still be read after the service is gone. It starts, and ends,
     * as DISABLED.
     */
    private static volatile TrackerState trackerState = TrackerState.DISABLED;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ControlsStore controlsStore = new ControlsStore();

    private TrackerSettings settings;
    private NotificationHelper notificationHelper;
    private PendingRequests pendingRequests;
    private LocationTracker locationTracker;
    /**
     * send and sendMessage read this without a lock, while connect and onConnectionLost replace it
     * under the service's lock.
     */
    private volatile TrackerClient trackerClient;
    /**
     * Holds the newest outgoing chat text until a successful setMessageSent clears it. A failed
     * send leaves it in place.
     */
    private volatile String pendingMessage;
    /**
     * Keeps at most one reconnect posted at a time.
     */
    private boolean reconnectScheduled;
    /**
     * Set first in onDestroy, so a late connection loss or a pending reconnect cannot start a new
     * connection.
     */
    private boolean shutdown;

    private final BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    private final BroadcastReceiver directReplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle input = RemoteInput.getResultsFromIntent(intent);
            // The reply comes from the notification's inline input. A missing bundle or empty text
            // is ignored.
            CharSequence text = input == null ? null : input.getCharSequence(DIRECT_REPLY_TEXT);
            if (text != null && text.length() > 0) {
                sendMessage(text.toString());
                markMessagesRead();
            }
        }
    };

    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Plugging in gives false and unplugging gives true, so the tracker runs in active
            // mode only on battery.
            updateActive(!Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()));
        }
    };

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first, so a loss after this point can schedule another attempt.
            reconnectScheduled = false;
            if (!shutdown) {
                connect();
            }
        }
    };

    public static TrackingService getInstance() {
        return instance;
    }

    public static TrackerState getTrackerState() {
        return trackerState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new TrackerSettings(this);
        notificationHelper = new NotificationHelper(this);
        pendingRequests = new PendingRequests(this);
        // Each receiver registered here is unregistered in onDestroy, and the pairs must match.
        registerReceiver(shutdownReceiver, new IntentFilter(SHUTDOWN_SERVICE));
        registerReceiver(directReplyReceiver, new IntentFilter(ACTION_DIRECT_REPLY));
        IntentFilter power = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        power.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerReceiver, power);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The foreground notification is posted on every start command, including a sticky
        // restart, before anything else runs.
        startForeground(SERVICE_NOTIFICATION_ID,
                notificationHelper.buildNotification(R.string.notification_tracking_title, R.string.notification_tracking_text));
        settings.setServiceStarted(true);
        // Only the first start command builds the tracker and connects. Later start requests just
        // repost the notification and set the started flag.
        if (locationTracker == null) {
            locationTracker = new LocationTracker(this, TrackerDatabase.getInstance(this));
            // Starts in the mode that matches the current power source; powerReceiver keeps it in
            // step afterwards.
            locationTracker.setActive(!isPluggedIn());
            locationTracker.start();
            setState(TrackerState.STANDBY);
            connect();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Setting shutdown first stops callbacks from stopping the client from posting a
        // reconnect. removeCallbacks drops any reconnect already posted.
        shutdown = true;
        handler.removeCallbacks(reconnect);
        unregisterReceiver(shutdownReceiver);
        unregisterReceiver(directReplyReceiver);
        unregisterReceiver(powerReceiver);
        if (locationTracker != null) {
            locationTracker.stop();
        }
        // The field is cleared before stopping, so concurrent senders see no client rather than a
        // stopping one.
        TrackerClient client = trackerClient;
        trackerClient = null;
        if (client != null) {
            client.stop();
        }
        pendingRequests.clear();
        stopForeground(true);
        // The instance is cleared before the DISABLED broadcast, so receivers of that broadcast
        // already find no service.
        instance = null;
        setState(TrackerState.DISABLED);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean isPluggedIn() {
        // A null receiver only returns the last sticky battery intent, without registering. Any
        // nonzero plugged value means some power source is attached.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    private void updateActive(boolean active) {
        // Restarts the tracker only when the mode actually changes, so repeated power broadcasts
        // cost nothing.
        if (locationTracker != null && locationTracker.getActive() != active) {
            locationTracker.stop();
            locationTracker.setActive(active);
            locationTracker.start();
        }
    }

    private synchronized void connect() {
        String trackerId = DeviceIdentity.getDeviceId(this);
        // The device id must be decimal digits, or Long.parseLong throws NumberFormatException.
        TrackerClient client = new TrackerClient(settings.getServerAddress(), settings.getServerPort(), this,
                TrackerDatabase.getInstance(this), Long.parseLong(trackerId));
        trackerClient = client;
        setState(TrackerState.CONNECTING);
        client.connect();
    }

    private void setState(TrackerState state) {
        // A repeated state is not broadcast. Receivers get the ordinal, so reordering TrackerState
        // changes what they read.
        if (trackerState != state) {
            trackerState = state;
            Intent intent = new Intent(SERVICE_STATE_CHANGED);
            intent.putExtra("state", state.ordinal());
            sendBroadcast(intent);
        }
    }

    public void onConnectionOpened() {
        AppLog.debug("Connection opened");
    }

    public void onConnectionReady() {
        setState(TrackerState.CONNECTED);
        // The config is requested on every connection. The task list is requested only when thirty
        // minutes have passed since the last recorded sync. Example: it syncs when connecting at
        // 0, skips after a reconnect at 10 minutes, and syncs again at 31.
        pendingRequests.send(new ConfigCall(), new ConfigData());
        if (!RateLimiter.isLimited(FULL_TASK_SYNC_PERIOD_MS, FULL_TASK_SYNC_KEY)) {
            RateLimiter.record(FULL_TASK_SYNC_KEY);
            pendingRequests.send(new TaskListCall(), new TaskListData(true, true));
        }
    }

    /**
     * Synchronized with connect, so clearing the client and creating a new one never interleave.
     */
    public synchronized void onConnectionLost(boolean reconnect) {
        TrackerClient client = trackerClient;
        trackerClient = null;
        if (client != null) {
            client.stop();
        }
        // After shutdown, onDestroy sets the final state, so nothing is set or scheduled here.
        if (shutdown) {
            return;
        }
        setState(TrackerState.STANDBY);
        // Example: two losses within ten seconds post only one reconnect, because the flag stays
        // set until that attempt runs.
        if (reconnect && !reconnectScheduled) {
            reconnectScheduled = true;
            handler.postDelayed(this.reconnect, RECONNECT_DELAY_MS);
        }
    }

    public void onDataSendFinished() {
        AppLog.debug("All records sent");
    }

    public void send(OutgoingPacket packet) {
        TrackerClient client = trackerClient;
        // Packets are dropped with a warning when not connected; nothing queues them here.
        if (client != null && client.isConnected()) {
            client.send(packet);
        } else {
            AppLog.warn("Not connected, dropped " + packet);
        }
    }

    public PendingRequests getPendingRequests() {
        return pendingRequests;
    }

    public LocationTracker getLocationTracker() {
        return locationTracker;
    }

    public ControlsStore controlsStore() {
        return controlsStore;
    }

    public void sendEvent(int eventId, String name) {
        AppLog.debug("Event " + eventId + " " + name);
        // Events are handed to the location tracker with their id and name instead of being sent
        // from here.
        locationTracker.recordAt(eventId, name);
    }

    public void pushLocation(GeoLocation location) {
        if (trackerState == TrackerState.CONNECTED) {
            pendingRequests.send(new GeocoderSearchLocationCall(location), location);
        }
    }

    public void sendMessage(String text) {
        pendingMessage = text;
        TrackerClient client = trackerClient;
        // Without a connected client, the text only waits in pendingMessage.
        if (client != null && client.isConnected()) {
            client.sendLastMessage();
        }
    }

    public String getPendingMessage() {
        return pendingMessage;
    }

    public void setMessageSent(boolean success) {
        if (success) {
            pendingMessage = null;
        }
        // Listeners hear of both outcomes, with the result in the success extra.
        Intent intent = new Intent(PENDING_MESSAGE_STATE_CHANGED);
        intent.putExtra("success", success);
        sendBroadcast(intent);
    }

    public void markMessagesRead() {
        notificationHelper.cancelNotification();
    }

    public void notifyNewMessage(String text) {
        Intent intent = new Intent(this, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Main's selectSection reads this section id to open the matching page when the
        // notification is tapped. Notification id 2 keeps it apart from the tracking notification.
        intent.putExtra("selectedTabId", 101L);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationHelper.postNotification(getString(R.string.chatNotificationTitle), text, 2, "msg", pendingIntent);
    }

    public void showStatusNotification(String statusLabel) {
        notificationHelper.showStatusChangeNotification(statusLabel);
    }

    public void showNotification(String title, String text, int notificationId, String category, PendingIntent intent) {
        notificationHelper.postNotification(title, text, notificationId, category, intent);
    }

    public void newTasksAvailable(int count) {
        notificationHelper.showNewTasksNotification(count);
    }

    public void onSubmissionFailed(boolean retry) {
        // the task list is out of date: let the next connection fetch it again
        RateLimiter.reset(FULL_TASK_SYNC_KEY);
        // When retrying while connected, the sync runs now and is recorded, so the next connection
        // within thirty minutes does not repeat it.
        if (retry && trackerState == TrackerState.CONNECTED) {
            RateLimiter.record(FULL_TASK_SYNC_KEY);
            pendingRequests.send(new TaskListCall(), new TaskListData(true, false));
        }
    }

    /** Keeps the controls the server sent. */
    public class ControlsStore {
        /**
         * Writes the raw control bytes straight to settings. It is an inner class, so it uses this
         * service's settings.
         */
        public void update(byte[] controls) {
            settings.setControls(controls);
        }
    }
}

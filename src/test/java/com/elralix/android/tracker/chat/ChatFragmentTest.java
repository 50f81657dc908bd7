package com.elralix.android.tracker.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.tracker.TrackerDatabase;
import app.tracker.TrackerSettings;
import app.tracker.TrackerState;

import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.TrackingTestSupport;
import com.lacak.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

	private Application app;
	private TrackingServer server;
	private ServiceController<TrackingService> service;
	private Main main;

	/**
	 * Condition polled by waitFor. It may throw, so checks can read views and the stub server
	 * directly.
	 */
	interface Check {
		boolean holds() throws Exception;
	}

	/**
	 * Polls every 20 ms for up to 10 s and fails with the label on timeout. Each round idles the
	 * main looper first, so posted UI work has run before the check.
	 */
	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// A NullPointerException counts as "not yet", because the views may not be
				// inflated and findViewById returns null. Any other exception fails the test at
				// once.
				if (check.holds()) return;
			} catch (NullPointerException notYet) {
				// the views are not there yet
			}
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the stub take a free port. The settings below point the app at whichever
		// port it got.
		server = new TrackingServer().start(0);
		TrackerSettings settings = new TrackerSettings(app);
		// Settings are written here, before any activity or service is built in these tests.
		settings.setServer("127.0.0.1", String.valueOf(server.getPort()));
		settings.setFirstRun(false);
		settings.setServiceStarted(false);
	}

	@After
	public void tearDown() {
		// service stays null in tests that never call startTracking and is passed as is.
		TrackingTestSupport.tearDown(service, server);
	}

	private void openChat() {
		openTab(101L);
	}

	private void openTab(long tabId) {
		Intent intent = new Intent(app, Main.class).putExtra("selectedTabId", tabId);
		main = Robolectric.buildActivity(Main.class, intent).setup().get();
	}

	private void startTracking() throws Exception {
		// Flags 0, start id 1. Returns only after the service reports CONNECTED to the stub
		// server.
		service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
		waitFor("connection", () -> TrackingService.getTrackerState() == TrackerState.CONNECTED);
	}

	private ListAdapter messages() {
		return ((ListView) main.findViewById(R.id.chat_messages)).getAdapter();
	}

	/**
	 * Builds a fresh item view (no convertView), so the text comes from the adapter's own binding.
	 */
	private static String textOf(ListAdapter adapter, int position, ListView parent) {
		View item = adapter.getView(position, null, parent);
		return ((TextView) item.findViewById(R.id.message_text)).getText().toString();
	}

	@Test
	public void listsStoredMessagesIncomingAndOutgoingApart() throws Exception {
		TrackerDatabase db = TrackerDatabase.getInstance(app);
		db.insertMessage(new ChatMessage(7, 1000L, "Where are you?", ChatMessage.Direction.INCOMING));
		db.insertMessage(new ChatMessage(null, 2000L, "At the depot", ChatMessage.Direction.OUTGOING));
		openChat();

		waitFor("two messages", () -> messages().getCount() == 2);
		ListView list = main.findViewById(R.id.chat_messages);
		// View type 0 is incoming and 1 is outgoing. Rows follow the stored times, 1000 before
		// 2000.
		assertEquals(0, messages().getItemViewType(0));
		assertEquals("Where are you?", textOf(messages(), 0, list));
		assertEquals(1, messages().getItemViewType(1));
		assertEquals("At the depot", textOf(messages(), 1, list));
	}

	@Test
	public void typedMessageIsSentAndListedOnceConfirmed() throws Exception {
		openChat();
		startTracking();
		EditText input = main.findViewById(R.id.edit_text_out);
		waitFor("input enabled", input::isEnabled);

		input.setText("On my way");
		// Captured before sending, so the test can later check that the adapter moved to a new
		// cursor and closed this one.
		Cursor shown = ((CursorAdapter) messages()).getCursor();
		main.findViewById(R.id.button_send).performClick();
		// Input is disabled right after the click. It is cleared and re-enabled only once the list
		// shows the confirmed message.
		assertFalse(input.isEnabled());

		waitFor("confirmed message", () -> input.isEnabled() && input.getText().length() == 0
				&& messages().getCount() == 1);
		assertTrue(shown.isClosed()); // the list's earlier cursor is released
		assertEquals("On my way", server.getMessages().get(0).text);
		assertEquals(1, messages().getItemViewType(0));
		assertTrue(main.findViewById(R.id.button_send).isEnabled());
	}

	@Test
	public void serverMessageIsListedNotifiedAndAnsweredFromTheNotification() throws Exception {
		openTab(103L); // the tasks tab: the chat beside it is loaded but not seen, so the notification stays
		startTracking();
		server.pushChatMessage("Come back to the office");

		waitFor("incoming message", () -> messages().getCount() == 1);
		assertEquals(0, messages().getItemViewType(0));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 2 carries the incoming message. The same id must be gone after the
		// reply.
		Notification notification = shadowOf(nm).getNotification(2);
		assertNotNull(notification);
		assertEquals("Come back to the office", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Notification.Action reply = notification.actions[0];
		// The reply intent names this app's package.
		assertEquals(app.getPackageName(), shadowOf(reply.actionIntent).getSavedIntent().getPackage());
		Intent fillIn = new Intent();
		Bundle results = new Bundle();
		// The key must match the reply action's RemoteInput result key. addResultsToIntent copies
		// only the keys the inputs declare.
		results.putCharSequence("DIRECT_REPLY_TEXT", "Coming");
		RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, results);
		reply.actionIntent.send(app, 0, fillIn);

		waitFor("reply at the server", () -> server.getMessages().size() == 1);
		assertEquals("Coming", server.getMessages().get(0).text);
		// Sending the reply also cancels the notification.
		assertNull(shadowOf(nm).getNotification(2));
	}

	@Test
	public void longPressCopiesTheText() throws Exception {
		TrackerDatabase.getInstance(app).insertMessage(
				new ChatMessage(3, 1000L, "Gate code 4711", ChatMessage.Direction.INCOMING));
		openChat();
		waitFor("message", () -> messages().getCount() == 1);

		View item = messages().getView(0, null, main.findViewById(R.id.chat_messages));
		// performLongClick returns true only if a listener consumed it, so this also proves the
		// container has one.
		assertTrue(item.findViewById(R.id.message_container).performLongClick());

		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Gate code 4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void blockedOverlayShowsWhenControlsLackChat() throws Exception {
		// Controls with check-in but no chat, so the chat tab opens blocked.
		new TrackerSettings(app).setControls(new TrackingServer.Controls().checkin().toBytes());
		openChat();
		// The null test covers the moments before the overlay is inflated.
		waitFor("overlay shown", () -> main.findViewById(R.id.feature_blocked_overlay) != null
				&& main.findViewById(R.id.feature_blocked_overlay).getVisibility() == View.VISIBLE);
		View overlay = main.findViewById(R.id.feature_blocked_overlay);

		// The change arrives as a broadcast carrying serialized controls. Adding chat must hide
		// the overlay.
		app.sendBroadcast(new Intent("com.lacak.mobile.SERVICE_CONTROLS_CHANGED")
				.putExtra("controls", new TrackingServer.Controls().checkin().chat().toBytes()));
		// The overlay captured earlier must be the one hidden, not a replacement view.
		waitFor("overlay hidden", () -> overlay.getVisibility() == View.GONE);
	}
}

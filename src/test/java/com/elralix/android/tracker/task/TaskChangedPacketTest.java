package com.elralix.android.tracker.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.TrackingTestSupport;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.form.TaskFormActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import app.tracker.RateLimiter;
import stub.server.TrackingServer;

import static com.elralix.android.tracker.TrackingTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushed task and form changes: the app fetches the changed item, stores it, and posts a
 * notification whose tap opens a stack of screens.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskChangedPacketTest {
	private ServiceController<TrackingService> service;
	private TrackingServer server;

	@Before
	public void setUp() throws Exception {
		server = TrackingTestSupport.startServer();
		// FULL_TASK_SYNC_KEY is recorded in the RateLimiter before the service connects, so the
		// limit on the full task sync is already in force when it starts.
		RateLimiter.record(TrackingService.FULL_TASK_SYNC_KEY);
		service = TrackingTestSupport.startConnected();
	}

	@After
	public void tearDown() {
		TrackingTestSupport.tearDown(service, server);
	}

	/**
	 * A task valid from now for one hour (3600000 ms), with dates in the stub server's format.
	 * Type and label are inserted unescaped, so they must not contain quotes.
	 */
	private static String taskJson(int id, String type, String label) {
		long now = System.currentTimeMillis();
		return "{\"type\":\"" + type + "\",\"id\":" + id + ",\"label\":\"" + label + "\",\"description\":\"d\","
				+ "\"location\":{\"address\":\"a\",\"lat\":1,\"lng\":2},\"status\":\"assigned\","
				+ "\"from\":\"" + TrackingServer.formatDate(now) + "\",\"to\":\"" + TrackingServer.formatDate(now + 3600000)
				+ "\",\"creation_date\":\"" + TrackingServer.formatDate(now) + "\"}";
	}

	/**
	 * Blocks on the first value the DAO emits. A removed task comes back as null.
	 */
	private static TaskEntry stored(int id) {
		return TrackerApplication.getTaskDao().observeTaskById(id).toBlocking().first();
	}

	// pushes the change, waits for its notification, and returns the screens its tap opens (class:taskId)
	private List<String> push(String change, int taskId, final String title) throws Exception {
		final NotificationManager manager =
				(NotificationManager) TrackerApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification titles repeat between pushes ("New task" twice). Clearing first makes the
		// wait match this push's notification, not an earlier one.
		manager.cancelAll();
		server.pushTaskChange(change, taskId);
		await(title, new TrackingServer.Condition() {
			@Override public boolean holds() {
				List<Notification> all = shadowOf(manager).getAllNotifications();
				return !all.isEmpty() && title.equals(shadowOf(all.get(0)).getContentTitle().toString());
			}
		});
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		List<String> screens = new ArrayList<>();
		// Each saved intent is one screen of the stack. A screen without taskId shows as -1, e.g.
		// the task list under the details in "Main:-1".
		for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) {
			screens.add(intent.getComponent().getShortClassName() + ":" + intent.getIntExtra("taskId", -1));
		}
		return screens;
	}

	@Test
	public void assignedUpdatedAndRemovedTasks() throws Exception {
		server.addTask(taskJson(8, "task", "Deliver"));
		List<String> screens = push("assigned", 8, "New task");
		assertEquals("Deliver", stored(8).label);
		assertEquals("[" + Main.class.getName() + ":-1, " + TaskDetailsActivity.class.getName() + ":8]", screens.toString());

		server.addTask(taskJson(8, "task", "Deliver twice"));
		push("updated", 8, "Task updated");
		assertEquals("Deliver twice", stored(8).label);

		server.addTask(taskJson(9, "route", "Tour"));
		// "parent_id":9 is spliced in after the checkpoint's opening brace, making it a checkpoint
		// of route 9.
		server.addTask(taskJson(91, "checkpoint", "Stop").replaceFirst("\\{", "{\"parent_id\":9,"));
		screens = push("assigned", 9, "New task");
		assertEquals(RouteDetailsActivity.class.getName() + ":9", screens.get(screens.size() - 1));
		push("updated", 9, "Task updated");
		assertEquals(Integer.valueOf(9), stored(91).parentId);

		// Once the task is removed, the tap opens only Main, still carrying the removed task's id.
		screens = push("removed", 8, "Task deleted");
		assertNull(stored(8));
		assertEquals("[" + Main.class.getName() + ":8]", screens.toString());
	}

	@Test
	public void formChanges() throws Exception {
		server.addTask(taskJson(8, "task", "Deliver"));
		push("assigned", 8, "New task");
		server.addForm("{\"id\":80,\"task_id\":8,\"label\":\"Proof\",\"description\":\"\",\"fields\":[]}");

		List<String> screens = push("form_attached", 8, "Form attached");
		assertEquals("Proof", stored(8).form.getLabel());
		assertEquals("[" + Main.class.getName() + ":-1, " + TaskDetailsActivity.class.getName() + ":8, "
				+ TaskFormActivity.class.getName() + ":8]", screens.toString());

		server.addForm("{\"id\":80,\"task_id\":8,\"label\":\"Proof 2\",\"description\":\"\",\"fields\":[]}");
		push("form_updated", 8, "Form updated");
		assertEquals("Proof 2", stored(8).form.getLabel());

		// The server's tasks are cleared before form_removed. The stored task stays, and only its
		// form is dropped.
		server.clearTasks();
		screens = push("form_removed", 8, "Form removed");
		assertNull(stored(8).form);
		assertEquals(TaskDetailsActivity.class.getName() + ":8", screens.get(screens.size() - 1));
	}
}

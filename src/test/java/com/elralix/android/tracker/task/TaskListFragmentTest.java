package com.elralix.android.tracker.task;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.TrackingTestSupport;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskFilterType;
import com.elralix.android.tracker.task.entity.TaskListSettings;
import com.elralix.android.tracker.task.entity.TaskPeriod;
import com.elralix.android.tracker.task.entity.TaskSortType;
import com.elralix.android.tracker.task.entity.TaskType;
import com.lacak.mobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.tracker.RateLimiter;
import stub.server.TrackingServer;

import static com.elralix.android.tracker.TrackingTestSupport.await;
import static com.elralix.android.tracker.task.TaskTestData.save;
import static com.elralix.android.tracker.task.TaskTestData.task;
import static com.elralix.android.tracker.task.entity.TaskStatus.assigned;
import static com.elralix.android.tracker.task.entity.TaskStatus.done;
import static com.elralix.android.tracker.task.entity.TaskType.checkpoint;
import static com.elralix.android.tracker.task.entity.TaskType.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task list hosted on a plain activity. Most tests use only locally saved tasks, with no
 * server or service.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListFragmentTest {
	private ServiceController<TrackingService> service;
	private TrackingServer server;

	/**
	 * In tests that never connect, service and server are still null here.
	 */
	@After
	public void tearDown() {
		TrackingTestSupport.tearDown(service, server);
	}

	/**
	 * commitNow attaches the fragment before returning, so its views exist at once. Each call
	 * builds a new host, so only stored settings carry over between calls.
	 */
	private TaskListFragment open() {
		ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
		TaskListFragment fragment = new TaskListFragment();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	// waits until the list shows these rows, in this order
	private static void shows(final TaskListFragment fragment, final String labels) throws InterruptedException {
		// Compared against List.toString(), e.g. "[Able, alpha, Bravo]".
		await(labels, new TrackingServer.Condition() {
			@Override public boolean holds() {
				TaskItemAdapter adapter = (TaskItemAdapter) fragment.taskList.getAdapter();
				List<String> shown = new ArrayList<>();
				for (int i = 0; i < adapter.getItemCount(); i++) shown.add(adapter.getItem(i).label);
				return shown.toString().equals(labels);
			}
		});
	}

	@Test
	public void listsTasksOfPeriodFilteredAndSortedAndKeepsTheChoice() throws Exception {
		// Tasks 3 and 7 are tomorrow's, the rest today's. Checkpoints 5 and 6 belong to route 4
		// and never show as rows of their own.
		save(task(1, TaskType.task, null, "Bravo", assigned, 0),
				task(2, TaskType.task, null, "alpha", done, 0),
				task(3, TaskType.task, null, "Delta", assigned, 1),
				task(4, route, null, "Able", assigned, 0),
				task(5, checkpoint, 4, "Start", assigned, 0),
				task(6, checkpoint, 4, "End", assigned, 0),
				task(7, route, null, "Echo", assigned, 1));
		TaskListFragment fragment = open();

		shows(fragment, "[Able, alpha, Bravo]");
		assertEquals(View.GONE, fragment.emptyView.getVisibility());
		TaskItemAdapter adapter = (TaskItemAdapter) fragment.taskList.getAdapter();
		// Row 0 is route "Able". Its two address lines show its checkpoints' addresses, Start then
		// End, instead of its own.
		TaskListItemViewHolder row = adapter.createViewHolder(fragment.taskList, 0);
		adapter.bindViewHolder(row, 0);
		assertEquals("Start street", row.taskAddress.getText().toString());
		assertEquals("End street", row.taskAddressTo.getText().toString());

		fragment.filterButton.performClick();
		// The unfinished filter drops "alpha", the only task marked done.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.taskFilterMenuUnfinished, 0);
		shows(fragment, "[Able, Bravo]");
		fragment.sortButton.performClick();
		// Every end time is 18:00 plus the id in minutes, so Bravo (18:01) comes before Able
		// (18:04).
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.taskSortEndTime, 0);
		shows(fragment, "[Bravo, Able]");

		// Tomorrow holds Delta and Echo, and Echo is a route without checkpoints.
		fragment.periodSpinner.setSelection(TaskPeriod.TOMORROW.ordinal());
		shows(fragment, "[Delta, Echo]");
		adapter.bindViewHolder(row, 1); // the row shown again for a route without checkpoints
		// A route without checkpoints shows empty address lines, not its own address.
		assertEquals("", row.taskAddress.getText().toString());
		assertEquals("", row.taskAddressTo.getText().toString());

		// Period, filter and sort are kept in the settings, and a newly opened list starts on the
		// kept period.
		TaskListSettings kept = TrackerApplication.getSettings().getTaskListSettings();
		assertEquals(TaskPeriod.TOMORROW, kept.period);
		assertEquals(TaskFilterType.unfinished, kept.filterType);
		assertEquals(TaskSortType.endTime, kept.sortType);
		assertEquals(TaskPeriod.TOMORROW.ordinal(), open().periodSpinner.getSelectedItemPosition());
	}

	@Test
	public void refreshLoadsTheServersTasks() throws Exception {
		server = TrackingTestSupport.startServer();
		RateLimiter.record(TrackingService.FULL_TASK_SYNC_KEY);
		service = TrackingTestSupport.startConnected();
		server.addTask("{\"type\":0,\"id\":7,\"label\":\"From server\",\"description\":\"d\",\"location\":{\"address\":\"a\","
				+ "\"lat\":1,\"lng\":2},\"from\":\"" + TrackingServer.formatDate(System.currentTimeMillis())
				+ "\",\"to\":\"" + TrackingServer.formatDate(System.currentTimeMillis() + 3600000) + "\",\"status\":1,"
				+ "\"creation_date\":\"" + TrackingServer.formatDate(System.currentTimeMillis()) + "\"}");
		TaskListFragment fragment = open();
		// The task exists only on the server, so the list stays empty until a refresh fetches it.
		shows(fragment, "[]");

		// SwipeRefreshLayout gives no public way to fire its listener, so the private mListener is
		// read by reflection and called directly.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.taskRefreshLayout)).onRefresh();

		shows(fragment, "[From server]");
		TaskEntry stored = TrackerApplication.getTaskDao().observeTaskById(7).toBlocking().first();
		assertEquals("From server", stored.label);
	}

	@Test
	public void aRowOpensTheTaskOrRouteDetails() throws Exception {
		save(task(1, TaskType.task, null, "A task", assigned, 0),
				task(4, route, null, "B route", assigned, 0),
				task(5, checkpoint, 4, "Stop", assigned, 0));
		TaskListFragment fragment = open();
		shows(fragment, "[A task, B route]");
		// Measuring and laying out the list creates its view holders. Without this,
		// findViewHolderForAdapterPosition finds nothing.
		fragment.taskList.measure(1000, 2000);
		fragment.taskList.layout(0, 0, 1000, 2000);

		// A task row opens TaskDetailsActivity and a route row opens RouteDetailsActivity, each
		// carrying the row's id as taskId.
		fragment.taskList.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent opened = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("taskId", -1));

		fragment.taskList.findViewHolderForAdapterPosition(1).itemView.performClick();
		opened = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(RouteDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(4, opened.getIntExtra("taskId", -1));

		// The route screen lists its checkpoint, and tapping it opens that checkpoint's details.
		RouteDetailsActivity details = Robolectric.buildActivity(RouteDetailsActivity.class, opened).setup().get();
		final RecyclerView checkpoints = details.findViewById(R.id.checkpointList);
		await("checkpoints", new TrackingServer.Condition() {
			@Override public boolean holds() {
				return checkpoints.getAdapter().getItemCount() == 1;
			}
		});
		checkpoints.measure(1000, 2000);
		checkpoints.layout(0, 0, 1000, 2000);
		checkpoints.findViewHolderForAdapterPosition(0).itemView.performClick();
		opened = shadowOf(details).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(5, opened.getIntExtra("taskId", -1));
		assertTrue(((TextView) details.findViewById(R.id.taskLabel)).getText().toString().contains("B route"));
	}
}

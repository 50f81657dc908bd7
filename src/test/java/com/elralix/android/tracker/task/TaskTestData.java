package com.elralix.android.tracker.task;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskLocation;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;

import java.util.Arrays;

import org.joda.time.DateTime;

/** Tasks as the server would have sent them, written into the app's tasks table. */
final class TaskTestData {
	private TaskTestData() {}

	/**
	 * Values derive from the id so tests can predict them. Order equals id. Latitude is 52 +
	 * id/100 (id 4 gives 52.04). The task runs from 08:00 to 18:00 plus id minutes (id 7 ends
	 * 18:07), dayOffset days from today.
	 */
	static TaskEntry task(int id, TaskType type, Integer parentId, String label, TaskStatus status, int dayOffset) {
		TaskEntry t = new TaskEntry();
		t.id = id;
		t.type = type;
		t.parentId = parentId;
		t.order = id;
		t.label = label;
		t.description = label + " description";
		t.location = new TaskLocation();
		t.location.address = label + " street";
		t.location.lat = 52.0 + id / 100.0;
		t.location.lng = 13.0;
		t.location.radius = 100;
		DateTime day = DateTime.now().withTimeAtStartOfDay().plusDays(dayOffset);
		t.from = day.plusHours(8);
		t.to = day.plusHours(18).plusMinutes(id);
		t.status = status;
		t.creationDate = DateTime.now();
		t.syncDate = DateTime.now();
		return t;
	}

	/**
	 * Writes straight into the DAO, with no server involved.
	 */
	static void save(TaskEntry... tasks) {
		TrackerApplication.getTaskDao().saveTasks(Arrays.asList(tasks), null, null);
	}
}

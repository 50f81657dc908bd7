/*
 * Applies a server notice that a task changed, then tells the user about it. When the packet
 * carries task data, the tasks are stamped with the change date and saved, or the task is deleted.
 * Otherwise the stored task is read and only form and removal changes are applied. The affected
 * task then becomes a notification whose title, text and tap target depend on the change type; the
 * tap opens the main screen, or a details or form screen with its parent stack rebuilt.
 */
package com.elralix.android.tracker.network.packets.in.json;

import app.tracker.AppLog;
import app.tracker.TaskDao;
import app.tracker.TrackerClient;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.lacak.mobile.R;
import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.call.task.TaskData;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.task.RouteDetailsActivity;
import com.elralix.android.tracker.task.TaskDetailsActivity;
import com.elralix.android.tracker.task.entity.TaskChangeType;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.form.TaskFormActivity;

import java.text.MessageFormat;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class TaskChangedPacket extends TaskData implements IncomingPacket {

	/**
	 * Chooses which screen a notification tap opens: the main screen, the task or route details,
	 * or the task form.
	 */
	public enum ShowTarget {
		main,
		details,
		formDetails,
	}

	private final TaskDao taskDao = TrackerApplication.getTaskDao();

	public TaskChangeType changeType;
	public int taskId;
	public DateTime changeDate;

	@Override
	public void execute(TrackerClient trackerClient) {
		AppLog.debug("Received %s", this);
		Interval range = trackerClient.getSettings().getTaskSyncRange();

		List<TaskEntry> tasks = getTasks();
		TaskEntry changedTask = null;
		if (tasks != null) {
			for (TaskEntry entry: tasks) {
				entry.syncDate = changeDate;
				trySetFormAndFiles(entry);
				// A matching task counts as changed only when its from–to span overlaps the sync
				// range; a task outside that range is saved but gets no notification.
				if (entry.id == taskId && range.overlaps(new Interval(entry.from, entry.to))) {
					changedTask = entry;
				}
			}
			if (changeType == TaskChangeType.removed) {
				taskDao.deleteTask(taskId);
			} else {
				taskDao.saveTasks(tasks, changeDate, taskId, true);
			}
		} else {
			// The stored task is read before any deletion below, so a removed task can still be
			// named in the notification.
			changedTask = taskDao.observeTaskById(taskId).toBlocking().first();
			try {
				// Other change types have no stored effect in this branch.
				switch (changeType) {
					case form_removed:
						taskDao.saveForm(taskId, null);
						break;
					case form_updated:
					case form_attached:
						taskDao.saveForm(taskId, getSingleForm());
						break;
					case removed:
						taskDao.deleteTask(taskId);
						break;
				}
			} catch (Exception e) {
				AppLog.error("Failed to handle task change", e);
			}
		}

		TrackingService service = trackerClient.getService();
		if (service != null && changedTask != null) {
			showNotification(service, changedTask);
		}
	}

	/**
	 * Returns the first form in the task data, or null when there are none.
	 */
	public Form getSingleForm() {
		List<Form> forms = getForms();
		return forms == null || forms.isEmpty() ? null : forms.get(0);
	}

	private void showNotification(TrackingService service, TaskEntry task) {
		Integer title = null;
		Integer text = null;
		Integer notificationId = null;
		ShowTarget showTarget = null;
		switch (changeType) {
			case assigned:
				title = R.string.taskAssignedTitle;
				text = R.string.taskAssignedText;
				showTarget = ShowTarget.details;
				break;
			case updated:
				title = R.string.taskUpdatedTitle;
				text = R.string.taskUpdatedText;
				showTarget = ShowTarget.details;
				break;
			case removed:
				title = R.string.taskDeletedTitle;
				text = R.string.taskDeletedText;
				showTarget = ShowTarget.main;
				break;
			case progress_changed:
				//nothing to do
				return;
			case status_changed:
				showTarget = ShowTarget.details;
				// Done, delayed and faulty share notification id 5, while the others fall back to
				// 4 below. Any other status leaves the title unset and ends in the warning.
				switch (task.status) {
					case done:
					case delayed:
					case faulty:
						title = R.string.taskDoneTitle;
						text = R.string.taskDoneText;
						notificationId = 5;
						break;
					case failed:
						title = R.string.taskFailedTitle;
						text = R.string.taskFailedText;
						break;
					case arrived:
						title = R.string.taskArrivedTitle;
						text = R.string.taskArrivedText;
						break;
				}
				break;
			case form_attached: {
				title = R.string.taskFormAttachedTitle;
				text = R.string.taskFormAttachedText;
				showTarget = ShowTarget.formDetails;
				break;
			}
			case form_removed: {
				title = R.string.taskFormRemovedTitle;
				text = R.string.taskFormRemovedText;
				showTarget = ShowTarget.details;
				break;
			}
			case form_updated: {
				Form newForm = findFormForTask(task);
				if (newForm == null || task.form == null) {
					AppLog.error("Missing task form: new=" + this + "; old=" + task.form);
				} else {
					DateTime newSubmitDate = newForm.getSubmitted();
					// A submit time later than the stored form's means the form was submitted: old
					// 10:00 and new 10:05 give the submitted text, while no new time, or 10:00
					// again, gives the updated text.
					if (newSubmitDate == null ||
							task.form.getSubmitted() != null &&
									!newSubmitDate.isAfter(task.form.getSubmitted())) {
						title = R.string.taskFormUpdatedTitle;
						text = R.string.taskFormUpdatedText;
					} else {
						title = R.string.taskFormSubmittedTitle;
						text = R.string.taskFormSubmittedText;
					}
					showTarget = ShowTarget.formDetails;
					break;
				}
				break;
			}
		}

		// Reached when a status or form change has no matching text, or when a form is missing.
		if (title == null || text == null || showTarget == null) {
			AppLog.warn("Failed to create task change notification " + this + ":" + task);
			return;
		}

		Class<?> intentClass = Main.class;
		if (showTarget == ShowTarget.details) {
			intentClass = task.type == TaskType.route ? RouteDetailsActivity.class : TaskDetailsActivity.class;
		} else if (showTarget == ShowTarget.formDetails) {
			intentClass = TaskFormActivity.class;
		}

		PendingIntent intent = createNotificationPendingIntent(service, showTarget, intentClass, task.id);

		// The task label fills the placeholder in the text resource through MessageFormat.
		service.showNotification(service.getString(title), MessageFormat.format(service.getString(text), task.label),
				notificationId == null ? 4 : notificationId, "event", intent);
	}

	public static PendingIntent createNotificationPendingIntent(Context ctx, ShowTarget target,
	                                                            Class<?> taskClickTarget, int taskId) {
		Intent intent = new Intent(ctx, taskClickTarget);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", "task_change");
		intent.putExtra("taskId", taskId);

		// Both paths use request code 2 with FLAG_UPDATE_CURRENT, so a later notification for the
		// same activity overwrites the extras of an earlier pending intent.
		if (target == ShowTarget.main) {
			return PendingIntent.getActivity(ctx, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
			// The parent activities come from the target's declared parent chain, so Back leads
			// through them.
			stackBuilder.addParentStack(taskClickTarget);
			if (target == ShowTarget.formDetails) {
				// The form screen's parent is the last intent before the target is added, and it
				// also gets the task id so it opens the same task.
				stackBuilder.editIntentAt(stackBuilder.getIntentCount() - 1).putExtra("taskId", taskId);
			}
			stackBuilder.addNextIntent(intent);
			return stackBuilder.getPendingIntent(2, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	@Override
	public String toString() {
		return "TaskChangedPacket{" +
				"changeType=" + changeType +
				", taskId=" + taskId +
				", changeDate=" + changeDate +
				", taskDao=" + taskDao +
				"} " + super.toString();
	}
}

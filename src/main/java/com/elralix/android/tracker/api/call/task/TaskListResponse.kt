/*
 * Applies a task list reply. Each task is stamped with the reply's sync date and given its form
 * and files. The handler then records the sync time and saves the tasks. It notifies the service
 * when new ones arrived and the request asked for that.
 */
package com.elralix.android.tracker.api.call.task

import app.tracker.TrackerClient
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.api.ApiResponse
import com.elralix.android.tracker.api.CallInfo
import com.elralix.android.tracker.task.entity.TaskEntry
import org.joda.time.DateTime

class TaskListResponse : TaskData(), ApiResponse<TaskListData> {

    var syncDate: DateTime? = null

    override fun execute(call: CallInfo, sender: TrackerClient, requestData: TaskListData) {
        // A null list counts as empty, so the sync time is still recorded and saved.
        val taskList = tasks.orEmpty()

        taskList.forEach { task ->
            task.syncDate = syncDate
            trySetFormAndFiles(task)
        }

        TrackerApplication.getSettings().setLastTaskSyncTime(syncDate)

        // syncDate is passed as the second argument only for a full sync, null otherwise; the
        // returned count is treated as the number of new tasks.
        val newTasks = TrackerApplication.getTaskDao().saveTasks(taskList, if (requestData.fullSync) syncDate else null, null)

        if (requestData.notifyAboutNew && newTasks > 0) {
            // With no running service, the notification is skipped.
            sender.service?.newTasksAvailable(newTasks)
        }
    }

    override fun toString() = "TaskListResponse(tasks=$tasks, forms=$forms, syncDate=$syncDate, files=$files)"

}

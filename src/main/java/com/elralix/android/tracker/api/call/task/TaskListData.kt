/*
 * Request options: whether this is a full sync and whether to announce new tasks.
 */
package com.elralix.android.tracker.api.call.task

data class TaskListData(
        val fullSync: Boolean,
        val notifyAboutNew: Boolean
)

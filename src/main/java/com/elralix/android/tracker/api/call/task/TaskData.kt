/*
 * Holds the task, form and file lists from a server reply and links them: a task finds its form by
 * task id, then that form's files by form id.
 */
package com.elralix.android.tracker.api.call.task

import com.elralix.android.tracker.task.entity.TaskEntry
import com.elralix.android.tracker.task.entity.file.FilesHolder
import com.elralix.android.tracker.task.entity.form.Form
import com.elralix.android.tracker.upload.entity.FileInfo

open class TaskData {

    var tasks: List<TaskEntry>? = null

    var forms: List<Form>? = null

    var files: Map<Int, List<FileInfo>>? = null

    /**
     * If no form matches, the task is left unchanged; if a form matches but files has no entry for
     * its id, only the form is set.
     */
    fun trySetFormAndFiles(task: TaskEntry) {
        findFormForTask(task)?.let { form ->
            task.form = form
            files?.get(form.id)?.let { filesForForm ->
                task.files = FilesHolder(filesForForm)
            }
        }
    }

    /**
     * Returns the first match, or null when forms is null or nothing matches.
     */
    fun findFormForTask(task: TaskEntry): Form? = forms?.find { f -> f.taskId == task.id }

}

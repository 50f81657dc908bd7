/*
 * Binds the generic file picker to a task form: each start method records a FormFilePickRequest
 * for the form field and task, then launches the camera, document picker, gallery or SignActivity.
 * The base class callbacks handle camera, document and gallery results. The signature result comes
 * back under request code 9991 through handleOtherResult into handleSignResult, which sends a
 * file-create call to the tracking service together with local file data. It then clears the
 * pending request and picker path so a later result cannot reuse them. Progress display is left to
 * the hosting task activity.
 */
package com.elralix.android.tracker.task.form

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import app.tracker.AppLog
import app.tracker.TrackerState
import com.lacak.mobile.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.activity.SignActivity
import com.elralix.android.tracker.api.call.task.TaskFormFileCreateCall
import com.elralix.android.tracker.task.BaseTaskActivity
import com.elralix.android.tracker.task.entity.TaskEntry
import com.elralix.android.tracker.task.entity.file.LocalFileData
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.elralix.android.tracker.upload.BaseFilePicker
import java.io.File

class TaskFormFilePicker : BaseFilePicker<FormFilePickRequest> {
    private val activity: BaseTaskActivity

    constructor(activity: BaseTaskActivity) : super(activity) {
        this.activity = activity
    }

    override val requestClass: Class<FormFilePickRequest>
        get() = FormFilePickRequest::class.java

    override fun showProgress() {
        activity.showProgress(true)
    }

    override fun hideProgress() {
        activity.hideProgress()
    }

    /**
     * Needs a non-empty SIGN_PATH extra and a pending request; without either, nothing is sent and
     * the pending request is left in place.
     */
    private fun handleSignResult(data: Intent?) {
        val path = data?.getStringExtra("SIGN_PATH")
        AppLog.debug(path)
        if (TextUtils.isEmpty(path) || pendingRequest == null) {
            return
        }
        pendingRequest?.apply {
            val service = TrackingService.getInstance()
            if (service == null || TrackingService.getTrackerState() != TrackerState.CONNECTED) {
                Toast.makeText(activity,
                        activity.getString(R.string.formUploadErrorNoConnection),
                        Toast.LENGTH_LONG).show()
                // This leaves only the apply block, so the pending request and path below are
                // still cleared after the connection toast.
                return@apply
            }
            val file = File(path)
            service.pendingRequests.send(TaskFormFileCreateCall(taskId, field.id, file.name, false, file.length(), null),
                    LocalFileData(taskId, field.id, file.name, file.length(), path!!, field.allowedFileType, path))
        }
        pendingRequest = null
        pickerPath = null
    }

    fun startImageCapture(field: AbstractFileField<*>, task: TaskEntry) {
        // The returned path is kept so saveState can store it and restoreState can reinitialize
        // the camera picker with it.
        pickerPath = imagePicker.pickImage()
        pendingRequest = FormFilePickRequest(field, task.id, false)
    }

    fun startDocumentPick(field: AbstractFileField<*>, task: TaskEntry) {
        documentPicker.pickFile()
        pendingRequest = FormFilePickRequest(field, task.id)
    }

    fun startGalleryPick(field: AbstractFileField<*>, task: TaskEntry) {
        galleryPicker.pickImage()
        pendingRequest = FormFilePickRequest(field, task.id)
    }

    fun startSignature(field: AbstractFileField<*>, task: TaskEntry) {
        pendingRequest = FormFilePickRequest(field, task.id)
        val intent = Intent(this.activity, SignActivity::class.java)
        this.activity.startActivityForResult(intent, 9991)
    }

    override fun handleOtherResult(requestCode: Int, data: Intent?) {
        when (requestCode) {
            // Result of SignActivity started by startSignature
            9991 -> handleSignResult(data)
        }
    }
}

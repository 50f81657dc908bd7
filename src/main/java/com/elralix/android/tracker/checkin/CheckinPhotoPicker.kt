/*
 * Starts the image picker for check-in photos and records a PhotoPickRequest as the pending
 * request; progress callbacks and other results do nothing.
 */
package com.elralix.android.tracker.checkin

import android.app.Activity
import android.content.Intent
import com.elralix.android.tracker.upload.BaseFilePicker

class CheckinPhotoPicker(activity: Activity) : BaseFilePicker<PhotoPickRequest>(activity) {

    override val requestClass: Class<PhotoPickRequest> get() = PhotoPickRequest::class.java

    override fun handleOtherResult(requestCode: Int, data: Intent?) {}

    override fun showProgress() {}

    override fun hideProgress() {}

    fun launchPicker() {
        // The picker's returned path and the new request are both set on each launch.
        pickerPath = imagePicker.pickImage()
        pendingRequest = PhotoPickRequest()
    }
}

/*
 * Handles the server's result for a task form submission. A nonzero code is mapped to a message
 * resource and shown as a long toast through onUiThread. For every nonzero code except
 * OPERATION_NOT_PERMITTED_CODE, the service is also told the submission failed. execute never
 * reads fieldErrors.
 */
package com.elralix.android.tracker.network.packets.`in`.json

import android.content.Context
import android.os.Handler
import android.widget.Toast
import app.tracker.AppLog
import app.tracker.TrackerClient
import com.lacak.mobile.R
import com.elralix.android.tracker.network.packets.IncomingPacket

const val OPERATION_NOT_PERMITTED_CODE = 13

const val NOT_FOUND_CODE = 201

const val VALIDATION_ERROR = 242

const val INVALID_TASK_STATE = 255

// Runs the block on the main thread, at once if already there
fun Context.onUiThread(block: () -> Unit) {
    // On the main thread the block runs synchronously. From any other thread it is posted to the
    // main queue and runs later, after this call returns.
    if (mainLooper.thread == Thread.currentThread()) {
        block()
    } else {
        Handler(mainLooper)
                .post { block() }
    }
}

data class FormSubmissionResult(val taskId: Int,
                                val formId: Int,
                                val code: Int,
                                val fieldErrors: List<FieldError>?) : IncomingPacket {
    override fun execute(dataSender: TrackerClient) {
        if (code != 0) {
            // Example: 242 selects formSubmissionErrorInvalidValues, and an unlisted code such as
            // 500 falls to the generic string. The code itself is passed to getString as a format
            // argument.
            val resId = when (code) {
                OPERATION_NOT_PERMITTED_CODE -> R.string.formSubmissionErrorForbidden
                NOT_FOUND_CODE -> R.string.taskNotFoundMessage
                VALIDATION_ERROR -> R.string.formSubmissionErrorInvalidValues
                INVALID_TASK_STATE -> R.string.formSubmissionErrorTaskStatus
                else -> R.string.formSubmissionErrorGeneric
            }
            dataSender.service?.apply {
                onUiThread {
                    Toast.makeText(dataSender.service,
                            getString(resId, code),
                            Toast.LENGTH_LONG).show()
                }
                // A forbidden result still shows its toast but skips onSubmissionFailed.
                if (code != OPERATION_NOT_PERMITTED_CODE) {
                    onSubmissionFailed(false)
                }
            }
        }

        AppLog.info(this.toString())
    }
}

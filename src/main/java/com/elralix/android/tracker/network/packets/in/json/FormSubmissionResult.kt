package com.elralix.android.tracker.network.packets.`in`.json

import android.widget.Toast
import app.tracker.AppLog
import app.tracker.TrackerClient
import com.lacak.mobile.R
import com.elralix.android.tracker.network.packets.IncomingPacket

data class FormSubmissionResult(val taskId: Int,
                                val formId: Int,
                                val code: Int,
                                val fieldErrors: List<FieldError>?) : IncomingPacket {
    override fun execute(dataSender: TrackerClient) {
        if (code != 0) {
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
                if (code != OPERATION_NOT_PERMITTED_CODE) {
                    onSubmissionFailed(false)
                }
            }
        }

        AppLog.info(this.toString())
    }
}

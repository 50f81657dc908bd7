/*
 * Handles an error reply from the API. It shows the code and description in a long toast on the UI
 * thread, broadcasts both locally and logs the reply.
 */
package com.elralix.android.tracker.api

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.widget.Toast
import app.tracker.AppLog
import app.tracker.TrackerClient
import com.elralix.android.tracker.network.packets.`in`.json.onUiThread

class ApiErrorResponse : ApiResponse<Any> {
    var code: Int? = null
    var description: String? = null

    override fun toString(): String {
        return "ApiErrorResponse{" +
                "code=" + code +
                ", description='" + description + '\'' +
                '}'
    }

    /**
     * The toast and the broadcast need a non-null service context. Without one, only the log line
     * runs.
     */
    override fun execute(call: CallInfo, sender: TrackerClient, requestData: Any) {
        val context = sender.service
        if (context != null) {
            context.onUiThread {
                Toast.makeText(
                        context,
                        " ERROR $code: $description",
                        Toast.LENGTH_LONG
                ).show()
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.lacak.mobile.GOT_API_ERROR").apply {
                        // Receivers read the extras under the keys errorCode and errorDesc, and
                        // either value may be null.
                        putExtra("errorCode", code)
                        putExtra("errorDesc", description)
                    }
            )
        }
        AppLog.error("Error: $this")
    }
}

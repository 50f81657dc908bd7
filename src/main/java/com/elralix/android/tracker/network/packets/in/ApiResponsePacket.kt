/*
 * Decodes an HTTP API reply into a typed response object and passes it to the service's
 * pending-request tracker. The companion maps each call path to a response class. decodeResponse
 * uses ApiErrorResponse for any non-OK status; otherwise it looks up call.path and reads the body
 * with the shared JSON mapper. execute decodes and logs the result, then delivers it together with
 * its CallInfo and the client. A null result, from an unmapped path or a failed read, is logged as
 * a warning instead of delivered.
 */
package com.elralix.android.tracker.network.packets.`in`

import app.tracker.AppLog
import org.jboss.netty.handler.codec.http.HttpResponseStatus
import app.tracker.JsonMapper
import app.tracker.TrackerClient
import com.elralix.android.tracker.api.ApiErrorResponse
import com.elralix.android.tracker.api.ApiResponse
import com.elralix.android.tracker.api.CallInfo
import com.elralix.android.tracker.api.call.checkin.CheckinImageCreateResponse
import com.elralix.android.tracker.api.call.config.ConfigResponse
import com.elralix.android.tracker.api.call.geocoder.GeocoderSearchLocationResponse
import com.elralix.android.tracker.api.call.task.TaskFormFileCreateResponse
import com.elralix.android.tracker.api.call.task.TaskListResponse
import com.elralix.android.tracker.network.packets.IncomingPacket
import java.io.IOException
import java.io.InputStream

class ApiResponsePacket(val call: CallInfo, val code: Int, private val body: InputStream) : IncomingPacket {
    companion object {
        const val TASK_LIST = "task/list"
        const val TASK_FORM_FILE_CREATE = "task/form/file/create"
        const val DEALER_GET_UI_CONFIG = "dealer/get_ui_config"
        const val CHECKIN_IMAGE_CREATE = "checkin/image/create"
        const val GEOCODER_SEARCH_LOCATION = "geocoder/search_location"

        // Response classes by API call path
        private val responses = mapOf(
                TASK_LIST to TaskListResponse::class.java,
                TASK_FORM_FILE_CREATE to TaskFormFileCreateResponse::class.java,
                DEALER_GET_UI_CONFIG to ConfigResponse::class.java,
                CHECKIN_IMAGE_CREATE to CheckinImageCreateResponse::class.java,
                GEOCODER_SEARCH_LOCATION to GeocoderSearchLocationResponse::class.java
        )

        // Any status other than OK is decoded as an error response
        fun decodeResponse(call: CallInfo, code: Int, body: InputStream): ApiResponse<*>? {
            // Example: status 404 on "task/list" decodes as ApiErrorResponse. Status 200 on a path
            // missing from the map gives a null class, so the body is never read and null is
            // returned.
            val responseClass = if (code != HttpResponseStatus.OK.code) {
                ApiErrorResponse::class.java
            } else {
                // The lookup matches the exact path string, so a new call needs an entry in the
                // map above before its responses can be decoded.
                responses[call.path]
            }
            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            return responseClass?.let { JsonMapper.mapper.readValue(body, it) }
        }
    }

    override fun execute(dataSender: TrackerClient) {
        val response = try {
            // Only IOException is caught below; anything else thrown while decoding leaves
            // execute.
            decodeResponse(call, code, body).also {
                AppLog.debug("Received response: %s", it)
            }
        } catch (e: IOException) {
            AppLog.error(e)
            null
        }

        if (response != null) {
            // With no service or no pending-request holder, the decoded response is dropped
            // without a log entry.
            dataSender.service?.pendingRequests
                    ?.deliver(response, call, dataSender)
        } else {
            // Reached both for an unmapped path and after a caught IOException.
            AppLog.warn("Unknown response class for $call")
        }
    }

    override fun toString() = "ApiResponsePacket{code=$code, body='$body', call=$call}"


}

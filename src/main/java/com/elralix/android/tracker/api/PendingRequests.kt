/*
 * Keeps the request data for each sent API call until its reply is delivered. send checks the data
 * type, gives the call the next id, stores the data under the path and id, then sends the packet.
 * deliver looks up the same key, removes the entry and passes its data to the response.
 */
package com.elralix.android.tracker.api

import app.tracker.AppLog
import app.tracker.TrackerClient
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.api.call.ApiCall
import com.elralix.android.tracker.network.packets.out.ApiCallPacket
import java.util.concurrent.atomic.AtomicInteger

class PendingRequests(
        private val service: TrackingService
) {
    /**
     * Insertion order lets eviction pick the oldest entry first.
     */
    private val requests = LinkedHashMap<CallInfo, Any>()
    private val requestCounter = AtomicInteger(0)

    fun <E> deliver(response: ApiResponse<in E>, call: CallInfo, sender: TrackerClient) {
        // Returns without running the response when no data is stored for this call.
        val requestData: E = requests[call] as? E ?: return
        requests.remove(call)
        response.execute(call, sender, requestData)
    }

    @Synchronized
    fun send(call: ApiCall, requestData: Any) {
        if (!call.getRequestDataClass().isAssignableFrom(requestData.javaClass)) {
            throw IllegalArgumentException(
                    "requestData should be ${call.getRequestDataClass()}, but was ${requestData.javaClass}"
            )
        }

        AppLog.debug("Request data: %s", requestData)
        val requestId = requestCounter.incrementAndGet()
        // Drop the oldest pending request once the limit is reached
        if (requests.size >= 64) {
            requests.remove(requests.entries.iterator().next().key)
        }
        requests[CallInfo(call.getActionPath(), requestId)] = requestData
        service.send(ApiCallPacket(requestId, call))
    }

    fun clear() {
        requests.clear()
        // After clear, ids start again at 1.
        requestCounter.set(0)
    }
}

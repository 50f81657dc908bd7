/*
 * Contract for a decoded API reply that acts on its original request data.
 */
package com.elralix.android.tracker.api

import app.tracker.TrackerClient

interface ApiResponse<R> {
    fun execute(call: CallInfo, sender: TrackerClient, requestData: R)
}

/*
 * Key that pairs an action path with its request id for pending lookups.
 */
package com.elralix.android.tracker.api

data class CallInfo(
        val path: String,
        private val requestId: Int
)

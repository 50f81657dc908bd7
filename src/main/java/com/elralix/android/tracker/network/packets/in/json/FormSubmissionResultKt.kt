package com.elralix.android.tracker.network.packets.`in`.json

import android.content.Context
import android.os.Handler

const val OPERATION_NOT_PERMITTED_CODE = 13

const val NOT_FOUND_CODE = 201

const val VALIDATION_ERROR = 242

const val INVALID_TASK_STATE = 255

// Runs the block on the main thread, at once if already there
fun Context.onUiThread(block: () -> Unit) {
    if (mainLooper.thread == Thread.currentThread()) {
        block()
    } else {
        Handler(mainLooper)
                .post { block() }
    }
}

package com.elralix.android.tracker.task.form

import app.tracker.Registry
import app.tracker.Resource

class TaskFormRegistry {
    companion object {
        private val registry = ImageLoadListener()
        @JvmStatic
        fun getRegistry(): Registry<String, Resource> = registry
    }
}

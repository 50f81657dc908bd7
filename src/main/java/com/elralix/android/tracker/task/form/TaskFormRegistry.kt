/*
 * Hands out one shared ImageLoadListener, created with the companion, as the Glide request
 * listener for string-loaded drawables.
 */
package com.elralix.android.tracker.task.form

import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener

class TaskFormRegistry {
    companion object {
        private val registry = ImageLoadListener()
        @JvmStatic
        fun getRegistry(): RequestListener<String, GlideDrawable> = registry
    }
}

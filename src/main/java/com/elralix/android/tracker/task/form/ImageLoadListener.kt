/*
 * Glide request listener for form images that logs load failures and otherwise leaves all handling
 * to Glide.
 */
package com.elralix.android.tracker.task.form

import app.tracker.AppLog
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class ImageLoadListener : RequestListener<String, GlideDrawable> {

	override fun onException(e: Exception, url: String, target: Target<GlideDrawable>, isFirst: Boolean): Boolean {
		return logLoadError(e, url, target, isFirst)
	}

	override fun onResourceReady(resource: GlideDrawable, url: String, target: Target<GlideDrawable>,
								 fromCache: Boolean, isFirstResource: Boolean): Boolean {
		return handleResourceReady(resource, url,
				target, fromCache, isFirstResource)
	}

	fun logLoadError(e: Exception, url: String, target: Target<GlideDrawable>, isFirst: Boolean): Boolean {
		AppLog.error(e, "Error loading image")
		// Returning false tells Glide the failure was not handled, so its usual error handling on
		// the target still runs.
		return false
	}

	fun handleResourceReady(resource: GlideDrawable, url: String,
							target: Target<GlideDrawable>, fromCache: Boolean, isFirstResource: Boolean): Boolean {
		// Returning false lets Glide set the loaded drawable on the target as usual.
		return false
	}
}

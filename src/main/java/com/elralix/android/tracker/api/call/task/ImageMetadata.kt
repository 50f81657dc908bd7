/*
 * Image orientation sent with a form file create request.
 */
package com.elralix.android.tracker.api.call.task

data class ImageMetadata(
    val orientation: Int
)

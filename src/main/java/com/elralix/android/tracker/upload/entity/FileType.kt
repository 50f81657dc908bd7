/*
 * Kind of a stored file: either a plain file or an image.
 */
package com.elralix.android.tracker.upload.entity

enum class FileType {
    file,
    image
}

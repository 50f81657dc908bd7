/*
 * State of a stored file. Its only value is uploaded, and FileInfo holds it as nullable.
 */
package com.elralix.android.tracker.upload.entity

enum class FileState {
    uploaded
}

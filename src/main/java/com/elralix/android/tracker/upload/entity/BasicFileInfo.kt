/*
 * Read-only id, name, size and optional type shared by file records.
 */
package com.elralix.android.tracker.upload.entity

interface BasicFileInfo {
    val id: Long
    val name: String
    val size: Long
    val type: FileType?
}

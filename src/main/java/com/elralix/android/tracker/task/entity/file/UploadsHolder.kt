package com.elralix.android.tracker.task.entity.file

/**
 * Mutable list of extended upload credentials, empty at first; toString prints every entry.
 */
class UploadsHolder {
    var list: MutableList<ExtendedUploadCredentials> = ArrayList()

    override fun toString(): String {
        return "UploadsHolder{" +
                "list=" + list +
                '}'
    }
}

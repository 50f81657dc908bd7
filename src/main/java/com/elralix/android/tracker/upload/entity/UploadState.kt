/*
 * Upload states, each paired with the string and color resources used to show that state.
 */
package com.elralix.android.tracker.upload.entity

import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import com.lacak.mobile.R

enum class UploadState(@StringRes val stringId: Int, @ColorRes val colorId: Int) {
    CREATED(R.string.formUploadStatusCreated, R.color.icon_task_blue),
    SUCCESS(R.string.formUploadStatusSuccess, R.color.icon_task_green),
    /**
     * ERROR and FAILURE share the red color and differ only by their label.
     */
    ERROR(R.string.formUploadStatusError, R.color.icon_task_red),
    FAILURE(R.string.formUploadStatusFailure, R.color.icon_task_red)
}

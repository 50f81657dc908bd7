/*
 * Describes one pending pick: the size bounds and allowed extensions BaseFilePicker validates
 * against, and the handlers for the accepted image or file. @Keep preserves the class and keepName
 * under shrinking, which the JSON state round trip needs.
 */
package com.elralix.android.tracker.upload

import android.support.annotation.Keep
import com.kbeanie.multipicker.api.entity.ChosenFile
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.elralix.android.tracker.TrackingService

@Keep
abstract class FilePickRequest(@field:Keep var keepName: Boolean = true) {
    open abstract fun getMaxAllowedFileSize(): Int

    open abstract fun getMinAllowedFileSize(): Int

    open abstract fun getAllowedFileExtensions(): List<String>

    open abstract fun onImageChosen(service: TrackingService,
                                    fileName: String, image: ChosenImage)

    open abstract fun onFileChosen(service: TrackingService, file: ChosenFile)
}

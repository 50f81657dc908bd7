/*
 * Wraps the multipicker camera, document and gallery pickers behind one pending request, which
 * holds the size and extension limits and decides what happens to the chosen file. A subclass
 * starts a pick and sets pendingRequest. The host activity forwards onActivityResult here, which
 * submits the data to the matching picker, and that picker's callback lands in onImagesChosen or
 * onFilesChosen. These check the service connection, extension and size, pass the first item to
 * the request and clear it. saveState and restoreState carry the request as JSON and the camera
 * path across activity recreation.
 */
package com.elralix.android.tracker.upload

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import app.tracker.AppLog
import com.kbeanie.multipicker.api.FilePicker
import com.kbeanie.multipicker.api.CacheLocation
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import app.tracker.JsonMapper
import app.tracker.TrackerSettings
import app.tracker.TrackerState
import com.kbeanie.multipicker.api.ImagePicker
import com.fasterxml.jackson.core.JsonProcessingException
import com.kbeanie.multipicker.api.entity.ChosenFile
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.lacak.mobile.R
import com.elralix.android.tracker.TrackingService
import java.io.IOException

abstract class BaseFilePicker<T : FilePickRequest> : FilePickerCallback, ImagePickerCallback {
    private val activity: Activity
    protected val imagePicker: CameraImagePicker
    protected val documentPicker: FilePicker
    protected val galleryPicker: ImagePicker
    private val preferences: TrackerSettings
    protected open var pendingRequest: T? = null
    protected var pickerPath: String? = null

    protected abstract val requestClass: Class<T>

    constructor(activity: Activity) {
        this.activity = activity
        // Camera captures are written under the public DCIM directory, while all three pickers
        // cache their copies in the app's external storage directory.
        val  picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        imagePicker = CameraImagePicker(activity, picturesDirectory.absolutePath)
        documentPicker = FilePicker(activity)
        galleryPicker = ImagePicker(activity)
        preferences = TrackerSettings(activity)
        imagePicker.setImagePickerCallback(this)
        imagePicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR)
        imagePicker.shouldGenerateThumbnails(false)
        imagePicker.shouldGenerateMetadata(true)
        documentPicker.setFilePickerCallback(this)
        documentPicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR)
        galleryPicker.setImagePickerCallback(this)
        galleryPicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR)
    }

    protected abstract fun showProgress()

    protected abstract fun hideProgress()

    protected abstract fun handleOtherResult(requestCode: Int, data: Intent?)

    fun saveState(outState: Bundle) {
        pendingRequest?.also {
            try {
                // If serialization fails, the error is only logged and the picker path is not
                // saved either.
                outState.putString("lastPickRequest", JsonMapper.mapper.writeValueAsString(it))
                outState.putString("picker_path", pickerPath)
            } catch (e1: JsonProcessingException) {
                AppLog.error(e1)
            }
        }
    }

    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.containsKey("lastPickRequest")) {
            try {
                // requestClass tells Jackson which concrete request type to rebuild; an
                // IOException leaves pendingRequest unchanged.
                pendingRequest = JsonMapper.mapper
                        .readValue(savedInstanceState.getString("lastPickRequest"), requestClass)
            } catch (e1: IOException) {
                AppLog.error(e1)
            }
        }
        pendingRequest?.also {
            // Runs only when a request exists, so the camera picker is reinitialized with the
            // saved path, possibly null, before its capture result is submitted.
            pickerPath = savedInstanceState?.getString("picker_path")
            imagePicker.reinitialize(pickerPath)
        }
    }

    private fun isExtensionAllowed(fileName: String, allowedExt: List<String>): Boolean {
        // Takes the lowercased text after the last dot, so "Photo.JPG" yields "jpg" and "README"
        // yields an empty string; an empty allowed list accepts every name, otherwise list entries
        // must be lowercase to match.
        val extension = fileName.substringAfterLast(".", "").lowercase()
        return if (!allowedExt.isEmpty() && !allowedExt.contains(extension)) {
            Toast.makeText(activity, activity.getString(R.string.formUploadErrorExtensionNotAllowed),
                    Toast.LENGTH_LONG).show()
            false
        } else true
    }

    private fun isSizeAllowed(size: Long): Boolean {
        // Elvis binds tighter than the comparison, so with a 5,000,000 maximum a 6,000,000-byte
        // file fails the first branch and shows the max-size toast; without a pending request
        // every size is rejected without a toast.
        return if (pendingRequest != null) {
            if (size > pendingRequest?.getMaxAllowedFileSize() ?: 0) {
                Toast.makeText(activity,
                        activity.getString(R.string.formUploadErrorMaxSizeExceeded), Toast.LENGTH_LONG).show()
                false
            } else if (size < pendingRequest?.getMinAllowedFileSize() ?: 0) {
                Toast.makeText(activity,
                        activity.getString(R.string.formUploadErrorSizeTooSmall), Toast.LENGTH_LONG).show()
                false
            } else true
        } else false
    }

    override fun onImagesChosen(images: List<ChosenImage>) {
        AppLog.debug(images.toString())
        hideProgress()
        // Only the first image is used; with none, or with no pending request, the progress is
        // hidden and nothing else happens.
        if (images.isEmpty() || pendingRequest == null) return

        val image = images[0]
        if (!image.isSuccess) {
            Toast.makeText(activity, R.string.formImagePickError, Toast.LENGTH_SHORT).show()
            return
        }
        pendingRequest?.apply {
            val service = TrackingService.getInstance()
            if (service == null || TrackingService.getTrackerState() != TrackerState.CONNECTED) {
                Toast.makeText(activity,
                        activity.getString(R.string.formUploadErrorNoConnection),
                        Toast.LENGTH_LONG).show()
                // apply is inline, so this return, like the extension and size checks, leaves
                // onImagesChosen itself and keeps pendingRequest and pickerPath for another
                // attempt.
                return
            }
            val displayName = image.displayName
            if (!isExtensionAllowed(displayName, getAllowedFileExtensions())) return
            if (!isSizeAllowed(image.size)) return

            // keepName chooses between the picked display name and a generated counter-based name.
            val fileName = if (keepName) image.displayName else buildImageName(image)
            onImageChosen(service, fileName, image)
        }
        pendingRequest = null
        pickerPath = null
    }

    override fun onError(message: String) {
        hideProgress()
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        // pickerPath is left as it was; only the request is dropped.
        pendingRequest = null
    }

    override fun onFilesChosen(files: List<ChosenFile>) {
        AppLog.debug(files.toString())
        hideProgress()
        // An empty list returns before anything is cleared; with a null pendingRequest the apply
        // block is skipped and nothing is uploaded.
        if (files.isEmpty()) return
        val file = files[0]
        pendingRequest?.apply {
            val service = TrackingService.getInstance()
            if (service == null || TrackingService.getTrackerState() != TrackerState.CONNECTED) {
                Toast.makeText(activity,
                        activity.getString(R.string.formUploadErrorNoConnection),
                        Toast.LENGTH_LONG).show()
                return
            }
            val displayName = file.displayName
            if (!isExtensionAllowed(displayName, getAllowedFileExtensions())) return
            if (!isSizeAllowed(file.size)) return

            onFileChosen(service, file)
        }
        pendingRequest = null
    }

    private fun buildImageName(image: ChosenImage): String {
        val extension = image.fileExtensionFromMimeTypeWithoutDot ?: image.extension
        // Prefers the extension derived from the MIME type, else the image's own extension; with
        // counter 42 and "jpg" the name is "IMG_42.jpg".
        return "IMG_${preferences.nextPhotoCounter()}.$extension"
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored, leaving the pending request in place.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            Picker.PICK_IMAGE_DEVICE -> {
                showProgress()
                galleryPicker.submit(data)
            }
            Picker.PICK_FILE -> {
                showProgress()
                documentPicker.submit(data)
            }
            // The camera branch shows no progress, though onImagesChosen still hides it; codes
            // none of the pickers use, such as the signature code, go to handleOtherResult.
            Picker.PICK_IMAGE_CAMERA -> imagePicker.submit(data)
            else -> handleOtherResult(requestCode, data)
        }
    }
}

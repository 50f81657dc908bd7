/*
 * Renders a photo form field as two lists of task_form_file_upload_item rows: one for files
 * already stored (fileInfos) and one for uploads still pending (uploadCredentials). Each row gets
 * its own inner holder, which is kept in the row view's tag. Every bind clears and rebuilds both
 * lists, then decides whether the add controls are shown. The camera and gallery buttons first
 * check that the tracking service is connected, then request storage permission, then pass the
 * field and task to the adapter's file picker. Row delete actions call the inherited confirm
 * helpers and then ask the adapter to refresh.
 */
package com.elralix.android.tracker.task.form

import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.support.graphics.drawable.VectorDrawableCompat
import com.bumptech.glide.Glide
import app.tracker.StoragePermissions
import app.tracker.TrackerState
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.lacak.mobile.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.form.LocalFieldValues
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.elralix.android.tracker.task.entity.form.photo.PhotoField
import com.elralix.android.tracker.task.entity.form.photo.PhotoValue
import com.elralix.android.tracker.upload.entity.FileInfo
import com.elralix.android.tracker.upload.entity.UploadState

/**
 * Represents form field item which holds the photos
 */
class PhotoFieldViewHolder(view: View, localFields: LocalFieldValues, private val adapter: FieldListAdapter) : AbstractFileViewHolder<PhotoField, PhotoValue>(
        view, localFields) {

    /**
     * Created once from the holder's context and reused to inflate every file and upload row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    @BindView(R.id.fileList)
    lateinit var fileList: LinearLayout

    @BindView(R.id.uploadsList)
    lateinit var uploadsList: LinearLayout

    @BindView(R.id.addPhotoButton)
    lateinit var addPhotoButton: Button

    @BindView(R.id.addGalleryButton)
    lateinit var addGalleryButton: Button

    @BindView(R.id.addFileLayout)
    lateinit var addFileLayout: View

    /**
     * All photo-specific binding is delegated to bindPhotoField.
     */
    override fun bindRest(field : PhotoField) {
        bindPhotoField(field)
    }

    protected fun bindPhotoField(field : PhotoField) {
        // Both lists are emptied and refilled on each bind, so rows from an earlier bind never
        // remain.
        fillFileList()
        refreshUploads()

        // The relative compound-drawable setter needs API 17, so older devices keep whatever
        // drawables the layout defines. The vector icons are placed on the start side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addPhotoButton.setCompoundDrawablesRelativeWithIntrinsicBounds(VectorDrawableCompat.create(context.resources, R.drawable.ic_camera, null), null, null, null)
            addGalleryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(VectorDrawableCompat.create(context.resources, R.drawable.ic_gallery, null), null, null, null)
        }
        // Pending uploads count against the limit together with stored files. For example, with
        // maxAllowedFiles 3, two stored files and one upload give 3 < 3, which is false, so the
        // add section is hidden.
        addFileLayout.visibility = if (task.status.isFormSubmissionAllowed && fileInfos.size + uploadCredentials.size < field.maxAllowedFiles) View.VISIBLE else View.GONE
        addGalleryButton.visibility = if (field.allowGalleryUpload!!) View.VISIBLE else View.GONE
    }

    protected fun fillFileList() {
        fileList.removeAllViews()
        for(info in fileInfos) {
            fileList.addView(createFileView(info))
        }
    }

    protected fun createFileView(file : FileInfo) : View {
        // The row is not attached here; fillFileList adds it to fileList. Storing the holder in
        // the tag ties its lifetime to the row view.
        val view = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)!!
        val viewHolder = PhotoViewHolder(view)
        viewHolder.bind(file)
        view.tag = viewHolder
        return view
    }

    private fun refreshUploads() {
        uploadsList.removeAllViews()
        for (uploadCredentials in uploadCredentials) {
            uploadsList.addView(createUploadView(uploadCredentials))
        }
    }

    protected fun createUploadView(upload: ExtendedUploadCredentials): View {
        // Inflated without attaching; refreshUploads adds the returned row to uploadsList.
        val view = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)
        val viewHolder = UploadViewHolder(view)
        viewHolder.bind(upload)
        view.tag = viewHolder
        return view
    }

    @OnClick(R.id.addPhotoButton)
    internal fun onAddPhotoClick() {
        // The camera picker only starts when a service instance exists and its state is CONNECTED.
        // In every other case only a toast is shown. The picker runs inside the permission
        // callback.
        if(TrackingService.getInstance() != null && TrackingService.getTrackerState() == TrackerState.CONNECTED) {
            StoragePermissions.requestStoragePermission(context) {
                adapter.filePicker.startImageCapture(formField as AbstractFileField<*>, task)
            }
        } else {
            Toast.makeText(context, context.getString(R.string.formUploadErrorNoConnection), Toast.LENGTH_LONG).show()
        }
    }

    @OnClick(R.id.addGalleryButton)
    internal fun onAddGalleryButton() {
        // This uses the same connection and permission gate as the camera button, but starts a
        // gallery pick instead.
        if(TrackingService.getInstance() != null && TrackingService.getTrackerState() == TrackerState.CONNECTED) {
            StoragePermissions.requestStoragePermission(context) {
                adapter.filePicker.startGalleryPick(formField as AbstractFileField<*>, task)
            }
        } else {
            Toast.makeText(context, context.getString(R.string.formUploadErrorNoConnection), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * UI holder for single file record
     */
    inner class PhotoViewHolder(view: View) {
        @BindView(R.id.fileName)
        lateinit var fileName: TextView

        @BindView(R.id.fileInfo)
        lateinit var fileInfo: TextView

        @BindView(R.id.fileStatus)
        lateinit var fileStatus: TextView

        @BindView(R.id.thumbnail)
        lateinit var thumbnail: ImageView

        @BindView(R.id.deleteButton)
        lateinit var deleteButton: View

        /**
         * While this is null, tapping the row does nothing.
         */
        private var downloadUrl: String? = null

        private var mimeType: String? = null

        private var fileId: Long = 0

        init {
            ButterKnife.bind(this, view)
        }

        @OnClick(R.id.list_item)
        internal fun onItemClicked() {
            downloadUrl?.let { showImageWithMime(it, mimeType) }
        }

        @OnClick(R.id.deleteButton)
        internal fun onDeleteClicked() {
            // The adapter refresh runs right after the confirm call returns, not after the user
            // has answered.
            confirmDeleteFile(fileId)
            adapter.refresh()
        }

        fun bind(file: FileInfo) {
            fileId = file.id
            downloadUrl = file.downloadUrl
            mimeType = file.mimeType
            fileName.text = file.name
            // The byte size is narrowed to Int before formatting.
            fileInfo.text = formatFileSize(file.size.toInt())

            // Stored files are always labelled with the success status in green, whatever their
            // history.
            fileStatus.text = context.getString(R.string.formUploadStatusSuccess).uppercase()
            fileStatus.setTextColor(ContextCompat.getColor(context, R.color.icon_task_green))

            // INVISIBLE rather than GONE keeps the button's space, so rows stay aligned when
            // deleting is not allowed.
            deleteButton.visibility =
                    if (this@PhotoFieldViewHolder.task.status.isFormSubmissionAllowed)
                        View.VISIBLE
                    else
                        View.INVISIBLE

            // The placeholder is set first so it stays visible when there are no previews.
            // Otherwise Glide loads the first preview's URL into the thumbnail, center-cropped.
            thumbnail.setImageResource(R.drawable.file_image_placeholder)
            if (file.previews != null && file.previews.isNotEmpty()) {
                context.resources.getDimension(R.dimen.upload_thumbnail_size)
                Glide.with(context).load(file.previews[0].downloadUrl)
                            .placeholder(ContextCompat.getDrawable(context, R.drawable.file_image_placeholder))
                            .centerCrop()
                            .into(thumbnail)
            }
        }
    }

    /**
     * UI holder for single upload record
     */
    inner class UploadViewHolder(view: View) {
        @BindView(R.id.fileName)
        lateinit var fileName: TextView

        @BindView(R.id.fileInfo)
        lateinit var fileInfo: TextView

        @BindView(R.id.fileStatus)
        lateinit var fileStatus: TextView

        @BindView(R.id.thumbnail)
        lateinit var thumbnail: ImageView

        @BindView(R.id.repeatButton)
        lateinit var repeatButton: ImageView

        @BindView(R.id.deleteButton)
        lateinit var deleteButton: View

        /**
         * Cancelling and retrying both require this to be non-null.
         */
        private var uploadId: String? = null
        private var fileId: Long = 0
        private var fileUri: String? = null
        init {
            ButterKnife.bind(this, view)
        }

        @OnClick(R.id.list_item)
        internal fun onItemClicked() {
            // A tap opens the local file URI rather than a download URL.
            fileUri?.let { showImage(it) }
        }

        @OnClick(R.id.deleteButton)
        internal fun onDeleteClicked() {
            // The cancel is skipped when uploadId is null, but the adapter is refreshed either
            // way.
            uploadId?.let { confirmCancelUpload(it, fileId) }
            adapter.refresh()
        }

        @OnClick(R.id.repeatButton)
        internal fun onRepeatClicked() {
            // The retry is keyed by fileId, even though it only runs when an uploadId is present.
            uploadId?.let { retryUpload(fileId) }
        }

        fun bind(upload: ExtendedUploadCredentials) {
            uploadId = upload.uploadId
            fileId = upload.fileId
            fileUri = upload.localFileData.fileUri
            fileName.text = upload.localFileData.fileName
            fileInfo.text = formatFileSize(upload.localFileData.size.toInt())

            // The upload state supplies both the status text resource and its colour, so every
            // state renders its own label.
            fileStatus.text = context.getString(upload.state.stringId).uppercase()
            fileStatus.setTextColor(ContextCompat.getColor(context, upload.state.colorId))

            // The retry button only appears for uploads in the ERROR state.
            repeatButton.visibility = if (upload.state == UploadState.ERROR) View.VISIBLE else View.GONE
            deleteButton.visibility = if (task.status.isFormSubmissionAllowed) View.VISIBLE else View.INVISIBLE
            thumbnail.setImageResource(R.drawable.file_image_placeholder)
            val previewUri = upload.localFileData.previewUri
            // A null or empty preview URI leaves the placeholder in place.
            if (previewUri != null && !previewUri.isEmpty()) {
                Glide.with(context).load(previewUri)
                        .placeholder(ContextCompat.getDrawable(context, R.drawable.file_image_placeholder))
                        .centerCrop()
                        .into(thumbnail)
            }
        }
    }
}

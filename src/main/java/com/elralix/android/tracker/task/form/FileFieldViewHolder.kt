/*
 * Binds a file form field into a list row made of a restrictions line, one row per stored file,
 * one row per upload and an add button. bindRest calls bindFileField, which rebuilds both lists
 * from the fileInfos and uploadCredentials of AbstractFileViewHolder. The add button is hidden
 * when the task status forbids submission or when the combined count has reached maxAllowedFiles.
 * Adding a file first needs a connected tracking service, then goes through the storage permission
 * request to the adapter's file picker. The inner holders bind each row and send delete, retry and
 * open actions to base-class helpers, refreshing the adapter after each delete.
 */
package com.elralix.android.tracker.task.form

import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.Html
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
import com.elralix.android.tracker.task.entity.form.file.FileField
import com.elralix.android.tracker.task.entity.form.file.FileValue
import com.elralix.android.tracker.upload.entity.FileInfo
import com.elralix.android.tracker.upload.entity.UploadState

class FileFieldViewHolder(
    view: View,
    localFields: LocalFieldValues,
    private val adapter: FieldListAdapter
) : AbstractFileViewHolder<FileField, FileValue>(view, localFields) {

    /**
     * Created once from the holder's context and reused to inflate every row in both lists.
     */
    private val inflater = LayoutInflater.from(context)

    @BindView(R.id.restrictions)
    lateinit var restrictionText: TextView

    @BindView(R.id.fileList)
    lateinit var fileList: LinearLayout

    @BindView(R.id.uploadsList)
    lateinit var uploadsList: LinearLayout

    @BindView(R.id.addFileButton)
    lateinit var addFileButton: Button

    override fun bindRest(field: FileField) {
        bindFileField(field)
    }

    protected fun bindFileField(field: FileField) {
        showRestrictions()
        fillFileList()
        fillUploadsList()

        // setCompoundDrawablesRelativeWithIntrinsicBounds exists only from API 17, so on older
        // devices the button shows without the vector icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val icon = VectorDrawableCompat.create(context.resources, R.drawable.ic_add_file, null)
            addFileButton.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
        }

        // Example: with maxAllowedFiles of 3, one stored file plus one upload gives 2 < 3 and the
        // button shows; a second upload makes 3 and hides it.
        addFileButton.visibility =
            if (task.status.isFormSubmissionAllowed()
                && (fileInfos.size + uploadCredentials.size < field.maxAllowedFiles)
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    // shows the allowed file types and the allowed size range
    protected fun showRestrictions() {
        restrictionText.visibility = View.VISIBLE

        // The types part is added only when allowedExtensions is non-null and is followed by two
        // spaces as a separator; the min...max size range is always added.
        val restrictions = StringBuilder()
        (formField as FileField).allowedExtensions?.apply {
            restrictions.append(
                context.getString(
                    R.string.formFileAllowedTypes, this.joinToString(", ")
                )
            )
            restrictions.append("  ")
        }
        restrictions.append(
            context.getString(
                R.string.formFileAllowedSize,
                (formatFileSize((formField as FileField).minFileSize) + " ... "
                        + formatFileSize((formField as FileField).maxFileSize))
            )
        )
        // The combined text is parsed as HTML, so markup in the string resources is rendered, not
        // shown as literal tags.
        restrictionText.text = Html.fromHtml(restrictions.toString())
    }

    private fun fillFileList() {
        // Clearing first means each bind replaces the rows instead of adding to them.
        fileList.removeAllViews()
        for (file in fileInfos) {
            // Both lists use the same row layout, and the row's holder is kept in its tag for as
            // long as the row exists.
            val itemView = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)
            val viewHolder = FileViewHolder(itemView)
            viewHolder.bindFile(file)
            itemView.tag = viewHolder
            fileList.addView(itemView)
        }
    }

    private fun fillUploadsList() {
        uploadsList.removeAllViews()
        for (upload in uploadCredentials) {
            val itemView = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)
            val viewHolder = UploadFileViewHolder(itemView)
            viewHolder.bindUpload(upload)
            itemView.tag = viewHolder
            uploadsList.addView(itemView)
        }
    }

    @OnClick(R.id.addFileButton)
    internal fun onAddFileClick() {
        // Uploading needs a tracking service instance in the CONNECTED state; otherwise a long
        // toast is shown and no picker opens.
        if (TrackingService.getInstance() == null || TrackingService.getTrackerState() != TrackerState.CONNECTED) {
            Toast.makeText(
                context,
                context.getString(R.string.formUploadErrorNoConnection),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // The picker is started from the callback passed to requestStoragePermission, not directly
        // from the click.
        StoragePermissions.requestStoragePermission(context) {
            adapter.filePicker.startDocumentPick(formField as AbstractFileField<*>, task)
        }
    }

    /**
     * Row for an already stored FileInfo: its status always reads as success in green, and a tap
     * opens its download URL.
     */
    inner class FileViewHolder(view: View) {

        /**
         * These stay 0 and null until bindFile runs.
         */
        private var fileId: Long = 0L
        private var downloadUrl: String? = null

        @BindView(R.id.thumbnail)
        lateinit var thumbnail: ImageView

        @BindView(R.id.fileName)
        lateinit var fileName: TextView

        @BindView(R.id.fileInfo)
        lateinit var fileInfo: TextView

        @BindView(R.id.fileStatus)
        lateinit var fileStatus: TextView

        @BindView(R.id.deleteButton)
        lateinit var deleteButton: View

        init {
            ButterKnife.bind(this, view)
        }

        @OnClick(R.id.list_item)
        internal fun onItemClicked() {
            // A tap does nothing while downloadUrl is null.
            downloadUrl?.let { openUrl(it) }
        }

        @OnClick(R.id.deleteButton)
        internal fun onDeleteClicked() {
            // The adapter is refreshed right after confirmDeleteFile is called, not in response to
            // any result from it.
            confirmDeleteFile(fileId)
            adapter.refresh()
        }

        fun bindFile(file: FileInfo) {
            fileId = file.id
            downloadUrl = file.downloadUrl

            fileName.text = file.name
            fileInfo.text = formatFileSize(file.size.toInt())
            thumbnail.setImageResource(R.drawable.file_placeholder)

            fileStatus.text = context.getString(R.string.formUploadStatusSuccess).uppercase()
            fileStatus.setTextColor(
                ContextCompat.getColor(context, R.color.icon_task_green)
            )

            // INVISIBLE keeps the button's space reserved in the row when deleting is not allowed.
            deleteButton.visibility =
                if (task.status.isFormSubmissionAllowed()) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Row for a local upload: status text and colour come from upload.state, and the retry button
     * appears only in the ERROR state.
     */
    inner class UploadFileViewHolder(view: View) {

        /**
         * uploadId stays null until bindUpload runs; cancel and retry do nothing while it is null.
         */
        private var uploadId: String? = null
        private var fileId: Long = 0L
        private var fileUri: String? = null

        @BindView(R.id.thumbnail)
        lateinit var thumbnail: ImageView

        @BindView(R.id.fileName)
        lateinit var fileName: TextView

        @BindView(R.id.fileInfo)
        lateinit var fileInfo: TextView

        @BindView(R.id.fileStatus)
        lateinit var fileStatus: TextView

        @BindView(R.id.repeatButton)
        lateinit var repeatButton: ImageView

        @BindView(R.id.deleteButton)
        lateinit var deleteButton: View

        init {
            ButterKnife.bind(this, view)
        }

        @OnClick(R.id.list_item)
        internal fun onItemClicked() {
            // Opens the local file URI with an outside app, unlike stored files, which open their
            // download URL.
            fileUri?.let { openFileWithApp(it) }
        }

        @OnClick(R.id.deleteButton)
        internal fun onDeleteClicked() {
            // Cancelling needs both the upload id and the file id; the refresh runs even when
            // uploadId is null.
            uploadId?.let { confirmCancelUpload(it, fileId) }
            adapter.refresh()
        }

        @OnClick(R.id.repeatButton)
        internal fun onRepeatClicked() {
            // The retry is keyed by fileId, but it runs only once an uploadId has been bound.
            uploadId?.let { retryUpload(fileId) }
        }

        fun bindUpload(upload: ExtendedUploadCredentials) {
            uploadId = upload.uploadId
            fileId = upload.fileId
            fileUri = upload.localFileData.fileUri

            fileName.text = upload.localFileData.fileName
            fileInfo.text = formatFileSize(upload.localFileData.size.toInt())
            // The label comes from the state's own string resource and is shown in upper case.
            fileStatus.text = context.getString(upload.state.stringId).uppercase()
            fileStatus.setTextColor(
                ContextCompat.getColor(
                    context,
                    upload.state.colorId
                )
            )
            repeatButton.visibility =
                if (upload.state === UploadState.ERROR) View.VISIBLE else View.GONE

            deleteButton.visibility =
                if (task.status.isFormSubmissionAllowed()) View.VISIBLE else View.INVISIBLE

            // The generic placeholder stays when there is no preview URI; otherwise Glide loads
            // the preview centre-cropped and shows the image placeholder while loading.
            thumbnail.setImageResource(R.drawable.file_placeholder)
            val previewUri: String? = upload.localFileData.previewUri
            if (!previewUri.isNullOrEmpty()) {
                Glide.with(context)
                    .load(previewUri)
                    .placeholder(
                        ContextCompat.getDrawable(context, R.drawable.file_image_placeholder)
                    )
                    .centerCrop()
                    .crossFade()
                    .into(thumbnail)
            }
        }

    }

}

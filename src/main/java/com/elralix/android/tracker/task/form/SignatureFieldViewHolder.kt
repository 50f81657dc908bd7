/*
 * Shows a signature form field: its uploaded image or pending upload preview with a status label,
 * plus buttons to add, erase or retry. Binding draws uploaded files first and pending uploads
 * second, so an upload's status and preview overwrite an uploaded file's in the shared views. It
 * then uses the file count to decide whether the add button or the erase control is shown. Clicks
 * check the task status and tracker connection before handing work to the adapter's file picker or
 * to the base class's delete and retry helpers.
 */
package com.elralix.android.tracker.task.form

import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.support.graphics.drawable.VectorDrawableCompat
import com.bumptech.glide.Glide
import app.tracker.TrackerState
import app.tracker.StoragePermissions
import butterknife.BindView
import butterknife.OnClick
import com.lacak.mobile.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.form.LocalFieldValues
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.elralix.android.tracker.task.entity.form.signature.SignatureField
import com.elralix.android.tracker.task.entity.form.signature.SignatureValue
import com.elralix.android.tracker.upload.entity.UploadState

class SignatureFieldViewHolder(
		view: View,
		localValues: LocalFieldValues,
		private val adapter: FieldListAdapter)
	: AbstractFileViewHolder<SignatureField, SignatureValue>(view, localValues) {

	@BindView(R.id.fileStatus)
	lateinit var fileStatus: TextView
	@BindView(R.id.repeatButton)
	lateinit var repeatButton: ImageView
	@BindView(R.id.signatureImage)
	lateinit var signatureImage: ImageView
	@BindView(R.id.eraseButton)
	lateinit var eraseButton: View
	@BindView(R.id.addSignButton)
	lateinit var addSignButton: AppCompatButton

	/**
	 * The last upload record drawn by showUploadCredentials; the retry button acts on it.
	 */
	private var lastUpload: ExtendedUploadCredentials? = null

	override fun bindRest(field: SignatureField) {
		bindSignatureField(field)
	}

	protected fun bindSignatureField(field: SignatureField) {
		showUploadedFiles()
		showUploadCredentials()
		setAddButtonIcon()

		// Because fileInfos excludes files that have upload records, the sum counts each file
		// once. For example, with maxAllowedFiles 1 and one uploaded file, the add button hides
		// and the erase control shows when submission is allowed.
		if (fileInfos.size + uploadCredentials.size < field.maxAllowedFiles) {
			showAddButton()
		} else {
			addSignButton.visibility = View.GONE

			eraseButton.visibility = if (task.status.isFormSubmissionAllowed) View.VISIBLE else View.INVISIBLE
			fileStatus.visibility = View.VISIBLE
		}
	}

	/**
	 * Editing is governed by task.status.isFormSubmissionAllowed in the bind and click methods, so
	 * this is a no-op.
	 */
	override fun setEditable(editable: Boolean) {}

	private fun showAddButton() {
		addSignButton.visibility = View.VISIBLE

		addSignButton.isClickable = task.status.isFormSubmissionAllowed

		eraseButton.visibility = View.INVISIBLE
		fileStatus.visibility = View.INVISIBLE
		repeatButton.visibility = View.INVISIBLE
		// Resource 0 clears any signature image left from an earlier bind.
		signatureImage.setImageResource(0)
	}

	private fun setAddButtonIcon() {
		// The relative compound drawable setter exists only from API 17, so older devices keep the
		// button without an icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			val drawable = VectorDrawableCompat.create(context.resources, R.drawable.ic_add, null)
			addSignButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
		}
	}

	private fun showUploadedFiles() {
		for (info in fileInfos) {
			val downloadUrl = info.downloadUrl
			// Files without a download URL leave the status label and image as they were.
			if (downloadUrl != null) {
				fileStatus.text = context.getString(R.string.formUploadStatusSuccess).uppercase()
				fileStatus.setTextColor(ContextCompat.getColor(context, R.color.icon_task_green))
				Glide.with(context).load(downloadUrl)
						.listener(TaskFormRegistry.getRegistry())
						.centerCrop()
						.crossFade()
						.into(signatureImage)
			}
			repeatButton.visibility = View.INVISIBLE
		}
	}

	private fun showUploadCredentials() {
		for (credentials in uploadCredentials) {
			lastUpload = credentials
			val previewUri = credentials.localFileData.previewUri

			fileStatus.text = context.getString(credentials.state.stringId).uppercase()
			fileStatus.setTextColor(ContextCompat.getColor(context, credentials.state.colorId))
			// Only a failed upload offers the retry button.
			repeatButton.visibility = if (credentials.state == UploadState.ERROR) View.VISIBLE else View.INVISIBLE

			// Without a non-empty preview URI, the image from the earlier step stays.
			if (previewUri != null && !previewUri.isEmpty()) {
				Glide.with(context).load(previewUri).listener(TaskFormRegistry.getRegistry())
						.centerCrop()
						.crossFade()
						.into(signatureImage)
			}
		}
	}

	@OnClick(R.id.addSignButton)
	fun onAddSignClick() {
		if (task.status.isFormSubmissionAllowed) {
			// Adding needs a running tracking service in the CONNECTED state; otherwise a
			// no-connection toast is shown.
			if (TrackingService.getInstance() == null || TrackingService.getTrackerState() != TrackerState.CONNECTED) {
				Toast.makeText(context, context.getString(R.string.formUploadErrorNoConnection), Toast.LENGTH_LONG).show()
			} else {
				// The signature picker is started from the block handed to the storage permission
				// request.
				StoragePermissions.requestStoragePermission(context) {
					adapter.filePicker.startSignature(formField as AbstractFileField<*>, task)
				}
			}
		} else {
			Toast.makeText(context, R.string.formUploadErrorAddSignToFinishedTask, Toast.LENGTH_LONG).show()
		}
	}

	@OnClick(R.id.eraseButton)
	fun onEraseClick() {
		// Nothing happens when the field has no value or no file id.
		val fileId = (value as SignatureValue?)?.fileId ?: return
		confirmDeleteFile(fileId)
	}

	@OnClick(R.id.repeatButton)
	internal fun onRepeatClicked() {
		// Does nothing until showUploadCredentials has recorded an upload.
		val upload = lastUpload ?: return
		retryUpload(upload.fileId)
	}
}

/*
 * Base view holder for form fields whose value is a list of file ids, tying those ids to the
 * task's pending uploads and to the holder's known files. Binding stores the task, drops ids that
 * match neither, then hands off to the subclass's bindRest(field). Subclasses read
 * uploadCredentials and fileInfos to draw state. They call the helpers here to view files, retry
 * or cancel uploads and delete files after a confirmation dialog, with each change written through
 * the task DAO.
 */
package com.elralix.android.tracker.task.form

import android.content.Intent
import android.net.Uri
import android.support.v4.content.FileProvider
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.lacak.mobile.R
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.activity.ImageLookActivity
import com.elralix.android.tracker.task.entity.TaskEntry
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.form.FieldValue
import com.elralix.android.tracker.task.entity.form.FormField
import com.elralix.android.tracker.task.entity.form.LocalFieldValues
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue
import com.elralix.android.tracker.upload.UploadHelper
import com.elralix.android.tracker.upload.entity.FileInfo
import com.elralix.android.tracker.upload.entity.FileState
import com.elralix.android.tracker.upload.entity.UploadState
import java.io.File
import net.gotev.uploadservice.UploadService

abstract class AbstractFileViewHolder<F : AbstractFileField<V>, V : AbstractFileValue>
internal constructor(
		view: View,
		localFieldValues: LocalFieldValues
) : FieldViewHolder(view, localFieldValues) {

	/**
	 * Set by bindFileField; every helper that reads the task must run after a bind, or the
	 * lateinit access throws.
	 */
	protected lateinit var task: TaskEntry

	override fun bindRest(field: FormField<*>, entry: TaskEntry) {
		// Routes the generic bind to the typed one; the field is assumed to match F for this
		// holder.
		bindFileField(field as F, entry)
	}

	@Suppress("UNCHECKED_CAST")
	override fun isValueBindable(value: FieldValue): Boolean {
		// Only the file count is checked here; subclasses may override isValueWithinLimit to add
		// their own limits.
		return isValueWithinLimit(value as V)
	}

	protected open fun isValueWithinLimit(value: V): Boolean {
		val maxAllowedFiles = (formField as AbstractFileField<*>).maxAllowedFiles
		val size = value.fileIdValues.size
		// Accepts the value when its number of file ids does not exceed the field's limit, e.g.
		// maxAllowedFiles 1 with two ids gives false.
		return size >= 0 && maxAllowedFiles >= size
	}

	protected abstract fun bindRest(field: F)

	protected open fun bindFileField(field: F, task: TaskEntry) {
		// The task is stored before pruning and subclass binding because both read it.
		this.task = task
		pruneMissingFiles()
		bindRest(field)
	}

	protected val uploadCredentials: List<ExtendedUploadCredentials>
		get() {
			// Returns the task's uploads whose fileId is among this field's ids, or an empty list
			// when the field has no value.
			val value = value as AbstractFileValue? ?: return emptyList()
			return value.fileIdValues.let { fileIdValues ->
				task.uploads.list
						.filterTo(mutableListOf()) { fileIdValues.contains(it.fileId) }
			}
		}

	// Uploaded files of this field that have no pending upload
	protected val fileInfos: List<FileInfo>
		get() {
			val uploadCredentials = uploadCredentials
			val value = value as AbstractFileValue? ?: return emptyList()
			// A file id that still has an upload record is left out here, so a file counted by
			// uploadCredentials is not counted again.
			return findUploadedFiles(value.fileIdValues).filterTo(mutableListOf()) { info ->
				uploadCredentials.none { it.fileId == info.id }
			}
		}

	protected fun findUploadedFiles(values: List<Long>): List<FileInfo> {
		// Keeps only files in the uploaded state whose id is in values; files in any other state
		// are ignored.
		return files.filterTo(mutableListOf()) { info ->
			values.contains(info.id) && info.state == FileState.uploaded
		}
	}

	protected fun showImage(fileUri: String) {
		showImageWithMime(fileUri, null)
	}

	protected fun showImageWithMime(fileUri: String, mimeType: String?) {
		val intent = Intent(context, ImageLookActivity::class.java)
		intent.putExtra("EXTRAS_URI", fileUri)
		if (mimeType != null) {
			// The MIME extra is added only when known, so otherwise ImageLookActivity receives
			// just the URI.
			intent.putExtra("EXTRAS_MIME_TYPE", mimeType)
		}
		context.startActivity(intent)
	}

	protected fun openUrl(url: String) {
		val intent = Intent()
		intent.action = Intent.ACTION_VIEW
		intent.data = Uri.parse(url)
		context.startActivity(intent)
	}

	protected fun openFileWithApp(fileUri: String) {
		val file = File(fileUri)
		val extension = file.extension
		// Null when the extension is unknown, in which case the intent carries no type.
		val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
		val intent = Intent()
		intent.action = Intent.ACTION_VIEW
		// The file is shared through a FileProvider whose authority is the package name plus
		// .provider, and the read grant lets the receiving app open that content URI.
		intent.setDataAndType(FileProvider.getUriForFile(context,
				context.applicationContext.packageName + ".provider", file), mime)
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
		// Starting an intent that no app handles would throw, so a toast is shown instead.
		if (intent.resolveActivity(context.packageManager) != null) {
			context.startActivity(intent)
		} else {
			Toast.makeText(context, R.string.formOpenFileErrorNoApplications, Toast.LENGTH_LONG).show()
		}
	}

	protected fun confirmCancelUpload(uploadId: String, fileId: Long) {
		showDeleteDialog { cancelUploadById(uploadId, fileId) }
	}

	private fun cancelUploadById(uploadId: String, fileId: Long) {
		// The running upload is stopped first, then the id leaves the field value and the task DAO
		// drops the upload record along with the current local values.
		UploadService.stopUpload(uploadId)
		(value as AbstractFileValue?)?.tryRemoveValue(fileId)
		TrackerApplication.getTaskDao().removeUpload(task.id, uploadId, localValues)
	}

	protected fun retryUpload(fileId: Long) {
		// Only the first upload record for the file is retried; without one, nothing happens.
		val credentials = task.uploads.list.firstOrNull { it.fileId == fileId }
		if (credentials != null) {
			UploadHelper.startFormUpload(
				ctx = context,
				taskId = task.id,
				fileName = credentials.localFileData.fileName,
				localFileUri = credentials.localFileData.fileUri,
				credentials = credentials
			)
			// After restarting, the stored record's state is set back to CREATED so it no longer
			// keeps its earlier state.
			TrackerApplication.getTaskDao().updateUploadState(task.id, credentials.uploadId, UploadState.CREATED)
		}
	}

	protected fun confirmDeleteFile(fileId: Long) {
		showDeleteDialog { removeFile(fileId) }
	}

	private fun removeFile(fileId: Long) {
		(value as AbstractFileValue?)?.tryRemoveValue(fileId)
		val credentials = task.uploads.list.firstOrNull { it.fileId == fileId }
		// A file with an upload record is removed together with that record; otherwise only the
		// edited local field values are saved.
		if (credentials != null) {
			TrackerApplication.getTaskDao().removeUpload(task.id, credentials.uploadId, localValues)
		} else {
			TrackerApplication.getTaskDao().saveLocalFields(task.id, localValues)
		}
	}

	private fun showDeleteDialog(callback: () -> Unit) {
		val builder = MaterialDialog.Builder(context)
		builder.content(R.string.formFileDeleteDialogText)
		builder.positiveText(R.string.formFileDeleteDialogPositiveButton)
		builder.negativeText(android.R.string.cancel)
		// The callback runs only on the positive button; cancel closes the dialog without changes.
		builder.onPositive(DeleteConfirmListener(callback))
		builder.show()
	}

	// Drops field values that match neither a pending upload nor a known file
	private fun pruneMissingFiles() {
		val value = value as AbstractFileValue? ?: return
		// Ids are gathered from both pending uploads and known files, so a value id survives if
		// either of them knows it.
		val fileIds = (task.uploads.list + files).map { it.id }
		val missing = value.fileIdValues.filterNot { fileIds.contains(it) }

		for (fileId in missing) {
			value.tryRemoveValue(fileId)
		}
	}

	protected fun formatFileSize(bytes: Int): String {
		if (bytes < 1024) {
			return "$bytes B"
		}
		// The integer part of the base-1024 logarithm picks the unit. For example, 1536 bytes
		// gives about 1.06, so the size is 1536/1024 = 1.5 with letter index 0, which yields 1.5
		// KB. An Int never reaches 1024^4, so the letter stops at G.
		val exponent = Math.log(bytes.toDouble()) / Math.log(1024.0)

		return String.format("%.1f %sB", bytes / Math.pow(1024.0, exponent.toInt().toDouble()),
				"KMGTPE"[exponent.toInt() - 1])
	}

	/**
	 * Adapts a plain lambda to the dialog library's button callback, ignoring which dialog and
	 * action fired it.
	 */
	internal class DeleteConfirmListener
	(private val callback: () -> Unit) : MaterialDialog.SingleButtonCallback {
		override fun onClick(dialog: MaterialDialog, action: DialogAction) {
			callback()
		}
	}
}

/*
 * Builds and starts multipart uploads for form files and check-in files, each with its own
 * notification and cancel action. Both entry points prepare a click intent and a cancel broadcast,
 * then share enqueueUpload. That method adds the file under the credentials' field name, copies
 * every extra credential field as a parameter and sets the notification texts. The upload id is
 * returned, and the cancel broadcast actions are the ones FileUploadBroadcastReceiver intercepts.
 * A separate helper asks Play Services to install the security provider.
 */
package com.elralix.android.tracker.upload

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.TaskStackBuilder
import app.tracker.AppLog
import com.google.android.gms.security.ProviderInstaller
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.lacak.mobile.R
import com.elralix.android.tracker.checkin.CheckinActivity
import com.elralix.android.tracker.network.packets.`in`.json.TaskChangedPacket
import com.elralix.android.tracker.task.form.TaskFormActivity
import com.elralix.android.tracker.upload.entity.UploadCredentials
import net.gotev.uploadservice.MultipartUploadRequest
import net.gotev.uploadservice.UploadNotificationAction
import net.gotev.uploadservice.UploadNotificationConfig

class UploadHelper {
    companion object UploadLauncher {
        fun startFormUpload(ctx: Context,
                            taskId: Int,
                            fileName: String,
                            localFileUri: String,
                            credentials: UploadCredentials): String {
            // The "form:" prefix and the task id in the second part are what
            // FileUploadBroadcastReceiver parses to update the task's upload; task 17 with file id
            // abc gives "form:17:abc".
            val uploadId = "form:$taskId:${credentials.fileId}"
            val contentIntent = TaskChangedPacket.createNotificationPendingIntent(ctx,
                    TaskChangedPacket.ShowTarget.formDetails,
                    TaskFormActivity::class.java, taskId)
            val cancelIntent = Intent("com.lacak.mobile.FORM_FILE_UPLOAD_CANCELED").apply {
                putExtra("EXTRAS_UPLOAD_ID", uploadId)
                putExtra("EXTRAS_TASK_ID", taskId)
            }
            return enqueueUpload(ctx, fileName, contentIntent, cancelIntent, uploadId, localFileUri, credentials)
        }

        /**
         * uploadId comes from the caller, and only ids starting with "checkin:" have their state
         * tracked by the receiver.
         */
        fun startCheckinUpload(ctx: Context,
                               fileName: String,
                               localFileUri: String,
                               uploadId: String,
                               credentials: UploadCredentials): String {
            val contentIntent = createContentIntent(ctx)
            // No task id is added, so the receiver treats this cancel as a check-in cancel.
            val cancelIntent = Intent("com.lacak.mobile.CHECKIN_FILE_UPLOAD_CANCELED").apply {
                putExtra("EXTRAS_UPLOAD_ID", uploadId)
            }
            return enqueueUpload(ctx, fileName, contentIntent, cancelIntent, uploadId, localFileUri, credentials)
        }

        private fun createContentIntent(context: Context): PendingIntent {
            val nIntent = Intent(context, CheckinActivity::class.java)
            nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return TaskStackBuilder.create(context).run {
                addParentStack(CheckinActivity::class.java)
                addNextIntent(nIntent)
                // Request code 2 is fixed, so every check-in upload shares one PendingIntent,
                // updated in place by FLAG_UPDATE_CURRENT.
                getPendingIntent(2, PendingIntent.FLAG_UPDATE_CURRENT)!!
            }
        }

        private fun enqueueUpload(context: Context,
                                  fileName: String,
                                  contentIntent: PendingIntent?,
                                  cancelIntent: Intent,
                                  uploadId: String,
                                  path: String,
                                  credentials: UploadCredentials): String {
            // each upload's own request code keeps its extras; the package lets the manifest's receiver get it
            val cancelAction = UploadNotificationAction(0,
                    context.getString(R.string.cancel),
                    PendingIntent.getBroadcast(context, uploadId.hashCode(), cancelIntent.setPackage(context.packageName),
                            PendingIntent.FLAG_UPDATE_CURRENT))

            // Every status uses the file name as title and plays no ringtone; clicking any status
            // opens contentIntent, while only the progress notification offers cancel.
            val notificationConfig = UploadNotificationConfig().setTitleForAllStatuses(fileName).setRingToneEnabled(false).apply {
                progress.message = context.getString(R.string.formUploadProgressMessage)
                progress.actions.add(cancelAction)

                cancelled.message = context.getString(R.string.formUploadCancelledMessage)

                completed.message = context.getString(R.string.formUploadCompletedMessage)
                // Only the completed notification is set to clear itself.
                completed.autoClear = true

                error.message = context.getString(R.string.formUploadErrorMessage)
            }.setClickIntentForAllStatuses(contentIntent)

            // This uploadId is the one the receiver later sees in UploadInfo, and startUpload
            // returns it to the caller.
            return MultipartUploadRequest(context, uploadId, credentials.url)
                    .addFileToUpload(path, credentials.fileFieldName)
                    .setNotificationConfig(notificationConfig).run {
                        credentials.fields.forEach { entry -> addParameter(entry.key, entry.value) }
                        startUpload()
                    }
        }

        /**
         * Installs or updates the security provider through Play Services; a repairable failure
         * posts a system notification, while unavailable Play Services are only logged.
         */
        @JvmStatic
        fun checkPlayServices(context: Context) {
            try {
                ProviderInstaller.installIfNeeded(context)
            } catch (e: GooglePlayServicesRepairableException) {
                GoogleApiAvailability.getInstance().showErrorNotification(context, e.connectionStatusCode)
            } catch (e: GooglePlayServicesNotAvailableException) {
                AppLog.error(e)
            }
        }
    }
}

/*
 * Copies a non-null privacy policy link and tos from the reply into TrackerSettings for the
 * sender's service. Missing settings or null fields leave the stored values unchanged.
 */
package com.elralix.android.tracker.api.call.config

import app.tracker.TrackerClient
import app.tracker.TrackerSettings
import com.elralix.android.tracker.api.ApiResponse
import com.elralix.android.tracker.api.CallInfo

class ConfigResponse : ConfigData(), ApiResponse<ConfigData> {
    override fun execute(call: CallInfo, sender: TrackerClient, requestData: ConfigData) {
        settings?.run {
            privacyPolicyLink?.let {
                TrackerSettings(sender.service).privacyPolicyLink = it
            }
            tos?.let {
                TrackerSettings(sender.service).termsOfUse = it
            }
        }
    }
}

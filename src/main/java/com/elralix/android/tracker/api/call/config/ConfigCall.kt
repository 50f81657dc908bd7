/*
 * Call for the dealer UI config, expecting ConfigData as request data.
 */
package com.elralix.android.tracker.api.call.config

import com.elralix.android.tracker.api.call.ApiCall

data class ConfigCall(
        val domain: String = ""
) : ApiCall("dealer/get_ui_config") {
    override fun getRequestDataClass(): Class<*> = ConfigData::class.java
}

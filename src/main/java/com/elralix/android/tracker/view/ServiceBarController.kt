/*
 * Shows or hides a clickable service bar from a config JSON stored in settings, and opens the
 * config's URL in ServiceWebActivity. Construction and each received broadcast reparse the config;
 * only onReceive and refresh update the bar. Two RateLimiter keys gate, over 24 hours, the
 * automatic service screen and config re-requests.
 */
package com.elralix.android.tracker.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import app.tracker.JsonMapper
import app.tracker.RateLimiter
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.activity.ServiceWebActivity
import com.elralix.android.tracker.entity.ServiceConfig
import java.io.IOException
import java.util.concurrent.TimeUnit

class ServiceBarController(private val activity: Activity,
                           private val serviceBar: View,
                           private val restored: Boolean) : BroadcastReceiver() {

    private var serviceConfig: ServiceConfig? = null

    init {
        serviceBar.setOnClickListener { openServiceUrl() }
        // Only a fresh start clears the auto-open record; with restored true the earlier record
        // stays in force.
        if (!restored) {
            RateLimiter.reset(SHOW_SERVICE_SCREEN_KEY)
        }
        RateLimiter.reset(SERVICE_CONFIG_KEY)
        (activity.application as TrackerApplication).checkServiceConfig()
        loadConfig()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        loadConfig()
        updateBarVisibility()
    }

    /**
     * An IOException while parsing clears the config, so the next update hides the bar; success
     * records the config key that refresh checks against 24 hours.
     */
    private fun loadConfig() {
        val json = TrackerApplication.getSettings().getServiceConfig()
        try {
            serviceConfig = JsonMapper.mapper.readValue(json, ServiceConfig::class.java)
            RateLimiter.record(SERVICE_CONFIG_KEY)
        } catch (e: IOException) {
            serviceConfig = null
        }

    }

    /**
     * The bar is visible only when a config exists, is enabled and lists the hard-coded package
     * name. With showAlways, the screen opens automatically unless that key was recorded within 24
     * hours; recording before opening stops repeat openings.
     */
    private fun updateBarVisibility() {
        val config = serviceConfig
        if (config != null && config.packages.contains("com.lacak.mobile") && config.enabled) {
            serviceBar.visibility = View.VISIBLE
            if (config.showAlways && !RateLimiter.isLimited(TimeUnit.HOURS, 24, SHOW_SERVICE_SCREEN_KEY)) {
                RateLimiter.record(SHOW_SERVICE_SCREEN_KEY)
                openServiceUrl()
            }
        } else {
            serviceBar.visibility = View.GONE
        }
    }

    /**
     * Does nothing when the config or its URL is missing or empty; the URL travels in the "URL"
     * extra.
     */
    private fun openServiceUrl() {
        val config = serviceConfig
        val url = config?.url
        url?.let {
            if (TextUtils.isEmpty(it)) return
            val intent = Intent(activity, ServiceWebActivity::class.java)
            intent.putExtra("URL", url)
            activity.startActivity(intent)
        }
    }

    fun refresh() {
        // Re-request the service config at most once every 24 hours
        if (!RateLimiter.isLimited(TimeUnit.HOURS, 24, SERVICE_CONFIG_KEY)) {
            (activity.application as TrackerApplication).checkServiceConfig()
        }
        updateBarVisibility()
    }

    companion object {

        private const val SHOW_SERVICE_SCREEN_KEY = "SHOW_SERVICE_SCREEN"
        private const val SERVICE_CONFIG_KEY = "SERVICE_CONFIG_CHECK"
    }
}

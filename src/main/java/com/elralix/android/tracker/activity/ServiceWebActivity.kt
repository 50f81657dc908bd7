/*
 * Loads the URL from the URL extra into a WebView, but only once the device reports an active
 * network. Without one it shows a non-cancelable dialog: Retry runs the same check again and
 * Cancel closes the screen. The networkDialog and urlLoaded fields carry state between retries,
 * and the dialog field keeps only one dialog open at a time.
 */
package com.elralix.android.tracker.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.tracker.RateLimiter
import butterknife.BindView
import butterknife.ButterKnife
import com.lacak.mobile.R

open class ServiceWebActivity : AppCompatActivity() {

    @BindView(R.id.contentWebView)
    lateinit var webView: WebView

    private var networkDialog: AlertDialog? = null
    private var urlLoaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        ButterKnife.bind(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        webView.webChromeClient = WebChromeClient()
        loadServiceUrl()
    }

    private fun loadServiceUrl() {
        if (isNetworkAvailable()) {
            // Reached on Retry once the network is back: the dialog is dismissed and cleared. If
            // no URL had been loaded yet, the activity is recreated before the load below is
            // issued.
            networkDialog?.let {
                it.dismiss()
                networkDialog = null
                if (!urlLoaded) {
                    recreate()
                }
            }
            webView.loadUrl(intent.getStringExtra("URL"))
            urlLoaded = true
            // Logged each time a load is issued, including after a retry.
            RateLimiter.logEvent("SHOW_SERVICE_SCREEN")
        } else {
            showNoNetworkDialog()
        }
    }

    private fun showNoNetworkDialog() {
        // A dialog already showing means a retry is pending, so a second one is not stacked.
        if (networkDialog != null) {
            return
        } else {
            val builder = AlertDialog.Builder(this)
            // The positive button's real handler is set after show() so the dialog stays open on retry
            builder.setMessage(getText(R.string.network_not_available))
                .setCancelable(false)
                .setPositiveButton(R.string.retry_button, DialogInterface.OnClickListener { _, _ -> })
                .setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        finish()
                    }
                })
            networkDialog = builder.create()
            networkDialog?.show()
            val positiveButton = networkDialog?.getButton(AlertDialog.BUTTON_POSITIVE)
            // This listener replaces the default one, so a failed retry leaves the same dialog
            // showing and networkDialog unchanged.
            positiveButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    loadServiceUrl()
                }
            })
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as unavailable, while a connection that is still being set up
        // already counts as available.
        if (connectivityManager.activeNetworkInfo != null) {
            return connectivityManager.activeNetworkInfo.isConnectedOrConnecting
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

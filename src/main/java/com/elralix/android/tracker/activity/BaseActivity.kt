/*
 * Gives subclass screens shared UI helpers: an API error listener, snackbar messages and one
 * blocking progress dialog. While the activity is resumed, a local broadcast with the API error
 * action is routed to showApiError, which subclasses may override; by default it shows a snackbar.
 * The progress helpers share the progressDialog field, so showProgress(true) must be paired with
 * hideProgress.
 */
package com.elralix.android.tracker.activity

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.design.widget.Snackbar
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.lacak.mobile.R

abstract class BaseActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    private val apiErrorReceiver = ApiErrorReceiver()

    private inner class ApiErrorReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts with no intent or no extras are ignored; a missing errorCode reads as 0.
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    showApiError(extras.getInt("errorCode"),
                        extras.getString("errorDesc"))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, so errors broadcast while the screen is in
        // the background are not shown here.
        LocalBroadcastManager.getInstance(this).registerReceiver(apiErrorReceiver,
            IntentFilter("com.lacak.mobile.GOT_API_ERROR"))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(apiErrorReceiver)
    }

    protected open fun showApiError(errorCode: Int, errorDescription: String?) {
        // For example code 404 with description "Not found" gives " ERROR 404: Not found"; a null
        // description is printed as "null".
        showSnack(" ERROR " + errorCode + ": " + errorDescription)
    }


    fun showSnackFromResource(stringId: Int) {
        val message = getString(stringId)
        showSnack(message, Snackbar.LENGTH_LONG)
    }

    fun showSnack(string: String, duration: Int = Snackbar.LENGTH_LONG) {
        val rootView = window.decorView.findViewById<View>(android.R.id.content)
        Snackbar.make(rootView, string, duration).show()
    }

    @Synchronized
    fun showProgress(needShow: Boolean) {
        showProgress(needShow, R.string.loading)
    }

    @Synchronized
    fun showProgress(needShow: Boolean, loadingTextId: Int) {
        // A false argument does nothing, since hiding goes through hideProgress. Any dialog
        // already shown is dismissed first, so the field holds the only one.
        if (needShow) {
            progressDialog?.dismiss()
            progressDialog = ProgressDialog.show(
                this,
                null,
                getString(loadingTextId),
                true,
                false
            )
        }
    }

    @Synchronized
    fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}

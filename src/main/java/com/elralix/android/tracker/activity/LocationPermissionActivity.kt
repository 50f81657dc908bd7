/*
 * Base screen that checks fine location permission each time it resumes. When the permission is
 * denied, it shows an indefinite snackbar whose action opens this app's system settings page. The
 * snackbar is kept in a field so a later resume with the permission granted can dismiss it. It
 * also offers helpers to add a dialog fragment by tag and to dismiss one later through the
 * handler. onCreate creates that handler, so subclasses must call super.onCreate before using
 * those helpers.
 */
package com.elralix.android.tracker.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.View
import app.tracker.DeferredFragmentAction
import com.lacak.mobile.R

abstract class LocationPermissionActivity : BaseActivity() {

    private var permissionSnackbar: Snackbar? = null
    protected lateinit var handler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler()
    }

    protected fun showDialogFragment(dialogFragment: DialogFragment, tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(dialogFragment, tag)
        transaction.commit()
    }

    protected fun dismissDialog(tag: String) {
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null && fragment is DialogFragment) {
            // Only a DialogFragment found under the tag is handled. The DeferredFragmentAction is
            // posted to the handler so it runs on a later pass of the main loop rather than during
            // this call.
            handler.post(DeferredFragmentAction(fragment))
        }
    }

    override fun onResume() {
        super.onResume()
        val permissionCheckResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        if (permissionCheckResult == PackageManager.PERMISSION_DENIED) {
            val snackbar = Snackbar.make(
                findViewById<View>(android.R.id.content),
                R.string.location_denied_snack,
                Snackbar.LENGTH_INDEFINITE
            ).setAction(R.string.location_denied_snack_action, object : View.OnClickListener {

                // Opens this app's system settings page so the user can grant the permission
                override fun onClick(view: View) {
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:" + packageName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(intent)
                }
            })
            snackbar.show()
            // Each resume while the permission is denied builds a new snackbar and overwrites this
            // reference.
            permissionSnackbar = snackbar
        } else {
            permissionSnackbar?.dismiss()
        }
    }

}

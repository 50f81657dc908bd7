/*
 * Non-cancelable terms-of-use dialog that closes only through its OK button. bindTosViews fills
 * the inflated layout from TrackerSettings: the googleTermsOfUse HTML with clickable links appears
 * only when isAlwaysEnabled is set, and the stored terms text appears only when it is non-empty.
 */
package com.elralix.android.tracker.view

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import app.tracker.TrackerSettings
import com.afollestad.materialdialogs.MaterialDialog
import com.lacak.mobile.R

class TosDialogFragment : BaseDialogFragment() {

    override val dialogHeight = 420

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires the fragment to be attached; activity!! and context!! throw otherwise, and
        // views are bound before the builder takes the custom view.
        val customView = activity!!.layoutInflater.inflate(R.layout.dialog_tos, null)
        bindTosViews(customView)
        return MaterialDialog.Builder(context!!)
                .cancelable(false)
                .customView(customView, true)
                .positiveText(R.string.ok)
                .onPositive(MaterialDialog.SingleButtonCallback
                { dialog, which -> dismiss() }).build()
    }

    fun bindTosViews(dialogView: View) {
        val preferences = TrackerSettings(context!!)
        val googleTextView = dialogView.findViewById<TextView>(R.id.google_tos_text)
        // Needed for links in the parsed HTML to respond to taps.
        googleTextView.movementMethod = LinkMovementMethod.getInstance()
        if (preferences.isAlwaysEnabled) {
            val googlePlayTosText: Spanned
            // From API 24 the flagged overload is used; FROM_HTML_MODE_LEGACY keeps the older
            // single-argument parsing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                googlePlayTosText = Html.fromHtml(getString(R.string.googleTermsOfUse), Html.FROM_HTML_MODE_LEGACY)
            } else {
                googlePlayTosText = Html.fromHtml(getString(R.string.googleTermsOfUse))
            }
            googleTextView.text = googlePlayTosText
            googleTextView.visibility = View.VISIBLE
        } else {
            googleTextView.visibility = View.GONE
        }
        val tosTextView = dialogView.findViewById<TextView>(R.id.tos_text)
        // Null or empty terms hide the view.
        if (!TextUtils.isEmpty(preferences.getTermsOfUse())) {
            tosTextView.text = preferences.getTermsOfUse()
            tosTextView.visibility = View.VISIBLE
        } else {
            tosTextView.visibility = View.GONE
        }
    }
}

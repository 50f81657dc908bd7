package com.elralix.android.tracker.view

import android.support.v4.app.DialogFragment

/** A dialog fragment whose dialog is [dialogHeight] dp high (at most the screen's height). */
abstract class BaseDialogFragment : DialogFragment() {

    abstract val dialogHeight: Int

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        val metrics = resources.displayMetrics
        val height = Math.min((dialogHeight * metrics.density).toInt(), metrics.heightPixels)
        window.setLayout(window.attributes.width, height)
    }
}

/*
 * Base for pager tabs: fragment class, stable id, title and factory.
 */
package com.elralix.android.tracker.view

import android.content.Context
import android.support.v4.app.Fragment

internal abstract class Section(ctx: Context) {
    abstract val fragmentClass: Class<out Fragment>
    abstract val sectionId: Long
    protected abstract fun getStringResourceId(): Int
    abstract fun createFragment(): Fragment

    /**
     * Evaluated in the base constructor, before subclass fields exist, so getStringResourceId must
     * not use them.
     */
    val title: CharSequence = ctx.getString(getStringResourceId())
}

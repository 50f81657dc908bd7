package com.elralix.android.tracker.view

import android.content.Context
import android.support.v4.app.Fragment
import com.lacak.mobile.R
import com.elralix.android.tracker.status.StatusFragment

internal class StatusSection(ctx: Context) : Section(ctx) {
    override val fragmentClass: Class<out Fragment> = StatusFragment::class.java
    /**
     * Ids 100 to 103 must stay distinct; the pager uses them as item ids.
     */
    override val sectionId: Long = 102
    override fun getStringResourceId() = R.string.statusesSection
    override fun createFragment(): Fragment = StatusFragment()
}

/*
 * Map tab, id 100; the pager omits it when the tablet-landscape flag is set, and each
 * createFragment call returns a new MapFragment.
 */
package com.elralix.android.tracker.view

import android.content.Context
import android.support.v4.app.Fragment
import com.lacak.mobile.R
import com.elralix.android.tracker.map.MapFragment

internal class MapSection(ctx: Context) : Section(ctx) {
    override val fragmentClass: Class<out Fragment> = MapFragment::class.java
    override val sectionId: Long = 100
    override fun getStringResourceId() = R.string.mapSection
    override fun createFragment(): Fragment = MapFragment()
}

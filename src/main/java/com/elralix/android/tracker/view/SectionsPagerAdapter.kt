/*
 * Picks the tab list once, by the tablet-landscape flag, and answers the pager's title, count,
 * fragment and id queries from it; fragments are matched back to tabs by their class.
 */
package com.elralix.android.tracker.view

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.lacak.mobile.R

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the primary sections of the activity.
 */
class SectionsPagerAdapter(fm: FragmentManager, ctx: Context) : FragmentPagerAdapter(fm) {

    private val sections: Array<Section> =
            if (ctx.resources.getBoolean(R.bool.isTabletLandscape)) {
                arrayOf(StatusSection(ctx), ChatSection(ctx), TaskListSection(ctx))
            } else {
                arrayOf(MapSection(ctx), StatusSection(ctx), ChatSection(ctx), TaskListSection(ctx))
            }

    val indexOfChatSection get() = sections.indexOfFirst { it is ChatSection }

    val indexOfTaskSection get() = sections.indexOfFirst { it is TaskListSection }

    /**
     * Matches the tag FragmentPagerAdapter assigns from container id and getItemId, e.g. chat
     * gives android:switcher:<container>:101; positions past the end give null.
     */
    fun getFragmentTag(position: Int) = when {
        sections.size <= position -> null
        else -> "android:switcher:${R.id.container}:${sections[position].sectionId}"
    }

    override fun getPageTitle(position: Int): CharSequence = sections[position].title

    override fun getCount() = sections.size

    override fun getItem(position: Int) = sections[position].createFragment()

    /**
     * The first section whose fragment class matches wins; POSITION_NONE makes the pager drop
     * fragments no section owns.
     */
    override fun getItemPosition(any: Any): Int {
        sections.forEachIndexed { i, it -> if (it.fragmentClass.isInstance(any)) return i }
        return POSITION_NONE
    }

    /**
     * Fixed ids keep fragment tags stable even though a tab's position differs between the two
     * layouts.
     */
    override fun getItemId(position: Int) = sections[position].sectionId

    // Falls back to the first section when the id is unknown
    fun indexOfSectionId(id: Long) = sections.indexOfFirst { it.sectionId == id }.coerceAtLeast(0)
}

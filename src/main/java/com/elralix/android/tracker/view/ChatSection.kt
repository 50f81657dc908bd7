/*
 * Chat tab of the main pager; id 101 feeds its fragment tag and item id, and each createFragment
 * call builds a new ChatFragment.
 */
package com.elralix.android.tracker.view

import android.content.Context
import android.support.v4.app.Fragment
import com.lacak.mobile.R
import com.elralix.android.tracker.chat.ChatFragment

internal class ChatSection(ctx: Context) : Section(ctx) {
    override val fragmentClass: Class<out Fragment> = ChatFragment::class.java
    override val sectionId: Long = 101
    override fun getStringResourceId() = R.string.chatSection
    override fun createFragment(): Fragment = ChatFragment()
}

package com.elralix.android.tracker.view

import android.content.Context
import android.support.v4.app.Fragment
import com.lacak.mobile.R
import com.elralix.android.tracker.task.TaskListFragment

internal class TaskListSection(ctx: Context) : Section(ctx) {
    override val fragmentClass: Class<out Fragment> = TaskListFragment::class.java
    /**
     * Kept distinct from other section ids so fragment tags and item ids never collide.
     */
    override val sectionId: Long = 103
    override fun getStringResourceId() = R.string.tasksSection
    override fun createFragment(): Fragment = TaskListFragment()
}

package com.elralix.android.tracker.api.call.task

import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.api.call.ApiCall
import org.joda.time.DateTime
import org.joda.time.Interval

// Asks for the tasks of the sync range (by default the range of the settings)
data class TaskListCall(

        val from: DateTime,

        val to: DateTime

) : ApiCall("task/list") {

    constructor() : this(TrackerApplication.getSettings().taskSyncRange)

    private constructor(range: Interval) : this(range.start, range.end)

    override fun getRequestDataClass(): Class<*> = TaskListData::class.java
}

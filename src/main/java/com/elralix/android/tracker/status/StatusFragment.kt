/*
 * Lists the statuses stored in TrackerSettings as a single-choice list and checks the current one.
 * The list is rebuilt whenever a local SUPERVISOR_STATUS_CHANGED broadcast arrives. The receiver
 * is registered in onResume and unregistered in onPause, so live refreshes happen only while the
 * fragment is resumed. Each resume catches up with one refresh. Rows are disabled, so the list
 * only mirrors the stored state.
 */
package com.elralix.android.tracker.status

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.tracker.TrackerSettings
import com.lacak.mobile.R

/** The Status tab: the statuses of the supervisor's status listing, the current one checked. */
class StatusFragment : Fragment() {

    private lateinit var statusList: ListView
    private lateinit var emptyView: View

    /**
     * One receiver instance serves both register and unregister, which LocalBroadcastManager
     * matches by identity.
     */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refresh()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.status, container, false)
        statusList = root.findViewById(R.id.statusList)
        emptyView = root.findViewById(R.id.statusEmpty)
        // Single choice mode is what lets setItemChecked in refresh show exactly one checked row.
        statusList.choiceMode = ListView.CHOICE_MODE_SINGLE
        statusList.emptyView = emptyView
        return root
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(statusReceiver, IntentFilter("com.lacak.mobile.SUPERVISOR_STATUS_CHANGED"))
        // Refreshing right after registering picks up any change broadcast while the fragment was
        // paused.
        refresh()
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(statusReceiver)
        super.onPause()
    }

    private fun refresh() {
        val settings = TrackerSettings(context!!)
        // A missing bundle gives an empty list, so the list shows emptyView instead.
        val statuses = settings.getStatusBundle()?.statuses ?: emptyList<StatusInfoEntry>()
        // A new adapter is set on each refresh, with the labels in bundle order.
        statusList.adapter = object : ArrayAdapter<String>(context!!,
            android.R.layout.simple_list_item_single_choice, statuses.map { it.label }) {
            // The status is chosen by the supervisor: the list only shows it
            override fun isEnabled(position: Int) = false
        }
        val current = settings.getCurrentStatusId()
        // Clearing first means no row stays checked from an earlier refresh when the current id
        // matches nothing, e.g. current id 7 with statuses 1 and 2 leaves no row checked.
        statusList.clearChoices()
        // If several statuses share the current id, only the first one is checked.
        val index = statuses.indexOfFirst { it.id == current }
        if (index >= 0) {
            statusList.setItemChecked(index, true)
        }
    }
}

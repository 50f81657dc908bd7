/*
 * Builds the main screen: a tab strip bound to a pager of sections, a service bar that listens for
 * config broadcasts, and the first-run terms dialog. An intent that opens the screen picks a
 * section by id or by change type, both at creation and through onNewIntent. Showing the chat page
 * clears the chat notification, and any other page takes focus from the chat input. A fresh start
 * asks to start tracking again when settings say it was started.
 */
package com.elralix.android.tracker

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.tracker.TrackerSettings
import com.elralix.android.tracker.activity.LocationPermissionActivity
import com.elralix.android.tracker.chat.ChatFragment
import com.elralix.android.tracker.options.Options
import com.elralix.android.tracker.tracking.ServiceController
import com.elralix.android.tracker.view.SectionsPagerAdapter
import com.elralix.android.tracker.view.ServiceBarController
import com.elralix.android.tracker.view.TosDialogFragment
import com.lacak.mobile.R

/** The main screen: tabs Map, Status, Chat and Tasks (the map beside them on a tablet in landscape) and the service bar. */
class Main : LocationPermissionActivity() {

    private lateinit var sectionsPagerAdapter: SectionsPagerAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var serviceBarController: ServiceBarController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, this)
        viewPager = findViewById(R.id.container)
        viewPager.adapter = sectionsPagerAdapter
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onSectionSelected(position)
            }
        })

        // The last argument tells the controller whether the activity is being recreated from
        // saved state.
        serviceBarController = ServiceBarController(this, findViewById<View>(R.id.serviceBar), savedInstanceState != null)
        // Registered for the activity's whole lifetime and unregistered in onDestroy. The two
        // calls must stay paired or the receiver leaks.
        registerReceiver(serviceBarController, IntentFilter(TrackerApplication.SERVICE_CONFIG_CHANGED))

        val settings = TrackerSettings(this)
        // Only a fresh start applies the launch intent and the tracking request, so recreation
        // does not jump back to the intent's section or ask again.
        if (savedInstanceState == null) {
            selectSection(intent)
            if (settings.isServiceStarted()) {
                ServiceController.requestPermissionAndStart(this)
            }
        }

        // The flag is cleared right after showing, so the terms dialog appears on the first run
        // only.
        if (settings.isFirstRun()) {
            showDialogFragment(TosDialogFragment(), TOS_DIALOG_TAG)
            settings.setFirstRun(false)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps later getIntent calls in step with the one just
        // delivered.
        setIntent(intent)
        selectSection(intent)
    }

    override fun onResume() {
        super.onResume()
        serviceBarController.refresh()
    }

    override fun onDestroy() {
        unregisterReceiver(serviceBarController)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            startActivity(Intent(this, Options::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun showMessage(@StringRes id: Int) {
        showSnackFromResource(id)
    }

    /**
     * Chooses the page by precedence: an explicit section id first, then a task change, then a
     * status change. Any other intent leaves the page as it is. Example: the chat notification
     * passes id 101, which the adapter maps to that section's index.
     */
    private fun selectSection(intent: Intent?) {
        intent ?: return
        val index = when {
            intent.hasExtra(SELECTED_TAB_ID) -> sectionsPagerAdapter.indexOfSectionId(intent.getLongExtra(SELECTED_TAB_ID, 0))
            intent.getStringExtra(TYPE) == TASK_CHANGE -> sectionsPagerAdapter.indexOfTaskSection
            intent.getStringExtra(TYPE) == STATUS_CHANGE -> sectionsPagerAdapter.indexOfSectionId(STATUS_SECTION_ID)
            else -> return
        }
        viewPager.currentItem = index
    }

    private fun onSectionSelected(position: Int) {
        val chatIndex = sectionsPagerAdapter.indexOfChatSection
        if (position == chatIndex) {
            // getInstance is null when the service is not running, and then nothing is marked
            // read.
            TrackingService.getInstance()?.markMessagesRead()
        } else {
            // The chat fragment is found by the adapter's tag for its position. If the fragment
            // does not exist yet, the cast yields null and nothing happens.
            val chat = supportFragmentManager.findFragmentByTag(sectionsPagerAdapter.getFragmentTag(chatIndex))
            (chat as? ChatFragment)?.clearEditTextFocus()
        }
    }

    companion object {
        private const val TOS_DIALOG_TAG = "tos"
        private const val SELECTED_TAB_ID = "selectedTabId"
        private const val TYPE = "type"
        private const val TASK_CHANGE = "task_change"
        private const val STATUS_CHANGE = "status_change"
        /**
         * Section id of the status page, looked up the same way as an explicit tab id.
         */
        private const val STATUS_SECTION_ID = 102L
    }
}

/*
 * Base for task screens: onCreate reads the "taskId" extra and the task DAO. From onResume to
 * onPause it listens for local location-recorded broadcasts and keeps one subscription built by
 * the subclass through createSubscription. onResume registers the receiver, refreshes the
 * location, makes a new composite and subscribes. onPause clears the composite and unregisters the
 * receiver, so each resume starts fresh. Subclasses react to new fixes by overriding
 * onLocationRecorded.
 */
package com.elralix.android.tracker.task

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.MenuItem
import android.widget.Toast
import rx.Subscription
import rx.subscriptions.CompositeSubscription
import app.tracker.TaskDao
import com.lacak.mobile.R
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.activity.BaseActivity
import com.elralix.android.tracker.tracking.LocationTracker

abstract class BaseTaskActivity : BaseActivity() {
    /**
     * Replaced in every onResume; reading it before the first resume throws, as it is lateinit.
     */
    private lateinit var subscriptions: CompositeSubscription
    private var subscription: Subscription? = null
    protected lateinit var taskStorage: TaskDao
    // the "taskId" extra; Activity.getTaskId() has the same JVM name, so it is overridden to answer it
    private var taskIdExtra: Int = -1
    override fun getTaskId(): Int = taskIdExtra
    private lateinit var locationRecordedReceiver: BroadcastReceiver
    /**
     * Set when the instance is built, then refreshed in onResume and by each broadcast; null while
     * the tracker has no fix.
     */
    var location: Location? = LocationTracker.getLastLocation()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Stays -1 when the extra is absent.
        taskIdExtra = intent.getIntExtra("taskId", -1)
        taskStorage = TrackerApplication.getTaskDao()
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter(LOCATION_RECORDED_ACTION)
        // A new receiver is made on each resume, and onPause unregisters that same instance, so
        // the two calls must stay paired.
        locationRecordedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A broadcast without the extra sets location to null, and the subclass is still
                // notified.
                location = intent.getParcelableExtra("location")
                onLocationRecorded()
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(locationRecordedReceiver, intentFilter)
        location = LocationTracker.getLastLocation()
        subscriptions = CompositeSubscription()
        resubscribe()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Replaces the current subscription with a freshly created one.
    private fun resubscribe() {
        // Takes the previous subscription out of the composite before the new one is stored, so
        // this method keeps only one there at a time.
        subscriptions.remove(subscription)
        subscription = createSubscription()
        subscriptions.add(subscription!!)
    }

    override fun onPause() {
        super.onPause()
        // Unsubscribes everything held, including the subclass subscription.
        subscriptions.clear()
        subscription = null
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationRecordedReceiver)
    }

    /**
     * Hook run after each broadcast has updated location; it does nothing by default.
     */
    protected open fun onLocationRecorded() {}

    /**
     * Shows the message and then closes the screen.
     */
    protected fun showTaskNotFound() {
        Toast.makeText(this, R.string.taskNotFoundMessage, Toast.LENGTH_LONG).show()
        finish()
    }

    protected abstract fun createSubscription(): Subscription?

    override fun onDestroy() {
        // Runs before super.onDestroy.
        hideProgress()
        super.onDestroy()
    }

    companion object {
        private const val LOCATION_RECORDED_ACTION = "com.lacak.mobile.LOCATION_RECORDED"
    }
}

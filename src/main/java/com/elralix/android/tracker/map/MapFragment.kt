/*
 * Shows a map screen that uses a Google map controller when Play Services are available and a
 * Mapbox provider otherwise, inflating the matching frame layout for it. The fragment forwards its
 * lifecycle callbacks to that controller. While resumed, it listens for broadcasts about tracking
 * state, control lists, time difference, connectivity and newly recorded locations, and each
 * broadcast refreshes one part of the screen: the map's position or tracking flag, the row of user
 * buttons, or one of two warning banners. onResume draws everything from stored settings before
 * registering the receivers, and onPause unregisters the same set. A check-in button opens a
 * separate activity, and its result is shown as a snackbar.
 */
package com.elralix.android.tracker.map

import android.arch.lifecycle.Lifecycle
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Optional
import butterknife.Unbinder

import com.lacak.mobile.R
import com.elralix.android.commons.map.MapProvider
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.activity.BaseActivity
import com.elralix.android.tracker.checkin.CheckinActivity
import com.elralix.android.tracker.map.mapbox.MapboxMapProvider
import com.elralix.android.tracker.tracking.LocationTracker
import com.elralix.android.tracker.view.FlowLayout

import app.tracker.ButtonItem
import app.tracker.ByteArrayList
import app.tracker.CheckinControl
import app.tracker.ControlView
import app.tracker.LocationMapFragment
import app.tracker.LocationUtils
import app.tracker.NetworkUtils
import app.tracker.TrackerSettings
import app.tracker.TrackerState

import java.util.HashMap

class MapFragment : Fragment() {
  /**
   * Fetched once, when the fragment object is created; its values are read again on every update.
   */
  private val preferences: TrackerSettings = TrackerApplication.getSettings()
  private var map: MapController? = null
  @BindView(R.id.noInternetWarning)
  lateinit var noInternetWarning: View
  @BindView(R.id.differentTimeWarning)
  lateinit var differentTimeWarning: TextView
  @BindView(R.id.checkinButton)
  lateinit var checkinButton: View
  /**
   * Stays true unless the CONTROLS_KEY argument turns it off in onActivityCreated, after which
   * updateControls does nothing.
   */
  private var controlsVisible = true
  private var viewCache: HashMap<Any, Any>? = null

  private val locationReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      map?.onLocation(intent.getParcelableExtra<Location>("location"))
    }
  }

  private val stateReceiver = StateReceiver()

  private val controlsReceiver = object: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      // view!! relies on this receiver being registered only between onResume and onPause, while
      // the view exists.
      updateControls(intent.getByteArrayExtra("controls"), view!!)
    }
  }

  private val timeDiffReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      updateTimeWarning()
    }
  }

  private val connectivityReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      updateInternetWarning()
    }
  }

  private val isGoogleServicesAvailable: Boolean
    get()
    {
      // Without an attached activity, the check reports false, which leads onCreateView to choose
      // the Mapbox provider.
      activity ?: return false
      return  LocationUtils.isPlayServicesAvailable(activity!!)
    }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    preferences.isAlwaysEnabled()

    val root = inflater.inflate(R.layout.map_fragment, container, false)

    setHasOptionsMenu(true)

    val googleServicesAvailable  = isGoogleServicesAvailable
    val legalTV = root.findViewById<TextView>(R.id.mapLegalNotice)
    // The provider and the frame layout below are chosen from the same flag, so each controller
    // gets its own view frame.
    map = if (googleServicesAvailable) LocationMapFragment(activity!!, legalTV) else MapboxMapProvider(activity, legalTV)

    val id = if (googleServicesAvailable) R.layout.google_map_view_frame else R.layout.mapbox_map_view_frame
    val frame = root.findViewById<View>(R.id.map_fragment_container) as FrameLayout
    inflater.inflate(id, frame, true)
    // Binding runs after the map frame is inflated, so views inside that frame can be bound too;
    // setupTimeWarning needs the bound differentTimeWarning.
    unbinder = ButterKnife.bind(this, root)
    setupTimeWarning()

    map?.let {
      it.onCreate(savedInstanceState, root)
      // The map may become ready after the fragment has already started or resumed
      it.setMapReadyCallback {
        // State is read when the callback fires: a map ready after RESUMED gets both onStart and
        // onPostResume, and one ready between STARTED and RESUMED gets only onStart.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
          it.onStart()
        }
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
          it.onPostResume()
        }
        updateLastLocation()
      }
    }

    return root
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // With no arguments, or without the key, controls stay visible.
    arguments?.let {
      controlsVisible = it.getBoolean(CONTROLS_KEY, true)
    }
  }

  override fun onStart() {
    super.onStart()
    map?.onStart()
  }

  override fun onStop() {
    super.onStop()
    map?.onStop()
  }

  private fun setupTimeWarning() {
    differentTimeWarning.text = Html.fromHtml(getString(R.string.mapDifferentTimeWarning))
    differentTimeWarning.movementMethod = LinkMovementMethod.getInstance()
  }

  @Optional
  @OnClick(R.id.showMapTypeMenu)
  fun showMapTypeMenu(v: View){
    map?.onMapTypeClick(v)
  }

  override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
    map?.onCreateOptionsMenu(menu)
    super.onCreateOptionsMenu(menu, inflater)
  }

  /**
   * The screen is filled from stored state before the receivers are registered, so later
   * broadcasts update a view that is already drawn.
   */
  override fun onResume() {
    map?.onResume()
    map?.onPostResume()
    updateLastLocation()
    updateControls(preferences.getControls(), view!!)
    applyTrackingState(TrackingService.getTrackerState())
    registerReceivers()
    updateInternetWarning()
    updateTimeWarning()
    super.onResume()
  }

  internal fun updateLastLocation() {
    LocationTracker.getLastLocation()?.apply { map?.onLocation(this) }
  }

  private fun registerReceivers() {
    // Four receivers are registered on the activity, and locationReceiver is registered through
    // LocalBroadcastManager; unregisterReceivers must undo each one the same way.
    activity?.registerReceiver(stateReceiver, IntentFilter("com.lacak.mobile.SERVICE_STATE_CHANGED"))
    activity?.registerReceiver(controlsReceiver, IntentFilter("com.lacak.mobile.SERVICE_CONTROLS_CHANGED"))
    activity?.registerReceiver(timeDiffReceiver, IntentFilter("com.lacak.mobile.CHECK_TIME_DIFFERENCE"))
    LocalBroadcastManager.getInstance(activity!!)
      .registerReceiver(locationReceiver,IntentFilter("com.lacak.mobile.LOCATION_RECORDED"))
    activity?.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
  }

  private fun unregisterReceivers() {
    LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(locationReceiver)

    // Unregistering a receiver that is not registered throws, so this list must match
    // registerReceivers exactly.
    listOf(stateReceiver, controlsReceiver, timeDiffReceiver, connectivityReceiver).forEach {
      activity!!.unregisterReceiver(it)
    }
  }

  private fun updateInternetWarning() {
    activity?.apply {
      // The warning shows only when the service is started, isNotPrecise is true and there is no
      // connection. For example, started, not precise and connected gives GONE, and a stopped
      // service gives GONE whatever the network.
      if (!(preferences.isServiceStarted() && preferences.isNotPrecise()) || NetworkUtils.isConnected(this)) {
        noInternetWarning.visibility = TextView.GONE
      } else {
        noInternetWarning.visibility = TextView.VISIBLE
      }
    }
  }

  private fun updateTimeWarning() {
    if (preferences.isDifferentTime()) {
      differentTimeWarning.visibility = View.VISIBLE
    } else {
      differentTimeWarning.visibility = View.GONE
    }
  }

  private fun applyTrackingState(trackerState: TrackerState) = map?.setTrackingActive(trackerState.isActive())

  override fun onPause() {
    map?.onPause()
    unregisterReceivers()
    super.onPause()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Tracking is switched off on the map before the map is destroyed; the bound views are
    // released after that.
    map?.setTrackingActive(false)
    map?.onDestroyMap()

    unbinder.unbind()
    clearViewCache()
  }

  override fun onLowMemory() {
    super.onLowMemory()
    map?.onLowMemory()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    map?.onSaveInstanceState(outState)
    super.onSaveInstanceState(outState)
  }

  @OnClick(R.id.checkinButton)
  fun onCheckinPressed() {
    // REQUEST_CODE tags this launch so that onActivityResult can tell its result apart from other
    // results.
    startActivityForResult(Intent(activity!!, CheckinActivity::class.java), REQUEST_CODE)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == REQUEST_CODE) {
      // Only result codes 111 and 222 map to a message; any other code, a cancel included, leaves
      // messageResId null and shows nothing.
      val messageResId = when(resultCode) {
        111 -> R.string.checkinSubmissionOk
        222 -> R.string.checkinSubmissionCompletedLater
        else -> null
      }
      // The cast requires the host activity to be a BaseActivity.
      messageResId?.let { (activity as BaseActivity).showSnackFromResource(it) }
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  fun getMap(): MapProvider? = map

  private fun updateControls(bytes: ByteArray?, root: View) {
    // With controls hidden, the whole update is skipped and the button row is left as it was.
    if (!controlsVisible) {
      return
    }

    val buttons = root.findViewById<View>(R.id.userButtons) as FlowLayout
    // The row is emptied before the null check, so null bytes clear all buttons while the check-in
    // button keeps its earlier visibility.
    buttons.removeAllViews()

    bytes ?: return

    val controls = ByteArrayList.parse(bytes)

    // Uses CheckinControl equality: the button shows only if the parsed list holds a matching
    // item.
    checkinButton.visibility = if (controls.contains(CheckinControl())) View.VISIBLE else View.GONE

    // Only ControlView items get a view; ButtonItems with eventId 83 are skipped, and every other
    // item is added in list order.
    controls.filterIsInstance<ControlView>()
      .filter{ (it !is ButtonItem) || (it.eventId != 83)}
      .forEach {buttons.addView(it.createView(root.context))}
  }

  /**
   * Also refreshes the internet warning, because that warning depends on whether the service is
   * started.
   */
  private inner class StateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      applyTrackingState(TrackerState.fromIntent(intent))
      updateInternetWarning()
    }
  }

  companion object {
    const val CONTROLS_KEY = "CONTROLS_KEY"
    const val REQUEST_CODE = 123
  }

  private lateinit var unbinder: Unbinder

  /**
   * Called from onDestroyView; a null cache is ignored.
   */
  fun clearViewCache() {
    viewCache?.clear()
  }
}

/*
 * Screen for submitting a check-in made of a text note, an optional uploaded photo and the current
 * location, recorded through the running tracking service's location tracker. Fixes come from the
 * tracker's last location at creation and from local broadcasts while resumed. setLocation filters
 * them, allows a replacement at most every two minutes, and schedules expiry and recheck tasks on
 * the shared handler. A geocode broadcast fills checkinAddress only when it matches lastLocation,
 * and tracker-state broadcasts switch the photo area between camera and no-connection views.
 * Upload state lives in CheckinStorage preferences, and a listener registered between onResume and
 * onPause redraws the photo area whenever that record changes.
 */
package com.elralix.android.tracker.checkin

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v4.content.res.ResourcesCompat
import app.tracker.RateLimiter
import app.tracker.Lists
import app.tracker.StoragePermissions
import app.tracker.TrackerState
import com.lacak.mobile.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.activity.BaseActivity
import com.elralix.android.tracker.activity.ImageLookActivity
import com.elralix.android.tracker.checkin.entity.CheckinData
import com.elralix.android.tracker.entity.GeoLocation
import com.elralix.android.tracker.task.form.TaskFormRegistry
import com.elralix.android.tracker.tracking.LocationTracker
import com.elralix.android.tracker.upload.UploadHelper
import com.elralix.android.tracker.upload.entity.UploadState
import net.gotev.uploadservice.UploadService

/**
 * Implements the preference listener itself so it can be attached to and detached from the
 * storage's prefs in onResume and onPause.
 */
class CheckinActivity : BaseActivity(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Fix currently shown and submitted; it changes only in setLocation and expireLocationTask.
     */
    private var lastLocation: Location? = null
    /**
     * Newer valid fix that arrived within two minutes of lastLocation and was held back;
     * recheckLocationTask applies it later.
     */
    private var skippedValidLocation: Location? = null
    /**
     * Geocoded address for lastLocation; it is reset to null whenever lastLocation changes, so an
     * address never sits beside a fix it was not resolved for.
     */
    private var checkinAddress: String? = null

    override fun showApiError(errorCode: Int, errorDescription: String?) {
        // Error code 268 is routed to the quota handler instead of the base error display; every
        // other code goes to BaseActivity.
        if (errorCode == 268) {
            onOverquotaError()
        } else {
            super.showApiError(errorCode, errorDescription)
        }
    }

    private lateinit var photoPicker: CheckinPhotoPicker
    private lateinit var preferenceStorage: CheckinStorage
    /**
     * Cached copy of the stored upload record, refreshed by refreshPhotoState; submitCheckin reads
     * its file id as the attachment.
     */
    private var localFileData: CheckinLocalFileData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        photoPicker = CheckinPhotoPicker(this)

        UploadHelper.checkPlayServices(this)

        setContentView(R.layout.activity_checkin)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val checkinInputLayout: TextInputLayout = findViewById(R.id.checkinTextInputLayout)
        checkinInputLayout.isCounterEnabled = true
        // The counter displays 255 as the limit, but it does not block longer input by itself.
        checkinInputLayout.counterMaxLength = 255

        preferenceStorage = CheckinStorage(this)

        val checkinText: AppCompatEditText = findViewById(R.id.checkinText)
        // Restores the draft that onDestroy saved.
        checkinText.setText(preferenceStorage.getLastCheckinText())

        val checkinButton: MaterialButton = findViewById(R.id.checkinButton)
        checkinButton.setOnClickListener { _ ->
            submitCheckin()
        }

        val photoPlaceholder: RelativeLayout = findViewById(R.id.photoPlaceholder)
        photoPlaceholder.setOnClickListener { _ ->
            pickPhoto()
        }

        val photoDeleteButton: ImageButton = findViewById(R.id.checkinPhotoDeleteButton)
        photoDeleteButton.setOnClickListener {
            confirmDeletePhoto()
        }

        val photoView: ImageView = findViewById(R.id.checkinPhotoView)
        photoView.setOnClickListener { _ ->
            openImage()
        }

        // Last location might be null
        val location = LocationTracker.getLastLocation()
        // With no fix here, setLocation is not called, and the check-in button keeps the enabled
        // state the layout gives it until a broadcast or the expiry task arrives.
        if (location != null) {
            setLocation(location)
        }
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Only writes to the upload record key on this storage's own prefs trigger a redraw,
        // whichever code made the write.
        if (preferenceStorage.getPrefs() == sharedPreferences
            && key == "checkinFileData") {
            refreshPhotoState()
        }
    }

    /**
     * Maps the stored upload record to the UI. CREATED shows progress, and SUCCESS loads the
     * preview with Glide and shows the photo and delete button. Any other state stops the upload,
     * clears the record and reports failure, while a missing record hides the photo and delete
     * button.
     */
    private fun refreshPhotoState(): Unit {
        localFileData = preferenceStorage.loadFileData()

        if (localFileData == null) {
            val photoDeleteButton: ImageButton = findViewById(R.id.checkinPhotoDeleteButton)
            photoDeleteButton.visibility = View.GONE
            val photoView = findViewById<ImageView>(R.id.checkinPhotoView)
            photoView.visibility = View.INVISIBLE
        }

        localFileData?.run {
            when (state) {
                UploadState.CREATED -> showProgress(true)
                UploadState.SUCCESS -> {
                    val previewUri = this.previewUri
                    // An empty preview uri still ends the progress indicator but leaves the photo
                    // hidden.
                    if (!previewUri.isNullOrEmpty()) {
                        Glide.with(this@CheckinActivity)
                            .load(previewUri)
                            .listener(TaskFormRegistry.getRegistry())
                            .centerCrop()
                            .crossFade()
                            .into(findViewById<ImageView>(R.id.checkinPhotoView))

                        val photoDeleteButton: ImageButton =
                            findViewById(R.id.checkinPhotoDeleteButton)
                        photoDeleteButton.visibility = View.VISIBLE

                        val photoView = findViewById<ImageView>(R.id.checkinPhotoView)
                        photoView.visibility = View.VISIBLE
                    }

                    hideProgress()
                }
                else -> {
                    hideProgress()
                    // The record is reread before being cleared, so the upload id used to stop the
                    // upload is the stored one.
                    cancelUpload()
                    showSnackFromResource(R.string.checkinUploadPhotoFailed)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Receivers and the preference listener exist only while resumed, so refreshPhotoState and
        // applyState run here to catch any change made while paused.
        LocalBroadcastManager.getInstance(this).run {
            registerReceiver(locationRecordedReceiver,
                IntentFilter("com.lacak.mobile.LOCATION_RECORDED"))
            registerReceiver(locationGeocodedReceiver,
                IntentFilter("com.lacak.mobile.LOCATION_GEOCODED"))
        }

        // This receiver is registered globally rather than through LocalBroadcastManager, so
        // onPause must unregister it with the activity's own unregisterReceiver.
        registerReceiver(serviceStateReceiver,
            IntentFilter("com.lacak.mobile.SERVICE_STATE_CHANGED"))

        refreshPhotoState()

        applyState(TrackingService.getTrackerState())

        preferenceStorage.getPrefs().registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()

        with(LocalBroadcastManager.getInstance(this)) {
            unregisterReceiver(locationRecordedReceiver)
            unregisterReceiver(locationGeocodedReceiver)
        }
        unregisterReceiver(serviceStateReceiver)
        preferenceStorage.getPrefs().unregisterOnSharedPreferenceChangeListener(this)

        // Record changes stop arriving once the listener is removed, so progress is hidden here;
        // onResume shows it again if the record is still CREATED.
        hideProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The draft is saved on every destroy, rotation included.
        with(preferenceStorage) {
            val checkinText = findViewById<AppCompatEditText>(R.id.checkinText)
            saveLastCheckinText(checkinText.text.toString())
        }

        // Removes pending expiry and recheck tasks so that neither runs against a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null)
        // a recreated screen (rotation) keeps the pending photo request and the attached photo
        if (isChangingConfigurations) return

        // When the screen is really finishing, the service's pendingRequests are cleared; nothing
        // happens if no service instance exists.
        TrackingService.getInstance()
                ?.pendingRequests
                ?.clear()

        cancelUpload()
    }

    /**
     * Choosing yes stops and clears the upload, then redraws directly, so the photo disappears
     * even without a listener callback.
     */
    private fun confirmDeletePhoto() {
        MaterialDialog.Builder(this)
            .content(R.string.checkinDeletePhotoDialog)
            .positiveText(android.R.string.yes)
            .negativeText(android.R.string.no)
            .onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                cancelUpload()
                refreshPhotoState()
            })
            .show()
    }

    /**
     * Does nothing without a stored record. Otherwise it stops the upload by its id before
     * clearing the record, while the id is still readable.
     */
    private fun cancelUpload() {
        val localData = preferenceStorage.loadFileData()
        if (localData != null) {
            UploadService.stopUpload(localData.uploadId)
            preferenceStorage.saveFileData(null)
        }
    }

    /**
     * Filters and throttles fixes. A fix failing isFreshAndAccurate is dropped, and if none was
     * accepted before, the bad-location message shows and submission is disabled. A valid fix
     * within 120000 ms of lastLocation is parked unless force is set. Example: lastLocation at
     * time 1000000 and a new fix at 1090000 differ by 90000, which is less than 120000, so the fix
     * is parked; a fix at 1130000 is accepted.
     */
    private fun setLocation(location: Location?, force: Boolean = false) {
        val oldLocation = lastLocation
        val newLocation = location.takeIf { it.isFreshAndAccurate() }

        if (newLocation == null) {
            if (lastLocation == null) {
                showBadLocation()
                val checkinButton = findViewById<MaterialButton>(R.id.checkinButton)
                checkinButton.isEnabled = false
                checkinAddress = null
            }

            return
        }

        // Compares the fixes' own timestamps, not the time the broadcasts arrived.
        if (oldLocation != null
            && newLocation.time - oldLocation.time < 120000L
            && !force) {

            skippedValidLocation = newLocation
            return
        }

        // Accepting a fix clears the old address and the parked fix before redrawing and pushing
        // the new fix to the service.
        lastLocation = newLocation
        checkinAddress = null
        skippedValidLocation = null
        updateLocationViews()
        pushLocationToService()

        val checkinButton = findViewById<MaterialButton>(R.id.checkinButton)
        checkinButton.isEnabled = true

        // Both timers restart on every accepted fix. Expiry checks freshness again after 600100
        // ms, and the recheck after 120000 ms, equal to the throttle window, applies any parked
        // fix once it is allowed.
        handler.apply {
            removeCallbacks(expireLocationTask)
            postDelayed(expireLocationTask, 600100L)

            removeCallbacks(recheckLocationTask)
            postDelayed(recheckLocationTask, 120000L)
        }
    }

    /**
     * Puts the error text in red where the address goes and hides the coordinates.
     */
    private fun showBadLocation(): Unit {
        findViewById<TextView>(R.id.checkinLocationAddress).run {
            text = getString(R.string.checkinSubmissionErrorBadLocation)
            setTextColor(ContextCompat.getColor(context, R.color.pastel_red))
            visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.checkinLocationLatLng).run {
            visibility = View.GONE
        }
    }

    private fun showAddress() {
        findViewById<TextView>(R.id.checkinLocationAddress).run {
            setTextColor(ContextCompat.getColor(context, R.color.main_black_text))
            text = checkinAddress
            visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateLocationViews() {
        val loc = lastLocation ?: return

        // Without an address the address line is hidden. Coordinates always show with six decimals
        // in the default locale, so -6.2 becomes -6.200000, and some locales use a comma as the
        // decimal separator.
        if (!TextUtils.isEmpty(checkinAddress)) {
            showAddress()
        } else {
            findViewById<TextView>(R.id.checkinLocationAddress).run {
                visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.checkinLocationLatLng).run {
            visibility = View.VISIBLE
            val lat = "%.6f".format(loc.latitude)
            val lng = "%.6f".format(loc.longitude)
            text = "$lat $lng"
        }
    }

    /**
     * No-op without a fix or without a running service instance.
     */
    private fun pushLocationToService() {
        val loc = lastLocation?.let { GeoLocation(it) } ?: return
        TrackingService.getInstance()?.pushLocation(loc)
    }

    private fun pickPhoto() {
        // Photo picking starts only when the service exists and the tracker is CONNECTED;
        // otherwise the tap is ignored without a message.
        if (TrackingService.getInstance() != null
                && TrackingService.getTrackerState() == TrackerState.CONNECTED) {
            StoragePermissions.requestStoragePermission(this) {
                photoPicker.launchPicker()
            }
        }
    }

    /**
     * Checks run in order: tracker active, rate limit, service instance, then location. isLimited
     * is queried with a 60000 ms window, and record is called only after the check-in is recorded,
     * so none of the early returns counts as a submission.
     */
    private fun submitCheckin(): Unit {
        val stateNow = TrackingService.getTrackerState()
        if (!stateNow.isActive()) {
            showSnackFromResource(R.string.checkinSubmissionErrorNoTracking)
            return
        }

        if (RateLimiter.isLimited(60000L, "checkin_submission")) {
            showSnackFromResource(R.string.checkinSubmissionErrorTooOften)
            return
        }

        // A missing service instance returns without any message.
        val trackingService = TrackingService.getInstance() ?: return

        // At most one attachment: the uploaded file id when the record has credentials with one,
        // otherwise an empty list.
        val attachments = localFileData?.credentials?.fileId?.let {
            Lists.of(it)
        } ?: Lists.empty()

        val checkinText = findViewById<AppCompatEditText>(R.id.checkinText)
            .text
            .toString()

        val checkinData = CheckinData(checkinText, attachments, checkinAddress)
        val location = lastLocation
        if (location == null) {
            showSnackFromResource(R.string.checkinSubmissionErrorBadLocation)
            return
        }
        trackingService.locationTracker
            .recordWithExtra(location, 797, checkinData)
        RateLimiter.record("checkin_submission")

        // Clearing the field before finish means onDestroy saves an empty draft.
        findViewById<AppCompatEditText>(R.id.checkinText).setText("")

        // The result is 111 when the tracker is CONNECTED at submission and 222 for any other
        // active state.
        val resultCode = if (TrackingService.getTrackerState() == TrackerState.CONNECTED) {
            111
        } else {
            222
        }
        setResult(resultCode)

        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result is handed to the photo picker, which decides whether it applies.
        photoPicker.onActivityResult(requestCode, resultCode, data)
    }

    private val locationRecordedReceiver = LocationRecordedReceiver()
    private val locationGeocodedReceiver = LocationGeocodedReceiver()

    private inner class LocationRecordedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcast fixes are never forced, so they always obey the two-minute throttle.
            setLocation(intent.getParcelableExtra("location"), false)
        }
    }

    private inner class LocationGeocodedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Intents without a GeoLocation extra are ignored.
            val geocodedLocation = intent?.getParcelableExtra<GeoLocation>(
                "LOCATION"
            ) ?: return
            val address = intent.getStringExtra("ADDRESS")
            lastLocation?.let {
                // The address is applied only if the geocoded point equals the current fix
                // converted the same way, so geocodes for parked or replaced fixes are dropped.
                if (geocodedLocation == GeoLocation(it)) {
                    checkinAddress = address
                    updateLocationViews()
                }
            }
        }
    }

    private val serviceStateReceiver = ServiceStateReceiver()

    private inner class ServiceStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val state = TrackerState.fromIntentState(intent)
            applyState(state)
        }
    }

    /**
     * CONNECTED restores the camera placeholder. Any other state hides an empty address line and,
     * unless over quota, shows the no-connection placeholder and hides the photo and delete
     * button.
     */
    private fun applyState(state: TrackerState) {
        when (state) {
            TrackerState.CONNECTED -> showConnectedState()
            else -> {
                if (TextUtils.isEmpty(checkinAddress)) {
                    findViewById<TextView>(R.id.checkinLocationAddress).run {
                        visibility = View.GONE
                    }
                }

                // Once the quota flag is set, the quota message must not be overwritten by the
                // no-connection one.
                if (overQuota) {
                    return
                }

                findViewById<ImageView>(R.id.photoPlaceholderImage).run {
                    setImageDrawable(
                        ResourcesCompat.getDrawable(resources, R.drawable.ic_smile_sad, null)
                    )
                }
                findViewById<TextView>(R.id.photoPlaceholderText).run {
                    text = getString(R.string.checkinPhotoErrorNoConnection)
                }
                findViewById<ImageView>(R.id.checkinPhotoView).run {
                    visibility = View.INVISIBLE
                }
                findViewById<ImageButton>(R.id.checkinPhotoDeleteButton).run {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sets the quota flag and shows the quota message. An already attached photo stays visible,
     * and only a missing one keeps the photo and delete button hidden.
     */
    fun onOverquotaError(): Unit {
        overQuota = true

        findViewById<ImageView>(R.id.photoPlaceholderImage).run {
            setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_smile_sad, null)
            )
        }
        findViewById<TextView>(R.id.photoPlaceholderText).run {
            text = getString(R.string.checkinOverquotaError)
        }

        if (localFileData == null) {
            findViewById<ImageView>(R.id.checkinPhotoView).run {
                visibility = View.INVISIBLE
            }
            findViewById<ImageButton>(R.id.checkinPhotoDeleteButton).run {
                visibility = View.GONE
            }
        }
    }

    /**
     * Set only by onOverquotaError and never reset for the life of this instance.
     */
    private var overQuota = false

    private fun showConnectedState() {
        // A fix that still lacks an address is sent to the service again when the tracker
        // connects.
        if (lastLocation != null && checkinAddress == null) {
            pushLocationToService()
        }

        if (!TextUtils.isEmpty(checkinAddress)) {
            findViewById<TextView>(R.id.checkinLocationAddress).run {
                visibility = View.VISIBLE
            }
        }

        if (overQuota) {
            return
        }

        findViewById<ImageView>(R.id.photoPlaceholderImage).run {
            setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_camera, null)
            )
        }
        findViewById<TextView>(R.id.photoPlaceholderText).run {
            text = getString(R.string.checkinPlaceholderText)
        }
        if (localFileData != null) {
            findViewById<ImageView>(R.id.checkinPhotoView).run {
                visibility = View.VISIBLE
            }
            findViewById<ImageButton>(R.id.checkinPhotoDeleteButton).run {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread constructing the activity, so the
     * tasks below run on the UI thread.
     */
    private val handler = Handler()

    /**
     * Clears a fix that no longer passes the check. Nulling lastLocation first lets
     * setLocation(null) show the bad-location message and disable submission.
     */
    private val expireLocationTask = Runnable {
        if (!lastLocation.isFreshAndAccurate()) {
            lastLocation = null
            setLocation(null)
        }
    }

    private val recheckLocationTask = Runnable {
        // The parked fix is passed with force so the throttle cannot park it again; a fix that has
        // gone stale in the meantime is left unused.
        if (skippedValidLocation.isFreshAndAccurate()) {
            setLocation(skippedValidLocation, true)
        }
    }

    protected fun openImage() {
        // Does nothing until the stored record has a file uri.
        localFileData?.fileUri?.let {
            val intent = Intent(this, ImageLookActivity::class.java).apply {
                putExtra("EXTRAS_URI", it)
            }

            startActivity(intent)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The picker keeps its own state in the same bundle and reads it back in
        // onRestoreInstanceState.
        photoPicker.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        photoPicker.restoreState(savedInstanceState)
    }
}

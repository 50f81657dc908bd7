/*
 * Builds a toggle for one numbered input whose state is kept in TrackerSettings. Each tap saves
 * the new state and, when the tracking service is running, records a location with the input
 * number and the status the update returned.
 */
package app.tracker

import android.content.Context
import android.view.View
import android.widget.ToggleButton
import com.lacak.mobile.R
import com.elralix.android.tracker.TrackingService

class ToggleButtonItem(private val name: String, private val inputNumber: Int) : ControlView {
  override fun createView(ctx: Context): View {
    val toggleButton = View.inflate(ctx, R.layout.user_toggle_button, null) as ToggleButton
    val prefs = TrackerSettings(ctx)

    toggleButton.textOn = name
    // Both states show the same text, so only the checked state shows whether the input is on.
    toggleButton.textOff = name
    toggleButton.isChecked = prefs.isInputEnabled(inputNumber)

    toggleButton.setOnClickListener { view ->
      val button = view as ToggleButton
      val checked = button.isChecked
      val service = TrackingService.getInstance()
      val status = prefs.updateInputStatus(inputNumber, checked)
      service?.locationTracker?.recordLocation(inputNumber, status)
    }
    return toggleButton
  }
}

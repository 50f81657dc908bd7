/*
 * Builds a button for a user-defined action that, when tapped, sends its event id and label
 * through the tracking service.
 */
package app.tracker

import android.content.Context
import android.view.View
import android.widget.Button
import com.lacak.mobile.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.view.FlowLayout

class ButtonItem(private val name: String, val eventId: Int) : ControlView {
  override fun createView(ctx: Context): View {
    val flowLayout = View.inflate(ctx, R.layout.user_button, null) as FlowLayout
    val button = flowLayout.getChildAt(0) as Button
    // The button is detached from the inflated wrapper so it can be returned and attached to
    // another parent.
    flowLayout.removeAllViews()

    button.setText(name)
    button.setOnClickListener { TrackingService.getInstance()?.sendEvent(eventId, name) }
    return button
  }
}

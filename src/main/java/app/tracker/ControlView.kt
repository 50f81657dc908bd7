/*
 * A control that can also build its own Android view in a context.
 */
package app.tracker

import android.content.Context
import android.view.View

interface ControlView : Control {
  fun createView(ctx: Context): View
}

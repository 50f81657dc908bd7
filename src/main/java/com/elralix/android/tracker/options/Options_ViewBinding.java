package com.elralix.android.tracker.options;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

/**
 * Binds the Options views by id. Each view is required.
 */
public class Options_ViewBinding implements Unbinder {
  private Options target;

  public Options_ViewBinding(Options target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.options_toolbar, "field 'toolbar'", Toolbar.class);
    target.trackingSwitch = Utils.findRequiredViewAsType(source, R.id.trackingSwitch, "field 'trackingSwitch'", SwitchCompat.class);
    target.trackingText = Utils.findRequiredViewAsType(source, R.id.trackingText, "field 'trackingText'", TextView.class);
  }

  @Override
  public void unbind() {
    Options target = this.target;
    // The target is cleared before the views, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.trackingSwitch = null;
    target.trackingText = null;
  }
}

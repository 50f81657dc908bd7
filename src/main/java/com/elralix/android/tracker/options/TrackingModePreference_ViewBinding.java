package com.elralix.android.tracker.options;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class TrackingModePreference_ViewBinding implements Unbinder {
  private TrackingModePreference target;

  public TrackingModePreference_ViewBinding(TrackingModePreference target, View source) {
    this.target = target;

    target.modePicker = Utils.findRequiredViewAsType(source, R.id.modePicker, "field 'modePicker'", RadioGroup.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.trackModeDescription, "field 'descriptionView'", TextView.class);
    // The array order here must match the index order of the trackingTypeValues and
    // trackingTypeDescriptions arrays.
    target.choices = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.trackingModePrecise, "field 'choices'", RadioButton.class),
        Utils.findRequiredViewAsType(source, R.id.trackingModePreciseLbs, "field 'choices'", RadioButton.class),
        Utils.findRequiredViewAsType(source, R.id.trackingModeBalanced, "field 'choices'", RadioButton.class));
  }

  @Override
  public void unbind() {
    TrackingModePreference target = this.target;
    // The target is cleared first, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.modePicker = null;
    target.descriptionView = null;
    target.choices = null;
  }
}

/*
 * Binds the warning views and check-in button of a MapFragment, and forwards clicks on the
 * check-in button and the optional map-type button to the fragment. The map-type button may be
 * absent from the layout, so it is looked up without the required check. Its listener is set, and
 * later removed, only when the button was found. Unbind may run once.
 */
package com.elralix.android.tracker.map;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  private View checkinView;

  private View mapTypeView;

  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    View view;
    // noInternetWarning is bound as a plain View, while differentTimeWarning must be a TextView.
    target.noInternetWarning = Utils.findRequiredView(source, R.id.noInternetWarning, "field 'noInternetWarning'");
    target.differentTimeWarning = Utils.findRequiredViewAsType(source, R.id.differentTimeWarning, "field 'differentTimeWarning'", TextView.class);
    view = Utils.findRequiredView(source, R.id.checkinButton, "field 'checkinButton' and method 'onCheckinPressed'");
    target.checkinButton = view;
    checkinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckinPressed();
      }
    });
    // findViewById returns null when this layout has no map-type button; that case is allowed and
    // leaves mapTypeView null.
    view = source.findViewById(R.id.showMapTypeMenu);
    if (view != null) {
      mapTypeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.showMapTypeMenu(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    MapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noInternetWarning = null;
    target.differentTimeWarning = null;
    target.checkinButton = null;

    checkinView.setOnClickListener(null);
    checkinView = null;
    // Matches the optional lookup in the constructor: with no map-type button there is no listener
    // to remove.
    if (mapTypeView != null) {
      mapTypeView.setOnClickListener(null);
      mapTypeView = null;
    }
  }
}

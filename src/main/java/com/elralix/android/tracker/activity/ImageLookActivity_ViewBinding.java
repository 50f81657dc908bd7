/*
 * Binds the toolbar, progress bar and error text of an ImageLookActivity layout to the activity's
 * fields, and nulls them again on unbind. The constructor looks up each view by id in the given
 * source view. Unbind may run once; a second call throws.
 */
package com.elralix.android.tracker.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class ImageLookActivity_ViewBinding implements Unbinder {
  private ImageLookActivity target;

  public ImageLookActivity_ViewBinding(ImageLookActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing from source or the view has another
    // type, and the quoted field name goes into that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.errorTextView, "field 'errorTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ImageLookActivity target = this.target;
    // A null target marks bindings that were already cleared, so a repeated unbind fails at once
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.progressBar = null;
    target.errorTextView = null;
  }
}

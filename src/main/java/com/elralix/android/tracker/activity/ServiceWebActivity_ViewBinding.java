/*
 * Binds the content web view of a ServiceWebActivity layout to the activity's webView field, and
 * releases it on unbind, which may run only once.
 */
package com.elralix.android.tracker.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class ServiceWebActivity_ViewBinding implements Unbinder {
  private ServiceWebActivity target;

  public ServiceWebActivity_ViewBinding(ServiceWebActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.contentWebView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    ServiceWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the field makes any later unbind call hit the
    // already-cleared check above.
    this.target = null;

    target.webView = null;
  }
}

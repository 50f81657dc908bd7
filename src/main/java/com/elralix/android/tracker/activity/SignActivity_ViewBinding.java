/*
 * Binds the save and clear buttons and the signature pad of a SignActivity layout, and routes
 * button clicks to the activity's save and clear handlers. The clicked views are also kept in this
 * binding's own fields. That way unbind can detach the listeners as well as null the activity's
 * fields. Unbind works once only.
 */
package com.elralix.android.tracker.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.lacak.mobile.R;

public class SignActivity_ViewBinding implements Unbinder {
  private SignActivity target;

  /**
   * Kept only so unbind can remove the click listener from the save button; viewClear below does
   * the same for the clear button.
   */
  private View viewSave;

  private View viewClear;

  public SignActivity_ViewBinding(final SignActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onSaveClick$app_lacakRelease'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    viewSave = view;
    // DebouncingOnClickListener ignores further clicks that arrive in quick succession after one
    // has been handled, so a rapid double tap does not reach the save handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick$app_lacakRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.clearButton, "field 'clearButton' and method 'onClearClick$app_lacakRelease'");
    target.clearButton = Utils.castView(view, R.id.clearButton, "field 'clearButton'", Button.class);
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick$app_lacakRelease();
      }
    });
    // The signature pad gets no listener here; only its field is bound, and it must be a
    // SignaturePad.
    target.signaturePad = Utils.findRequiredViewAsType(source, R.id.signaturePad, "field 'signaturePad'", SignaturePad.class);
  }

  @Override
  public void unbind() {
    SignActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.saveButton = null;
    target.clearButton = null;
    target.signaturePad = null;

    // The anonymous listeners capture the activity, so clearing them drops each button's reference
    // to it.
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
  }
}

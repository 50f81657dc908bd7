/*
 * Connects SignatureFieldViewHolder to its layout. It finds the add, erase and repeat buttons, the
 * signature image and the file status text, and assigns them to the holder. Each button also gets
 * a debouncing click listener that forwards to a holder method. The three clickable views are kept
 * in fields of this class, so unbind can detach their listeners after clearing the holder's
 * references and before calling the base unbind.
 */
package com.elralix.android.tracker.task.form;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public final class SignatureFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private SignatureFieldViewHolder target;

  private View addSignView;

  private View eraseView;

  private View repeatView;

  public SignatureFieldViewHolder_ViewBinding(final SignatureFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The message names both the
    // field and the click method that depend on it.
    view = Utils.findRequiredView(source, R.id.addSignButton, "field 'addSignButton' and method 'onAddSignClick'");
    target.addSignButton = Utils.castView(view, R.id.addSignButton, "field 'addSignButton'", AppCompatButton.class);
    this.addSignView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls onAddSignClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddSignClick();
      }
    });
    target.signatureImage = Utils.findRequiredViewAsType(source, R.id.signatureImage, "field 'signatureImage'", ImageView.class);
    target.fileStatus = Utils.findRequiredViewAsType(source, R.id.fileStatus, "field 'fileStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.eraseButton, "field 'eraseButton' and method 'onEraseClick'");
    // Stored as a plain View, so no cast is needed for the erase button.
    target.eraseButton = view;
    this.eraseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEraseClick();
      }
    });
    // The method name is used exactly as it appears on the holder.
    view = Utils.findRequiredView(source, R.id.repeatButton, "field 'repeatButton' and method 'onRepeatClicked$app_lacakRelease'");
    target.repeatButton = Utils.castView(view, R.id.repeatButton, "field 'repeatButton'", ImageView.class);
    this.repeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRepeatClicked$app_lacakRelease();
      }
    });
  }

  @Override
  public void unbind() {
    SignatureFieldViewHolder target = this.target;
    // A second unbind fails here, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addSignButton = null;
    target.signatureImage = null;
    target.fileStatus = null;
    target.eraseButton = null;
    target.repeatButton = null;

    // Detaching the listeners stops the anonymous listeners, which hold the holder, from being
    // called after unbind.
    addSignView.setOnClickListener(null);
    addSignView = null;
    eraseView.setOnClickListener(null);
    eraseView = null;
    repeatView.setOnClickListener(null);
    repeatView = null;

    super.unbind();
  }
}

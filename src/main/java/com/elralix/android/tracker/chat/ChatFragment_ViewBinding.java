/*
 * Binds the message input of a ChatFragment to its editText field and sends clicks on the send
 * button to onSendPressed. The send button is held only inside this binding so that unbind can
 * remove its listener. Unbind is allowed once.
 */
package com.elralix.android.tracker.chat;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  private View sendView;

  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text_out, "field 'editText'", EditText.class);
    // The send button is looked up for its click handler only; the fragment gets no field for it.
    view = Utils.findRequiredView(source, R.id.button_send, "method 'onSendPressed'");
    this.sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSendPressed();
      }
    });
  }

  @Override
  public void unbind() {
    ChatFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;

    // Detaching the listener drops the button's reference to the fragment captured by the click
    // handler.
    sendView.setOnClickListener(null);
    sendView = null;
  }
}

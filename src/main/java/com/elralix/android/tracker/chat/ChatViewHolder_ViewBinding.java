/*
 * Binds the text, date and container views of a chat message row to a ChatViewHolder's fields, and
 * nulls them on unbind. No listeners are set, so unbinding only clears fields.
 */
package com.elralix.android.tracker.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class ChatViewHolder_ViewBinding implements Unbinder {
  private ChatViewHolder target;

  public ChatViewHolder_ViewBinding(ChatViewHolder target, View source) {
    this.target = target;

    target.messageText = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'messageText'", TextView.class);
    // The container is looked up as a plain View with no type check, unlike the two text views.
    target.messageContainer = Utils.findRequiredView(source, R.id.message_container, "field 'messageContainer'");
    target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageText = null;
    target.messageContainer = null;
    target.messageDate = null;
  }
}

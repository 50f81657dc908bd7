/*
 * Holds the text, container and date views of one chat row, bound in ChatMessageAdapter.newView
 * and stored in the row's tag.
 */
package com.elralix.android.tracker.chat

import android.view.View
import android.widget.TextView

import butterknife.BindView

import com.lacak.mobile.R

internal class ChatViewHolder {
  @BindView(R.id.message_text) lateinit var messageText: TextView
  @BindView(R.id.message_container) lateinit var messageContainer: View
  @BindView(R.id.message_date) lateinit var messageDate: TextView
}

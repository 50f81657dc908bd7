package com.elralix.android.tracker.chat

data class ChatMessage(val serverId: Int?, val time: Long, val text: String, val type: Direction) {

  // The ordinal is stored in the `type` column of the messages table.
  enum class Direction { INCOMING, OUTGOING }
}

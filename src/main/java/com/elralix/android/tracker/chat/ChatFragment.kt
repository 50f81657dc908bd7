/*
 * Shows the tracker's chat history in a list and lets the user send a new message through the
 * running TrackingService. A loader queries stored messages off the main thread and hands the
 * cursor to an adapter that picks an incoming or outgoing bubble layout for each row. Four
 * broadcast receivers, registered in onResume and unregistered in onPause, reload the list, toggle
 * the send controls and show or hide the blocked overlay. The draft text is saved to settings on
 * pause and restored on resume.
 */
package com.elralix.android.tracker.chat

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.LoaderManager
import android.support.v4.content.AsyncTaskLoader
import android.support.v4.content.Loader
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CursorAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import app.tracker.DateFormatter
import app.tracker.FeatureBlockedPredicate
import app.tracker.TrackerDatabase
import app.tracker.TrackerSettings
import app.tracker.TrackerState
import app.tracker.toFeatures

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.lacak.mobile.R
import com.elralix.android.tracker.Main
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.TrackingService

import org.joda.time.DateTime

class ChatFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor> {

  private lateinit var unbinder: Unbinder
  /**
   * Set in onCreateView before initLoader, because onCreateLoader dereferences it with !!.
   */
  private var chatRepository: TrackerDatabase? = null
  private lateinit var adapter: CursorAdapter

  /**
   * These four are assigned only in onResume, so onPause relies on onResume having run with an
   * attached activity.
   */
  private lateinit var messageStateReceiver: BroadcastReceiver
  private lateinit var serviceStateReceiver: BroadcastReceiver
  private lateinit var newMessageReceiver: BroadcastReceiver
  private lateinit var controlsChangedReceiver: BroadcastReceiver
  private lateinit var preferenceStorage: TrackerSettings

  @BindView(R.id.edit_text_out) lateinit var editText: EditText

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    preferenceStorage = TrackerApplication.getSettings()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    // With no host activity there is nothing to inflate, so no view is returned.
    val attachedActivity = activity ?: return null
    val view = attachedActivity.layoutInflater.inflate(R.layout.chat, container, false)
    unbinder = ButterKnife.bind(this, view)
    chatRepository = TrackerDatabase.getInstance(attachedActivity)
    // Starts without a cursor; rows appear once onLoadFinished swaps one in.
    adapter = ChatMessageAdapter(attachedActivity, null, false)
    val listView = view.findViewById(R.id.chat_messages) as ListView
    listView.adapter = adapter
    listView.emptyView = view.findViewById(R.id.chat_empty)
    // Loader id 0 is the same id restartMessageLoader uses, so reloads replace this loader.
    attachedActivity.supportLoaderManager.initLoader(0, null, this)

    return view
  }

  override fun onResume() {
    // Restores the draft that onPause saved.
    editText.setText(preferenceStorage.lastMessage)

    // Both the keyboard's send action and a hardware Enter key go to onSendPressed; returning true
    // consumes the event.
    editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
      override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean =
          if (actionId == EditorInfo.IME_ACTION_SEND) {
            onSendPressed()
            true
          } else {
            false
          }
    })

    editText.setOnKeyListener { _, keyCode, _ ->
      if (keyCode == KeyEvent.KEYCODE_ENTER) {
        onSendPressed()
        true
      } else {
        false
      }
    }

    super.onResume()
    // Applies the current service state at once, since the receivers below only report later
    // changes.
    updateForTrackingState(TrackingService.getTrackerState())
    activity?.let {
      serviceStateReceiver = ServiceStateReceiver()
      it.registerReceiver(serviceStateReceiver,
          IntentFilter("com.lacak.mobile.SERVICE_STATE_CHANGED"))

      messageStateReceiver = PendingMessageReceiver()
      it.registerReceiver(messageStateReceiver,
          IntentFilter("com.lacak.mobile.PENDING_MESSAGE_STATE_CHANGED"))

      newMessageReceiver = NewMessageReceiver()
      it.registerReceiver(newMessageReceiver,
          IntentFilter("com.lacak.mobile.NEW_CHAT_MESSAGE"))

      controlsChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          val serializedFeatures = intent.getByteArrayExtra("controls")
          updateFeatureOverlay(serializedFeatures)
        }
      }
      val filter = IntentFilter("com.lacak.mobile.SERVICE_CONTROLS_CHANGED")
      it.registerReceiver(controlsChangedReceiver, filter)
    }

    // Applies the last stored controls so the overlay is correct even if no controls broadcast
    // arrives; for example, null controls keep it GONE.
    updateFeatureOverlay(preferenceStorage.controls)

  }

  // The blocked overlay is shown when controls are known and do not include the chat feature.
  private fun updateFeatureOverlay(controls: ByteArray?) {
    view?.let {
      val overlay = it.findViewById<View>(R.id.feature_blocked_overlay)
      overlay?.visibility =
          if (controls != null && !controls.toFeatures().contains(FeatureBlockedPredicate())) {
            View.VISIBLE
          } else {
            View.GONE
          }
    }
  }

  override fun onPause() {
    super.onPause()
    activity?.let {
      // Each receiver was registered on the activity, so it is unregistered there too.
      listOf<BroadcastReceiver>(serviceStateReceiver, messageStateReceiver, newMessageReceiver,
          controlsChangedReceiver)
          .forEach {
            receiver -> it.unregisterReceiver(receiver) }
    }
    (view!!.findViewById(R.id.edit_text_out) as EditText).let {
      // Saves the unsent text so onResume can put it back.
      preferenceStorage.lastMessage = it.text.toString()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Releases the ButterKnife bindings made in onCreateView.
    unbinder.unbind()
  }

  private fun updateForTrackingState(state: TrackerState) {
    when (state) {
      // States not listed here leave the controls as they are.
      TrackerState.DISABLED -> setInputEnabled(false)
      TrackerState.STANDBY,
      TrackerState.CONNECTING,
      TrackerState.CONNECTED -> {
        // Input stays disabled while a message is still pending.
        val service = TrackingService.getInstance()
        if (service?.getPendingMessage() == null) {
          setInputEnabled(true)
        } else {
          setInputEnabled(false)
        }
      }
      else -> Unit
    }
  }

  /**
   * Does nothing when the view is gone.
   */
  private fun setInputEnabled(enabled: Boolean) = view?.apply {
    (findViewById(R.id.button_send) as Button).isEnabled = enabled
    (findViewById(R.id.edit_text_out) as EditText).isEnabled = enabled
  }

  @OnClick(R.id.button_send)
  fun onSendPressed() {
    val text = (view!!.findViewById(R.id.edit_text_out) as EditText).text.toString()
    // Empty or whitespace-only text, such as "  " or a lone newline, is ignored without disabling
    // the input.
    if (text.matches("""\s*""".toRegex())) {
      return
    }
    // Input stays disabled until PendingMessageReceiver or a state broadcast recomputes it through
    // updateForTrackingState.
    setInputEnabled(false)
    val service = TrackingService.getInstance()
    service?.sendMessage(text)
  }

  private fun restartMessageLoader() {
    // Throws away the current loader and queries the messages again.
    activity!!.supportLoaderManager.restartLoader(0, null, this)
  }

  override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> =
      ChatMessagesLoader(chatRepository!!, activity!!)

  fun clearEditTextFocus() = editText.clearFocus()

  override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
    // swapCursor returns the previous cursor, which is closed here because the adapter no longer
    // uses it.
    adapter.swapCursor(data)?.close()
  }

  override fun onLoaderReset(loader: Loader<Cursor>) {
    adapter.swapCursor(null)?.close()
  }

  private inner class NewMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
      restartMessageLoader()
      // Messages are marked read only while the fragment is visible to the user.
      if (userVisibleHint) {
        TrackingService.getInstance()!!.markMessagesRead()
      }
    }
  }

  private inner class ServiceStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
      val state = TrackerState.fromIntentState(intent)
      updateForTrackingState(state)
    }
  }

  private inner class PendingMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
      // On success the draft is cleared and the list reloaded; in every case the state check below
      // re-enables input once no message is pending.
      if (intent.getBooleanExtra("success", false)) {
        (view!!.findViewById(R.id.edit_text_out) as EditText).setText("")
        restartMessageLoader()
        TrackingService.getInstance()!!.markMessagesRead()
      }
      val state = TrackingService.getTrackerState()
      updateForTrackingState(state)
    }
  }

  private inner class ChatMessageAdapter(context: Context, c: Cursor?, autoRequery: Boolean)
    : CursorAdapter(context, c, autoRequery) {
    private val inflater = activity!!.layoutInflater
    /**
     * A long press copies the row's text to the clipboard and shows a confirmation; the host
     * activity is cast to Main.
     */
    private val longClickListener = View.OnLongClickListener {
      val text = (it.findViewById(R.id.message_text) as TextView).text.toString()
      val clipboard = activity!!
          .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      clipboard.setPrimaryClip(ClipData.newPlainText("chat message", text))
      activity?.let {
        val main = it as Main
        main.showMessage(R.string.messageCopied)
      }
      true
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
      // Returns 0 for incoming and 1 for outgoing, the same values getItemViewType reports, so the
      // ListView reuses only rows of the matching layout.
      val type = messageTypeOf(cursor)
      val isIncoming = type == 0
      val layout = if (isIncoming) {
        R.layout.chat_incoming_message
      } else {
        R.layout.chat_outgoing_message
      }

      val view = inflater.inflate(layout, parent, false)
      val viewHolder = ChatViewHolder().apply { ButterKnife.bind(this, view) }

      // The background is wrapped so it can be tinted with the incoming or outgoing colour and
      // then set back on the container.
      val bubbleBackground = DrawableCompat.wrap(viewHolder.messageContainer.background)
      val color = resources.getColor(if (isIncoming) {
        R.color.chat_bubble_incoming
      } else {
        R.color.chat_bubble_outgoing
      })

      DrawableCompat.setTint(bubbleBackground, color)
      @Suppress("DEPRECATION")
      viewHolder.messageContainer.setBackgroundDrawable(bubbleBackground)
      viewHolder.messageContainer.setOnLongClickListener(longClickListener)

      // bindView reads the holder back from this tag instead of looking the views up again.
      view.tag = viewHolder
      return view
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
      val viewHolder = view.tag as ChatViewHolder
      // Column 2 holds the creation time, which is passed to DateTime as epoch milliseconds and
      // shown with both date and time, abbreviated.
      val created = cursor.getLong(2)
      val formattedDate = DateFormatter.formatDateTime(activity, DateTime(created), DateUtils.FORMAT_SHOW_TIME or
          DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL)
      viewHolder.messageDate.text = formattedDate
      viewHolder.messageText.text =
          cursor.getString(cursor.getColumnIndex("message"))
    }

    private fun messageTypeOf(cursor: Cursor): Int {
      // Column 4 stores the ordinal of a Direction constant, so a value outside values() throws
      // ArrayIndexOutOfBoundsException.
      val direction = ChatMessage.Direction.values()[cursor.getInt(4)]
      return when (direction) {
        ChatMessage.Direction.INCOMING -> 0
        ChatMessage.Direction.OUTGOING -> 1
      }
    }

    override fun getItemViewType(position: Int): Int {
      // getItem returns the adapter's cursor already moved to this position.
      val cursor = getItem(position) as Cursor
      return messageTypeOf(cursor)
    }

    /**
     * Two view types, matching the 0 and 1 from messageTypeOf.
     */
    override fun getViewTypeCount() = 2
  }

  private class ChatMessagesLoader(
      private val database: TrackerDatabase,
      private val activity: FragmentActivity
  ) : AsyncTaskLoader<Cursor>(activity) {

    override fun loadInBackground(): Cursor = loadMessages()

    override fun onStartLoading() {
      // Nothing is cached, so every start of the loader runs a fresh query.
      forceLoad()
    }

    fun loadMessages(): Cursor = database.queryMessages(100)
  }

  companion object
}

/*
 * Builds and posts the app's notifications: a fixed service notification under id 1, and event
 * notifications for status changes, new tasks, finished tasks and chat. postNotification is the
 * common path. It checks per-type and global toggles from TrackerSettings, picks a channel by
 * notification id on Android O and later, and adds a direct-reply action for chat on Android N and
 * later. Each channel helper looks up its channel and creates it only when it is absent, so
 * repeated calls create it once.
 */
package app.tracker

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.app.RemoteInput
import com.lacak.mobile.R
import com.elralix.android.tracker.Main

class NotificationHelper(private val context: Context) {
  private val preferences: TrackerSettings = TrackerSettings(context)

  fun showNotification(titleResId: Int, textResId: Int) {
    // The notification is posted under id 1, and a later call replaces the one already shown with
    // that id.
    val notification = buildNotification(titleResId, textResId)
    val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    mNotificationManager!!.notify(1, notification)
  }

  fun buildNotification(titleResId: Int, textResId: Int): Notification {
    // NEW_TASK allows launching from a context that is not an activity; CLEAR_TOP brings an
    // existing Main forward by finishing the activities above it.
    val intent = Intent(context, Main::class.java).apply {
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    // Below Android O channels do not exist, and the builder ignores this id.
    var channel = ""
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      channel = createServiceChannel()
    }
    val builder = NotificationCompat.Builder(context, channel)
    // Request code 1 keeps this PendingIntent separate from the status (3) and task (4) ones;
    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching one.
    val pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    return builder
        .setSmallIcon(R.drawable.ic_stat_notif)
        .setTicker(context.getString(titleResId))
        .setCategory("service")
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(context.getString(textResId))
        .setContentIntent(pendingIntent)
        .build()
  }

  @RequiresApi(Build.VERSION_CODES.O)
  fun createServiceChannel(): String {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    var channel = notificationManager!!.getNotificationChannel("1_SERVICE_CHANNEL")
    // The channel is created once at low importance, with lights and badge off, so the system
    // posts it without sound; after creation, the system keeps the user's settings for it.
    if (channel == null) {
      var channelName = context.getString(R.string.channelNameService)
      channel = NotificationChannel("1_SERVICE_CHANNEL", channelName, NotificationManager.IMPORTANCE_LOW)
      channel.enableLights(false)
      channel.setShowBadge(false)
      notificationManager.createNotificationChannel(channel)
    }
    return "1_SERVICE_CHANNEL"
  }

  fun cancelNotification() {
    // Removes only the notification with id 2, which postNotification uses for chat messages; the
    // id 1 service notification stays.
    val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    mNotificationManager?.cancel(2)
  }

  fun showStatusChangeNotification(newStatusName: String) {
    val intent = Intent(context, Main::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.putExtra("type", "status_change")
    // These extras travel to Main with the tap. Request code 3 gives this PendingIntent its own
    // identity, so the other notifications do not overwrite them.
    intent.putExtra("selectedTabId", 102L)

    val pendingIntent = PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    val title = context.getString(R.string.statusChangedTitle)
    val message = context.getString(R.string.statusChangedMessage, newStatusName)

    postNotification(
        title,
        message,
        3,
        "event",
        pendingIntent
    )
  }

  fun showNewTasksNotification(newTaskCount: Int) {
    val title = context.getString(R.string.newTasksTitle)
    // getQuantityString picks the plural form for newTaskCount and also formats the count into the
    // text; for example, 1 and 3 can select different forms.
    val text =
      context.resources.getQuantityString(R.plurals.newTasksText, newTaskCount, newTaskCount)
    val intent = Intent(context, Main::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.putExtra("type", "task_change")
    val pendingIntent = PendingIntent.getActivity(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    postNotification(
        title,
        text,
        4,
        "event",
        pendingIntent
    )
  }

  fun postNotification(
      title: String,
      message: String,
      notificationId: Int,
      category: String,
      intent: PendingIntent?
  ) {
    // Get an instance of the NotificationManager service
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    var channel = ""
    // Ids: 2 chat message, 3 status change, 4 new task, 5 task done
    when (notificationId) {
      // Each known id is gated by its own toggle and returns before anything is built. Id 5 needs
      // both the task and the task-done toggles, so turning off task notifications also silences
      // finished-task ones.
      3 -> if (!preferences.isStatusNotifications) return
      4 -> if (!preferences.isTaskNotifications) return
      5 -> if (!(preferences.isTaskNotifications && preferences.isTaskDoneNotifications)) return
      2 -> if (!preferences.isChatNotifications) return
    }
    // The global switch is checked after the per-type check, so it suppresses every id, including
    // ids not listed above.
    if (!preferences.isAllNotifications) return



    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Channel ids do not match notification ids: id 2 uses 3_CHAT_CHANNEL and id 3 uses
      // 2_STATUS_CHANNEL. Any other id gets an empty channel id on Android O and later.
      channel = when(notificationId) {
        3 -> {
          createStatusChannel()
        }
        4 -> {
          createTaskChannel()
        }
        5 -> {
          createTaskDoneChannel()
        }
        2 -> {
          createChatChannel()
        }
        else -> {
          ""
        }
      }
    }
    // Priority, lights and defaults affect only devices below Android O; from O on, the channel's
    // importance and light settings govern.
    val builder = NotificationCompat.Builder(context, channel)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setCategory(category)
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.ic_stat_notif)
        .setContentTitle(title)
        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
        .setTicker(title)
        .setLights(Color.GREEN, 100, 4000)
        .setContentText(message)
        .setDefaults(3)

    if (intent != null) builder.setContentIntent(intent)

    // The reply action is added only for chat (id 2), and only on Android N and later, where
    // inline replies from notifications exist.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && notificationId == 2) {
      addDirectReplyAction(builder)
    }

    val notification = builder.build()

    // Posting with the same id replaces an earlier notification of that type, so at most one per
    // id is visible.
    notificationManager!!.notify(notificationId, notification)
  }

  @TargetApi(Build.VERSION_CODES.N)
  private fun addDirectReplyAction(builder: NotificationCompat.Builder) {
    // The receiver has to read the reply text with this same key, DIRECT_REPLY_TEXT.
    val input = RemoteInput.Builder("DIRECT_REPLY_TEXT")
        .setLabel(context.getString(R.string.chatDirectReplyHint))
        .build()
    // setPackage limits the broadcast to this app's own receivers.
    val intent = Intent("com.lacak.mobile.ACTION_DIRECT_REPLY").setPackage(context.packageName)

    // Request code of the reply PendingIntent.
    val id = 1111

    // The fixed request code means every chat notification shares one reply PendingIntent, which
    // is updated in place.
    val replyPending = PendingIntent.getBroadcast(
        context.applicationContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT
    )
    val replyAction = NotificationCompat.Action.Builder(
        0, context.getString(R.string.chatDirectReplyTitle), replyPending
    ).addRemoteInput(input).build()

    builder.addAction(replyAction)
  }

  @RequiresApi(Build.VERSION_CODES.O)
  protected fun createStatusChannel(): String {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    var channel = notificationManager!!.getNotificationChannel("2_STATUS_CHANNEL")
    if (channel == null) {
      var channelName = context.getString(R.string.channelNameStatus)

      // At default importance, status changes make sound but do not pop up, unlike the
      // high-importance task and chat channels.
      channel = NotificationChannel("2_STATUS_CHANNEL", channelName, NotificationManager.IMPORTANCE_DEFAULT)
      channel.enableLights(true)
      channel.lightColor = Color.YELLOW
      channel.setShowBadge(true)
      channel.enableVibration(true)
      channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
      notificationManager.createNotificationChannel(channel)
    }

    return "2_STATUS_CHANNEL"
  }

  @RequiresApi(Build.VERSION_CODES.O)
  protected fun createTaskChannel(): String {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    var taskChannel = notificationManager!!.getNotificationChannel("4_TASK_CHANNEL")
    if (taskChannel == null) {
      var channelName = context.getString(R.string.channelNameTasks)

      taskChannel = NotificationChannel("4_TASK_CHANNEL", channelName, NotificationManager.IMPORTANCE_HIGH)
      taskChannel.enableLights(true)
      taskChannel.lightColor = Color.GREEN
      taskChannel.setShowBadge(true)
      taskChannel.enableVibration(true)
      taskChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
      notificationManager.createNotificationChannel(taskChannel)
    }

    return "4_TASK_CHANNEL"
  }

  @RequiresApi(Build.VERSION_CODES.O)
  protected fun createTaskDoneChannel(): String {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    var taskChannel = notificationManager!!.getNotificationChannel("5_TASK_DONE_CHANNEL")
    if (taskChannel == null) {
      var channelName = context.getString(R.string.channelNameTasksDone)

      // Same settings as the task channel but under its own id, so users can mute finished-task
      // notifications separately.
      taskChannel = NotificationChannel("5_TASK_DONE_CHANNEL", channelName, NotificationManager.IMPORTANCE_HIGH)
      taskChannel.enableLights(true)
      taskChannel.lightColor = Color.GREEN
      taskChannel.setShowBadge(true)
      taskChannel.enableVibration(true)
      taskChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
      notificationManager.createNotificationChannel(taskChannel)
    }

    return "5_TASK_DONE_CHANNEL"
  }

  @RequiresApi(Build.VERSION_CODES.O)
  protected fun createChatChannel(): String {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    var chatChannel = notificationManager!!.getNotificationChannel("3_CHAT_CHANNEL")
    if (chatChannel == null) {
      var channelName = context.getString(R.string.channelNameChat)

      chatChannel = NotificationChannel("3_CHAT_CHANNEL", channelName, NotificationManager.IMPORTANCE_HIGH)
      chatChannel.enableLights(true)
      chatChannel.lightColor = Color.BLUE
      chatChannel.setShowBadge(true)
      chatChannel.enableVibration(true)
      chatChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
      notificationManager.createNotificationChannel(chatChannel)
    }

    return "3_CHAT_CHANNEL"
  }
}

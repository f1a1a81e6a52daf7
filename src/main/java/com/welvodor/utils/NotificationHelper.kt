/*
 * Builds and posts Android notifications in five layouts: a banner with a downloaded big picture,
 * two custom RemoteViews layouts filled with HTML-parsed text, and two big-text variants with
 * sound and vibration. Each public method picks a notification id and, on Android O and later,
 * makes sure the shared channel named by default_notification_channel_id exists. It then
 * overwrites the caller's Intent flags, wraps the Intent in a PendingIntent whose request code
 * usually equals the notification id, and posts the result. All methods share one channel id, so
 * whichever method creates the channel first fixes its importance. Ids come from a topic_id extra,
 * an explicit argument or a shared counter, and a notification posted with an id already on screen
 * replaces it.
 */
package com.welvodor.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.welvodor.R
import com.squareup.picasso.Picasso

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Process-wide singleton reached through getInstance. Its counter and the cached
 * NotificationManager are the only state carried between calls, and every method takes its Context
 * as an argument.
 */
class NotificationHelper private constructor() {

    /**
     * Starts at 1 and is incremented before use, so the first generated id is 2, then 3, and so
     * on. Ids from topic_id or the notificationId argument can still equal a counter value, and an
     * equal id replaces the earlier notification.
     */
    private val idCounter: AtomicInteger = AtomicInteger(1)
    /**
     * Filled lazily by the two big-text methods from the first Context they receive and reused
     * after that. The other methods look up their own manager on each call.
     */
    private var notificationManager: NotificationManager? = null

    companion object {
        private var instance: NotificationHelper? = null

        /**
         * Creates the single helper on first use and returns that same object on later calls.
         */
        fun getInstance(): NotificationHelper {
            if (instance == null) {
                instance = NotificationHelper()
            }
            return instance!!
        }
    }

    /**
     * The atomic increment keeps generated ids distinct even when calls come from several threads.
     */
    private fun nextId(): Int {
        return idCounter.incrementAndGet()
    }

    /**
     * The image at imageUrl is loaded asynchronously, and the notification is shown only once that
     * load finishes or fails. notificationId is used only when the intent has no topic_id extra,
     * and -1 means take the next counter value.
     */
    fun createBannerNotification(
        context: Context,
        title: String,
        message: String,
        imageUrl: String,
        intent: Intent,
        intentStatus: String,
        notificationId: Int = -1
    ) {
        // Covers id parsing, channel setup and PendingIntent creation, but not the work inside the
        // coroutine below, which runs after this method has returned.
        try {
            // Generate a unique notification ID if not provided
            val id = when {
                // A topic_id extra wins over everything else and must be a decimal integer string.
                // For example, "42" gives id 42, while "abc" throws NumberFormatException, which
                // the catch at the end logs, and nothing is posted.
                intent.getStringExtra("topic_id") != null -> {
                    intent.getStringExtra("topic_id")!!.toInt()
                }

                notificationId == -1 -> {
                    nextId()
                }

                else -> {
                    notificationId
                }
            }

            // On O and later it is the channel importance, not the builder priority, that decides
            // whether the notification makes sound and can peek on screen.
            val channelId = context.getString(R.string.default_notification_channel_id)
            val importance = NotificationManager.IMPORTANCE_HIGH

            // Channels exist only from API 26. Creating a channel again with an existing id can
            // update its name and description, but the system keeps the importance it was first
            // created with.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mChannel =
                    NotificationChannel(channelId, "Custom Channel", importance).apply {
                        description = "custom notification channel for banners"
                    }
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(mChannel)
            }

            // Replaces any flags the caller set on this Intent object. CLEAR_TOP with SINGLE_TOP
            // closes the activities above an existing instance of the target and delivers the
            // intent to that instance through onNewIntent instead of starting a new one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            // The notification id doubles as the request code, so notifications with different ids
            // get separate PendingIntents even when their intents are equal. FLAG_IMMUTABLE is set
            // from S because a mutability flag is required from API 31.
            val contentIntent = PendingIntent.getActivity(
                context, id, intent,
                when {
                    // From API 34, FLAG_UPDATE_CURRENT makes an existing PendingIntent with the
                    // same request code and an equal intent take this intent's extras.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    }

                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    }

                    else -> {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                }
            )

            // The builder is created here but configured and posted inside the coroutine below,
            // after the image load.
            val mBuilder =
                NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_new_melvano_notification_icon)

            // Because this block runs after the method returns, the surrounding try/catch does not
            // cover failures inside it, and only the download has its own catch. The Main
            // dispatcher finishes and posts the notification on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                // Load the banner image off the main thread; fall back to the app icon on failure
                val bitmap = withContext(Dispatchers.IO) {
                    try {
                        // Picasso's synchronous get() throws when called on the main thread, hence
                        // the IO context. Any failure, such as an unreachable URL or an
                        // undecodable image, yields null.
                        Picasso.get().load(imageUrl).get()
                    } catch (e: Exception) {
                        null
                    }
                }
                // The fallback picture and the large icon both come from the notification icon
                // drawable, which must be a BitmapDrawable for this cast to succeed.
                val bitmap1 =
                    (ContextCompat.getDrawable(context, R.drawable.ic_new_melvano_notification_icon) as BitmapDrawable?)!!.bitmap

                // For example, a failed download leaves bitmap null, so the expanded picture shows
                // the app icon instead.
                val mBitmap: Bitmap = bitmap ?: bitmap1

                // The second setContentText replaces the app-name text set earlier, so the
                // collapsed line shows message. The chain ends with a Kotlin property assignment
                // that calls setPriority(PRIORITY_MAX), which is what counts below O, where there
                // is no channel.
                mBuilder.setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_new_melvano_notification_icon)
                    .setLargeIcon(bitmap1)
                    .setContentText(context.getString(R.string.app_name)).setDefaults(
                        Notification.DEFAULT_ALL
                    )
                    .setStyle(
                        NotificationCompat.BigPictureStyle().bigPicture(
                            mBitmap
                        ).bigLargeIcon(
                            bitmap1
                        ).setBigContentTitle(title)
                    )
                    .setContentInfo(title)
                    .setAutoCancel(true)
                    .setTicker(title)
                    .setContentText(message).priority = NotificationCompat.PRIORITY_MAX

                // Only the status string "1" attaches the tap action, and any other value posts
                // the notification without a content intent.
                if (intentStatus == "1") mBuilder.setContentIntent(contentIntent)
                NotificationManagerCompat.from(context).notify(id, mBuilder.build())

            }

        } catch (e: Exception) {
            // Failures that happen before the coroutine starts, such as a non-numeric topic_id,
            // end here and post nothing.
            e.printStackTrace()
            Log.e("Notification", "notification error: " + e.message)
        }
    }

    /**
     * Builds custom collapsed and expanded RemoteViews. title and message are set as plain text,
     * while formattedTitle and formattedMessage are parsed as HTML for the collapsed header slots.
     * Ids follow the banner's order: topic_id, then notificationId, then the counter.
     */
    fun createCustomNotification(
        context: Context,
        title: String,
        message: String,
        formattedTitle: String,
        formattedMessage: String,
        intent: Intent,
        intentStatus: String,
        notificationId: Int = -1
    ) {
        try {
            // A non-numeric topic_id throws here, and the catch at the end swallows it, so nothing
            // is posted.
            val id = when {
                intent.getStringExtra("topic_id") != null -> {
                    intent.getStringExtra("topic_id")!!.toInt()
                }

                notificationId == -1 -> {
                    nextId()
                }

                else -> {
                    notificationId
                }
            }

           // Shares the channel id with the other methods, and this call renames the channel to
           // "Custom Channel" whenever it runs on O or later.
           val channelId = context.getString(R.string.default_notification_channel_id)
            val importance = NotificationManager.IMPORTANCE_HIGH

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mChannel =
                    NotificationChannel(channelId, "Custom Channel", importance).apply {
                        description = "custom notification channel for banners"
                    }
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(mChannel)
            }
            // The two when branches cover every SDK level, so both spans are always assigned
            // before the views use them.
            var from: Spanned? = null
            var from1: Spanned? = null
            when {
                // From API 24 fromHtml takes a mode flag, and FROM_HTML_MODE_LEGACY separates
                // block elements with blank lines. Below that level the one-argument form is the
                // only one available.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    from = Html.fromHtml(
                        formattedTitle,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                    from1 = Html.fromHtml(
                        formattedMessage,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                }

                Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> {
                    from = Html.fromHtml(formattedTitle)
                    from1 = Html.fromHtml(formattedMessage)
                }
            }

            // The collapsed view fills all four text slots and hides the view with id banner.
            val smallNot =
                RemoteViews(context.packageName, R.layout.custom_notification_layout).apply {
                    setTextViewText(R.id.title, title)
                    setTextViewText(R.id.sub_title, message)
                    setTextViewText(R.id.top_title, from)
                    setTextViewText(R.id.top_sub_title, from1)
                    setInt(R.id.banner, "setVisibility", View.GONE)
                }


            // Bigger Notification Expand standard style
            val bigNot =
                RemoteViews(context.packageName, R.layout.custom_notification_layout).apply {
                    // The expanded view uses the same layout, but it hides the two HTML header
                    // slots and makes the image view visible, leaving the plain title and message
                    // among the filled slots.
                    setTextViewText(R.id.title, title)
                    setTextViewText(R.id.sub_title, message)
                    setTextViewText(R.id.top_title, from)
                    setTextViewText(R.id.top_sub_title, from1)
                    setInt(R.id.top_title, "setVisibility", View.GONE)
                    setInt(R.id.top_sub_title, "setVisibility", View.GONE)
                    setInt(R.id.image, "setVisibility", View.VISIBLE)
                }
            // Uses the same flag overwrite and PendingIntent setup as the banner, keyed by the
            // same id.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            val contentIntent = PendingIntent.getActivity(
                context, id, intent,
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    }

                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    }

                    else -> {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                }
            )

            // DecoratedCustomViewStyle keeps the system header and icon around the custom views.
            // smallNot is shown when collapsed and bigNot when the user expands the notification.
            val mBuilder =
                NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_new_melvano_notification_icon)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(smallNot)
                    .setCustomBigContentView(bigNot)
                    .setAutoCancel(true)
                    .apply {
                        // Below O this priority decides how the notification interrupts. From O
                        // the channel importance does.
                        priority = NotificationCompat.PRIORITY_MAX
                        if (intentStatus == "1") setContentIntent(contentIntent)
                    }

            // Posted synchronously here, unlike the banner, and an equal id replaces an earlier
            // notification.
            NotificationManagerCompat.from(context).run { notify(id, mBuilder.build()) }
        } catch (ex: Exception) {
            // Only prints the stack trace, and the caller gets no return value showing that
            // nothing was posted.
            ex.printStackTrace()
        }
    }

    /**
     * Like the custom variant, but with a single layout. HTML parsed directly from title and
     * message goes into the same two slots of both views, and the app icon is set as the large
     * icon.
     */
    fun createHighlightedNotification(
        context: Context,
        title: String,
        message: String,
        intent: Intent,
        intentStatus: String,
        notificationId: Int = -1
    ) {
        try {
            val id = when {
                intent.getStringExtra("topic_id") != null -> {
                    intent.getStringExtra("topic_id")!!.toInt()
                }

                notificationId == -1 -> {
                    nextId()
                }

                else -> {
                    notificationId
                }
            }

            val channelId = context.getString(R.string.default_notification_channel_id)
            val importance = NotificationManager.IMPORTANCE_HIGH

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mChannel =
                    NotificationChannel(channelId, "Custom Channel", importance).apply {
                        description = "custom notification channel for banners"
                    }
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(mChannel)
            }

            var from: Spanned? = null
            var from1: Spanned? = null

            // Same SDK split as in the custom variant. For example, "<b>Sale</b> today" becomes
            // text with a bold span over "Sale".
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    from = Html.fromHtml(
                        title,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                    from1 = Html.fromHtml(
                        message,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                }

                Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> {
                    from = Html.fromHtml(title)
                    from1 = Html.fromHtml(message)
                }
            }

            // The collapsed and expanded views are built identically, so expanding shows the same
            // text in the same layout.
            val smallNot =
                RemoteViews(context.packageName, R.layout.custom_notification_highlighted).apply {
                    setTextViewText(R.id.title, from)
                    setTextViewText(R.id.sub_title, from1)
                }
            // Bigger Notification Expand standard style
            val bigNot =
                RemoteViews(context.packageName, R.layout.custom_notification_highlighted).apply {
                    setTextViewText(R.id.title, from)
                    setTextViewText(R.id.sub_title, from1)
                }
            // Flags and PendingIntent follow the banner's rules, with the notification id as
            // request code.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            val contentIntent = PendingIntent.getActivity(
                context, id, intent,
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    }

                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    }

                    else -> {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                }
            )

            // The drawable is cast to BitmapDrawable and unwrapped with !! below. A null or a
            // drawable of another type ends in the catch, and nothing is posted.
            val largeIcon = ContextCompat
                .getDrawable(
                    context, R.drawable.ic_new_melvano_notification_icon
                ) as BitmapDrawable?

            val mBuilder =
                NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_new_melvano_notification_icon)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(smallNot)
                    .setCustomBigContentView(bigNot)
                    .setLargeIcon(largeIcon!!.bitmap)
                    .setAutoCancel(true)
                    .apply {
                        priority = NotificationCompat.PRIORITY_MAX
                        if (intentStatus == "1") setContentIntent(contentIntent)
                    }
            NotificationManagerCompat.from(context).run {
                notify(id, mBuilder.build())
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows the full message when expanded and uses the default notification sound and a vibration
     * pattern. The O-and-later path and the older path differ in Intent flags, ticker and final
     * priority.
     */
    fun createBigTextNotification(
        context: Context,
        title: String,
        message: String,
        intent: Intent,
        intentStatus: String,
        notificationId: Int = -1
    ) {
        try {
            val defaultSoundUri: Uri
            // Set on the builder in both paths. On O and later, the channel's sound setting
            // applies instead of this one.
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // Uses the same order as the other methods: topic_id, then the argument, then the
            // counter.
            val id = when {
                intent.getStringExtra("topic_id") != null -> {
                    intent.getStringExtra("topic_id")!!.toInt()
                }

                notificationId == -1 -> {
                    nextId()
                }

                else -> {
                    notificationId
                }
            }

            val channelId = context.getString(R.string.default_notification_channel_id)

            // Cached in the field so later calls reuse it, and the !! uses below rely on this
            // assignment.
            if (notificationManager == null) {
                notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }

            // Use BigTextStyle to set the initial content
            val bigTextStyle = NotificationCompat.BigTextStyle()
            // BigTextStyle shows the full message and title when expanded, while setContentText
            // below supplies the one-line collapsed text.
            bigTextStyle.bigText(message)
            bigTextStyle.setBigContentTitle(title)

            // Split by API level because channels and their settings only exist from O.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    // Unlike the banner and custom methods, this creates the channel only when
                    // none exists. If one of those methods created it first, the vibration and
                    // light settings here are never applied.
                    if (notificationManager!!.getNotificationChannel(channelId) == null) {
                        // The title passed on the first call becomes the channel's user-visible
                        // name, until a banner or custom call renames it "Custom Channel".
                        val notificationChannel = NotificationChannel(
                            channelId, title, NotificationManager.IMPORTANCE_HIGH
                        )
                        notificationChannel.enableVibration(true)
                        notificationChannel.enableLights(true)
                        notificationChannel.lightColor = Color.RED
                        // Values are milliseconds: the first is the delay before vibrating, then
                        // on and off periods alternate, so 100 waits, 200 vibrates, 300 pauses,
                        // and so on.
                        notificationChannel.vibrationPattern = longArrayOf(
                            100, 200, 300, 400, 500, 400, 300, 200, 400
                        )
                        if (notificationManager != null) notificationManager!!.createNotificationChannel(
                            notificationChannel
                        )
                    }
                    val notificationBuilder = NotificationCompat.Builder(context, channelId)

                    // This path uses NEW_TASK with CLEAR_TOP, replacing whatever the caller set.
                    // The pre-O path below uses CLEAR_TOP with SINGLE_TOP instead.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

                    // The request code equals the notification id, as in the other methods.
                    val contentIntent = PendingIntent.getActivity(
                        context, id, intent,
                        when {
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            }

                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            }

                            else -> {
                                PendingIntent.FLAG_UPDATE_CURRENT
                            }
                        }
                    )
                    // setPriority receives NotificationManager.IMPORTANCE_MAX here, but the
                    // assignment after this chain replaces it.
                    notificationBuilder
                        .setSmallIcon(R.drawable.ic_new_melvano_notification_icon)
                        .setLargeIcon(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.ic_new_melvano_notification_icon
                            )
                        )
                        .setContentTitle(title)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setPriority(NotificationManager.IMPORTANCE_MAX)
                        .setContentInfo(title)
                        .setStyle(bigTextStyle)
                        .setSound(defaultSoundUri)
                        .setContentText(message)
                        .setVibrate(
                            longArrayOf(
                                100,
                                200,
                                300,
                                400,
                                500,
                                400,
                                300,
                                200,
                                400
                            )
                        )

                    // The last write wins, so the built notification carries PRIORITY_HIGH. On
                    // this O-and-later path, the channel importance still decides how it
                    // interrupts.
                    notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH

                    // Without the status "1" there is no tap action, although the notification is
                    // still posted.
                    if (intentStatus == "1") notificationBuilder.setContentIntent(contentIntent)

                    val notification = notificationBuilder.build()
                    if (notificationManager != null) notificationManager!!.notify(
                        id, notification
                    )
                }

                else -> {
                    // Path for versions before O. There the builder ignores the channel id, and
                    // sound, vibration and priority take effect from the notification itself.
                    val mBuilder = NotificationCompat.Builder(context, channelId)

                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

                    val contentIntent = PendingIntent.getActivity(
                        context, id, intent,
                        when {
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            }

                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            }

                            else -> {
                                PendingIntent.FLAG_UPDATE_CURRENT
                            }
                        }
                    )
                    // decodeResource returns null for a resource it cannot decode as a bitmap,
                    // which would leave the notification without a large icon.
                    val ic_launcher = BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.ic_new_melvano_notification_icon
                    )
                    // As in the banner, the later setContentText(message) replaces the app-name
                    // text.
                    mBuilder.setContentTitle(title).setSmallIcon(R.drawable.ic_new_melvano_notification_icon)
                        .setLargeIcon(ic_launcher).setContentText(context.getString(R.string.app_name))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(bigTextStyle)
                        .setContentInfo(title)
                        .setAutoCancel(true)
                        .setTicker(title)
                        .setSound(defaultSoundUri)
                        .setContentText(message)
                        .setVibrate(longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400))

                    // This path ends with PRIORITY_MAX, while the O-and-later path ends with
                    // PRIORITY_HIGH.
                    mBuilder.priority = NotificationCompat.PRIORITY_MAX

                    if (intentStatus == "1") mBuilder.setContentIntent(contentIntent)

                    val notificationNormal: Notification = mBuilder.build()
                    if (notificationManager != null) notificationManager!!.notify(
                        id, notificationNormal
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works like createBigTextNotification, but always posts under the fixed id 123 with request
     * code 123. Each call therefore replaces the previous notification posted by this method and
     * its tap intent, whatever notificationId is passed.
     */
    fun createSalesExtendNotification(
        context: Context,
        title: String,
        message: String,
        intent: Intent,
        intentStatus: String,
        notificationId: Int = -1
    ) {
        try {
            // Logs at error level with the tag check_notification on every call.
            Log.e("check_notification","createSalesExtendNotification 222 ")
            val defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


            // Unlike the other methods, this one does not consult the topic_id extra.
            val id = when {
                notificationId == -1 -> {
                    nextId()
                }

                else -> {
                    notificationId
                }
            }

            val channelId = context.getString(R.string.default_notification_channel_id)

            if (notificationManager == null) {
                notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }

            // Use BigTextStyle to set the initial content
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(message)
            bigTextStyle.setBigContentTitle(title)
            // Channel handling matches createBigTextNotification: the channel is created only if
            // missing, with the title as its name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Check if the notification channel already exists
                if (notificationManager!!.getNotificationChannel(channelId) == null) {
                    val notificationChannel = NotificationChannel(
                        channelId, title, NotificationManager.IMPORTANCE_HIGH
                    )
                    notificationChannel.enableVibration(true)
                    notificationChannel.enableLights(true)
                    notificationChannel.lightColor = Color.RED
                    notificationChannel.vibrationPattern = longArrayOf(
                        100, 200, 300, 400, 500, 400, 300, 200, 400
                    )
                    if (notificationManager != null) notificationManager!!.createNotificationChannel(
                        notificationChannel
                    )
                }
                val notificationBuilder = NotificationCompat.Builder(context, channelId)

                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

                // Fixed request code 123 with FLAG_UPDATE_CURRENT means a later call with an equal
                // intent updates the extras of the same PendingIntent instead of creating a new
                // one.
                val contentIntent = PendingIntent.getActivity(
                    context,
                    123,
                    intent,
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        }

                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        }

                        else -> {
                            PendingIntent.FLAG_UPDATE_CURRENT
                        }
                    }
                )
                // The IMPORTANCE_MAX passed to setPriority is replaced by the PRIORITY_HIGH
                // assignment that follows.
                notificationBuilder.setSmallIcon(R.drawable.ic_new_melvano_notification_icon)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            context.resources, R.drawable.ic_new_melvano_notification_icon
                        )
                    ).setContentTitle(title).setDefaults(
                        Notification.DEFAULT_ALL
                    ).setAutoCancel(true).setPriority(NotificationManager.IMPORTANCE_MAX)
                    .setContentInfo(title).setStyle(bigTextStyle).setSound(defaultSoundUri)
                    .setContentText(message).setVibrate(
                        longArrayOf(
                            100, 200, 300, 400, 500, 400, 300, 200, 400
                        )
                    )
                // set priority.
                notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH

                if (intentStatus == "1") notificationBuilder.setContentIntent(contentIntent)

                val notification = notificationBuilder.build()
                // Posted under 123, whatever the id computed above.
                if (notificationManager != null) notificationManager!!.notify(
                    123, notification
                )
            } else {
                val mBuilder = NotificationCompat.Builder(context, channelId)

                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

                // No mutability flag is required before API 31, so only FLAG_UPDATE_CURRENT is
                // passed.
                val contentIntent = PendingIntent.getActivity(
                    context,
                    123,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                val ic_launcher = BitmapFactory.decodeResource(
                    context.resources, R.drawable.ic_new_melvano_notification_icon
                )
                // The later setContentText(message) replaces the app-name text, and the ticker
                // repeats the title.
                mBuilder.setContentTitle(title).setSmallIcon(R.drawable.ic_new_melvano_notification_icon)
                    .setLargeIcon(ic_launcher).setContentText(context.getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL).setStyle(bigTextStyle)
                    .setContentInfo(title).setAutoCancel(true).setTicker(title)
                    .setSound(defaultSoundUri).setContentText(message).setVibrate(
                        longArrayOf(
                            100, 200, 300, 400, 500, 400, 300, 200, 400
                        )
                    )
                // set priority.
                mBuilder.priority = NotificationCompat.PRIORITY_MAX

                // The tap action is attached only for status "1", as in the other methods.
                if (intentStatus == "1") mBuilder.setContentIntent(contentIntent)

                val notificationNormal: Notification = mBuilder.build()
                if (notificationManager != null) notificationManager!!.notify(
                    123, notificationNormal
                )
            }
        } catch (e: Exception) {
            // Exceptions, such as a missing string or drawable resource, only print a stack trace,
            // and nothing is posted.
            e.printStackTrace()
        }
    }
}

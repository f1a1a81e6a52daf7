/*
 * Acts as the process-wide application object. At launch it starts the crash, analytics, push,
 * image, download and ads SDKs, then exposes itself through a static instance. It also bundles
 * helpers for sorting and grouping JSON, checking answers, formatting dates and sizes, decoding
 * and saving images, and building link previews. onCreate stores the instance before anything else
 * and then runs initSdks, so the static accessor works only once the platform has created the
 * application. The companion object holds session flags, JSON objects and loaded ad objects for
 * the life of the process, shared by every caller. The notification members, the topic map and the
 * analytics object are created on first use and reused after that.
 */
package com.welvodor

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.ArrayMap
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.webkit.WebView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration

import com.downloader.PRDownloader
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ResultCallback
import com.welvodor.utils.TopicCache
import com.squareup.picasso.Picasso
import com.yandex.appmetrica.push.firebase.FirebasePushServiceControllerProvider
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.metrica.push.YandexMetricaPush

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import org.apache.commons.text.similarity.LevenshteinDistance

import app.api2.RestApi
import app.data.Resource
import app.examples.ExamplesModel
import app.model.AiModuleText
import app.model.IndividualModule
import app.model.LiveClass
import app.model.Question as Post
import app.model.PracticeQuestion
import app.model.SolvedExample
import app.model.TaggedSubject
import app.model.Teacher
import openapp.OpenAppAd

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup

/**
 * Registered as its own activity lifecycle callback and as a process lifecycle observer. Through
 * Configuration.Provider it also supplies WorkManager's configuration.
 */
class AppController : Application(), Configuration.Provider,
    Application.ActivityLifecycleCallbacks, LifecycleEventObserver {
    /**
     * Set in onCreate, and set again lazily by getAnalytics if it is still null.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * SortComparator uses this formatter in date mode, so values sorted that way must match its
     * pattern or parsing throws ParseException.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyy-MM-dd kk:mm:ss", Locale.ENGLISH)
    /**
     * Assigned in initSdks. If an earlier step in that try block throws, it stays unassigned, and
     * reading it in onActivityStarted then throws UninitializedPropertyAccessException.
     */
    private lateinit var appOpenAdManager: OpenAppAd
    /**
     * Holds the most recently started activity, left unchanged while an open-app ad is showing.
     */
    private var currentActivity: Activity? = null
    /**
     * Assigned only by loadTopicMap, so reading it before the first call throws.
     */
    lateinit var classDataFilter: TopicCache
    /**
     * Built once by loadTopicMap and kept for the life of the process; only this class can replace
     * it.
     */
    var topicMap: Map<String, JSONObject>? = null
        private set

    /*Notification*/
    private var notification: Notification? = null
    /**
     * Fetched by createNotificationChannel; showUpdateNotification dereferences it right after
     * that call.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Created for the first update notification and reused afterwards, with every field set again
     * on each call.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    private val channelId = "AppUpdateNotification"
    private val notificationId = 2
    /**
     * Built once, on Android O and later, and then registered with the manager again on every
     * call.
     */
    private var notificationChannel: NotificationChannel? = null

    /**
     * One Gson instance, reused by the model-to-JSON helpers and by groupSubjects.
     */
    private val gson = Gson()


    /**
     * The static instance is stored before any SDK starts, so instance is usable from this point
     * on. The activity callbacks are registered before initSdks, so no activity start that follows
     * is missed.
     */
    override fun onCreate() {
        super.onCreate()
        controllerInstance = this

        PRDownloader.initialize(applicationContext)
        Fresco.initialize(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        FirebaseApp.initializeApp(applicationContext)
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Crash reports are tagged with the stored user id, prefixed with Id-.
        crashlytics.setUserId("Id-" + PrefsHelper.getInstance().getString(this, "id"))

        val config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)

        // Push is connected to Firebase messaging only after AppMetrica has been activated above.
        YandexMetricaPush.init(
            applicationContext,
            FirebasePushServiceControllerProvider(this)
        )
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        registerActivityLifecycleCallbacks(this)
        // Failures inside initSdks are caught there, so they never stop onCreate.
        initSdks()
    }

    /**
     * One try block covers every step, so the first exception is printed and all later steps are
     * skipped, including the assignment of appOpenAdManager.
     */
    private fun initSdks() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = getProcessName()
                // From Android P, a WebView data directory can't be shared between processes. Any
                // process whose name differs from the package name, which is the main process,
                // therefore gets its own suffix, and this must happen before that process creates
                // a WebView.
                if (packageName != processName) { // check if not in main process
                    WebView.setDataDirectorySuffix(processName)
                }
            }
            // This completion callback sets adsEnabled. If initialize throws or never completes,
            // the flag stays false.
            MobileAds.initialize(this) { adsEnabled = true }
            // From here on, onStateChanged receives the whole app's foreground and background
            // events.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            appOpenAdManager = OpenAppAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counts the entries that have a submitted_test_id key. has only checks presence, so a key
     * holding JSON null still counts.
     */
    fun countSubmittedTests(testList: List<JSONObject>): Int {
        var count = 0
        for (i in testList.indices) {
            if (testList[i].has("submitted_test_id")) {
                count++
            }
        }
        return count
    }

    /**
     * An entry with both report keys still counts once.
     */
    fun countReportedTests(testList: List<JSONObject>): Int {
        var count = 0
        for (i in testList.indices) {
            if (testList[i].has("instant_report") || testList[i].has("main_report")) {
                count++
            }
        }
        return count
    }

    /**
     * WorkManager reads this configuration from the application; messages below INFO are not
     * logged.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build()
    }

    /**
     * Sorts the given list in place, ascending by the numeric key, and returns that same list.
     * Objects lacking the key sort as 0, so keys 5, -2 and a missing value end up ordered -2,
     * missing, 5.
     */
    fun sortJsonList(jsonList: ArrayList<JSONObject>, key: String, priority: Boolean = false): ArrayList<JSONObject> {
        Log.e("check_sort_crash", "sort")
        Collections.sort(jsonList, PastTestComparator(key, priority))
        return jsonList
    }

    // Orders objects by a numeric key, ascending; a missing key counts as 0
    class PastTestComparator(private val key: String, private val priority: Boolean) : Comparator<JSONObject> {
        /**
         * A key whose value can't be read as a number makes getDouble throw JSONException, which
         * ends the sort.
         */
        override fun compare(o1: JSONObject?, o2: JSONObject?): Int {
            var key1 = 0.0
            var key2 = 0.0
            if (o1 != null && o1.has(key)) {
                key1 = o1.getDouble(key)
            }
            if (o2 != null && o2.has(key)) {
                key2 = o2.getDouble(key)
            }

            Log.e("check_past_list", "pastTestList->>> key1  $key1 --- key2 $key2")

            return key1.compareTo(key2)
        }
    }


    /**
     * Sends the user id and the new device token to the update_device_token endpoint,
     * authenticating with the stored api_tokenn and id values. The callback discards both
     * outcomes, so nothing here retries or reports a failure.
     */
    fun updateDeviceToken(deviceToken: String) {
        val params: HashMap<String, String> = HashMap()
        params["user_id"] = PrefsHelper.getInstance()
            .getString(this, "id")
        params["device_token"] = deviceToken
        RestApi.create(
            PrefsHelper.getInstance()
                .getString(this, "api_tokenn"),
            PrefsHelper.getInstance().getString(this, "id")
        )
            .fetchStringT2(
                "update_device_token",
                params,
                UpdateDeviceTokenCallback()
            )
    }

    /**
     * Accepts any response and any error without acting on them.
     */
    internal class UpdateDeviceTokenCallback : ResultCallback<String> {
        override fun onSuccess(data: String) {
        }

        override fun onError(errorMessage: String) {
        }
    }


    /**
     * Posts a high-priority, auto-cancelling notification that opens the store page in a new task
     * when tapped. createNotificationChannel must run before notify, because it is what fills
     * notificationManager. On Android O and later it also makes sure the channel named by
     * channelId exists, and without that channel the notification is not shown.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun showUpdateNotification(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.studyhub.student&hl=en_IN")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // From API 31 a mutability flag is required. The intent is implicit, so the PendingIntent
        // is immutable and no other app can fill it in.
        val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Both API branches produce the same flags, immutable plus update-current.
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
        // refresh it, rather than create a new one.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            pendingFlags
        )
        createNotificationChannel(context)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The builder survives between calls. The else branch sets every field again, so both
        // paths give the same notification with a fresh content intent.
        if (notificationBuilder == null)
            notificationBuilder = NotificationCompat.Builder(context, channelId)
                .setContentTitle("New update is available on play store")
                .setContentText("Tap to update").setOngoing(false)
                .setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL).setSound(soundUri)
                .setSmallIcon(R.drawable.ic_new_melvano_notification_icon).setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources, R.drawable.ic_new_melvano_notification_icon
                    )
                ).setContentIntent(pendingIntent)
        else
            notificationBuilder!!.setContentTitle("New update is available on play store").setOngoing(false)
                .setContentText("Tap to update").setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true).setSound(soundUri).setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_new_melvano_notification_icon).setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources, R.drawable.ic_new_melvano_notification_icon
                    )
                ).setContentIntent(pendingIntent)
        // notificationBuilder is non-null here, because the branch above creates it when missing.
        notification = notificationBuilder!!.build()
        // The id is fixed, so a second call replaces the update notification still on screen
        // instead of adding another.
        notificationManager!!.notify(notificationId, notification)
    }

    /**
     * Always refreshes notificationManager from the given context. Channel work happens only on
     * Android O and later, where re-registering an existing channel id leaves its importance
     * unchanged.
     */
    private fun createNotificationChannel(context: Context) {
        notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannel == null) {
                notificationChannel = NotificationChannel(
                    channelId,
                    "Create app update channel",
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationChannel!!.enableLights(true)
            }
            notificationManager!!.createNotificationChannel(notificationChannel!!)
        }
    }

    /**
     * Serializes each question with Gson, reparses it as a JSONObject and stores its list position
     * under key. With key pos, the third question carries pos 2. The result has the input's order
     * and size, and the model objects are not changed.
     */
    fun practiceQuestionsToJson(
        practiceQuestionList: List<PracticeQuestion>,
        key: String
    ): List<JSONObject> {
        val practiceQuestionJsonList = ArrayList<JSONObject>()
        for (i in practiceQuestionList.indices) {
            val json = gson.toJson(practiceQuestionList[i])
            val newQuestionJson = JSONObject(json)
            newQuestionJson.put(key, i)
            practiceQuestionJsonList.add(newQuestionJson)
        }

        return practiceQuestionJsonList
    }


    /**
     * Does the same conversion as practiceQuestionsToJson for solved examples: each object gets
     * its zero-based index under key.
     */
    fun solvedExamsToJson(
        solvedExampleList: List<SolvedExample>, key: String
    ): List<JSONObject> {
        val solvedExamsList = ArrayList<JSONObject>()
        for (i in solvedExampleList.indices) {
            val json = gson.toJson(solvedExampleList[i])
            val newExampleJson = JSONObject(json)
            newExampleJson.put(key, i)
            solvedExamsList.add(newExampleJson)
        }

        return solvedExamsList
    }

    /**
     * Sorts by key descending, then moves the first plan whose add_on_name contains
     * COMBINED_ADDON, in any case, to index 0; the others keep their sorted order. With keys 3, 9
     * and 5, where the combined plan has 5, the result is 5, 9, 3. The input list itself is sorted
     * in place by sortJsonListByOrder before being copied.
     */
    fun moveCombinedAddonToTop(
        list: List<JSONObject>,
        key: String
    ): List<JSONObject> {
        val items: MutableList<JSONObject> =
            sortJsonListByOrder(list, key).toMutableList()
        var combinedAddonToMove: JSONObject? = null

        // Iterate through the list to find the object whose add_on_name contains "COMBINED_ADDON"
        for (plan in items) {
            Log.e("app_controller", "plan: $plan")
            // A plan without add_on_name makes getString throw JSONException, and the exception
            // leaves this method.
            val addonName = plan.getString("add_on_name")
            if (addonName.contains("COMBINED_ADDON", ignoreCase = true)) {
                combinedAddonToMove = plan
                break
            }
        }

        // Remove the found object from its current position and add it to the top
        if (combinedAddonToMove != null) {
            // Only the first match is moved; any later COMBINED_ADDON plans stay where sorting put
            // them.
            items.remove(combinedAddonToMove)
            items.add(0, combinedAddonToMove)
        }
        return items
    }


    /**
     * Writes a background drawable id under color_back and the matching hex colour under color
     * into the given objects, pairing them by index, and returns the same list. Only the first six
     * plans are coloured. With eight plans, the seventh and eighth keep whatever values they had.
     */
    @Throws(JSONException::class)
    fun assignPlanColors(plans: List<JSONObject>): List<JSONObject> {
        // Backgrounds to assign sequentially
        val pastelColorBackHexList = mutableListOf(
            R.drawable.new_blue_curved_edge_back, R.drawable.new_light_pink_curved_back,
            R.drawable.new_green_curved_edge_button, R.drawable.purple_curved_edge_back,
            R.drawable.pink_curved_edge_button, R.drawable.red_curved_edge_back
        )
        val pastelColorHexList = mutableListOf(
            "#93acfc", "#fea8a7",
            "#5AD8A3", "#A694F8",
            "#FF9ADF", "#f99989"
        )

        // Assign colors sequentially
        for (i in plans.indices) {
            plans[i].put("color_back", pastelColorBackHexList[i])
            plans[i].put("color", pastelColorHexList[i])
            // Stopping after index 5, the last slot of both six-item lists, keeps i in range for
            // both.
            if (i == pastelColorHexList.size - 1) break
        }
        return plans
    }

    /**
     * Calendar.add carries over into the day, month and year, and a negative count moves
     * backwards. The default time zone applies.
     */
    fun addHours(date: Date, hours: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.HOUR_OF_DAY, hours)
        return calendar.time
    }

    /**
     * Works like addHours in minutes; 90 minutes added to 23:00 lands at 00:30 the next day.
     */
    fun addMinutes(date: Date, minutes: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MINUTE, minutes)
        return calendar.time
    }

    /**
     * The grouping separator comes from the default locale, so 1234567 prints as 1,234,567
     * wherever the comma is the separator.
     */
    fun formatNumber(number: Long): String {
        val formatter = DecimalFormat("#,###") // Format for adding commas
        return formatter.format(number)
    }

    /**
     * Copies the content behind a content URI into the app's external Pictures directory and
     * returns the new file. The name is IMG_ plus a timestamp to the second, plus an extension
     * taken from the MIME type, or no extension when the type is unknown. Two copies made in the
     * same second get the same name, and the earlier file is deleted first. A failed copy is only
     * printed, so the returned file may be empty.
     */
    fun copyUriToFile(context: Context, contentUri: Uri): File {
        val ext = getFileExtension(context, contentUri)
        var name = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.getDefault()
        ).format(Date())
        name = "IMG_$name"
        name += if (ext != null) ".$ext" else ""
        val imageFile = File(
            context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES
            ), name
        )
        if (imageFile.exists()) imageFile.delete()
        imageFile.createNewFile()
        try {
            val out = FileOutputStream(imageFile)
            val inputStream = context.contentResolver.openInputStream(contentUri)
            if (inputStream != null) {
                // A provider that returns no stream leaves the new file empty.
                saveAudioStreamCopy(inputStream, out)
            }
            out.flush()
            out.close()
            inputStream?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imageFile
    }

    /**
     * Returns null when the resolver reports no type or the type has no known extension;
     * image/jpeg gives jpg.
     */
    private fun getFileExtension(context: Context, uri: Uri): String? {
        val mimeType = context.contentResolver.getType(uri)
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }

    /**
     * Copies in 8 KB chunks until read returns -1 at the end of the stream. Neither stream is
     * closed here; closing them is up to the caller.
     */
    @Throws(IOException::class)
    private fun saveAudioStreamCopy(inputStream: InputStream, outputStream: OutputStream) {
        val buf = ByteArray(8192)
        var len: Int
        while (inputStream.read(buf).also { len = it } > 0) {
            outputStream.write(buf, 0, len)
        }
    }

    /**
     * Splits add-ons into two lists by addon_type. Index 0 holds those whose type contains SINGLE
     * in any case, and index 1 holds all others, both in input order. An add-on without addon_type
     * makes getString throw JSONException.
     */
    fun partitionAddons(completeList: List<JSONObject>): Array<List<JSONObject>> {
        val listSingle: MutableList<JSONObject> = ArrayList()
        val listNormal: MutableList<JSONObject> = ArrayList()
        val totalLength: Int = completeList.size
        for (i in 0 until totalLength) {
            val addonType = completeList[i].getString("addon_type")
            if (addonType.contains("SINGLE", ignoreCase = true)) listSingle.add(completeList[i])
            else listNormal.add(completeList[i])
        }
        return arrayOf(listSingle, listNormal)
    }

    /**
     * Builds topicMap from data only while it is null. Once it is set, later calls ignore their
     * data. If getTopics returns null, the next call parses again.
     */
    fun loadTopicMap(data: String) {
        Log.e("app", "before topicMap: $topicMap")
        if (topicMap == null) {
            classDataFilter = TopicCache.getOrCreate(data)
            classDataFilter.parseTopics()
            topicMap = classDataFilter.getTopics()
            Log.e("app", "topicMap: $topicMap")
        }
    }

    /**
     * Expects at least three colon-separated fields, or the indexing throws. Only the first field
     * that is not the literal 00 decides the result: 00:45:00 gives 45.0 and 00:00:30 gives 0.5. A
     * non-numeric deciding field throws NumberFormatException.
     */
    fun parseTimeToMinutes(time: String): Float {
        val components = time.split(":")

        // Reading hours, minutes, and seconds
        val hours = components[0]
        val minutes = components[1]
        val seconds = components[2]

        // Convert to minutes, hours, and seconds as needed
        if (hours != "00") return hours.toFloat() * 60
        else if (minutes != "00") return minutes.toFloat() else if (seconds != "00") return (seconds.toFloat()
        .toFloat() / 60) else return 0.0f
    }


    /**
     * Copies the objects into a list, sorts it with SortComparator and returns a new JSONArray,
     * leaving the input array in its original order. Every element must be a JSON object, or
     * getJSONObject throws.
     */
    fun sortJsonArray(jsonArray: JSONArray, key: String, order: String = "ASC", priority: Boolean = false): JSONArray {
        // Convert JSONArray to List<JSONObject>
        val jsonObjects = mutableListOf<JSONObject>()
        for (i in 0 until jsonArray.length()) {
            jsonObjects.add(jsonArray.getJSONObject(i))
        }
        // Sort the list of JSONObjects based on the key using comparator
        Collections.sort(jsonObjects, SortComparator(priority, key, order, this))
        // Return as a JSONArray
        return JSONArray(jsonObjects)
    }

    // Compares by an integer key, or by a date key when priority is set
    class SortComparator(
        private val priority: Boolean,
        private val key: String,
        private val order: String,
        private val controller: AppController
    ) : Comparator<JSONObject> {
        /**
         * Numeric keys, whole or fractional (such as a search's match score), are compared as
         * numbers. A missing key makes getDouble throw JSONException out of the sort. In priority
         * mode, both values are parsed with the shared dateFormat, and a ParseException also ends
         * the sort.
         */
        override fun compare(o1: JSONObject?, o2: JSONObject?): Int {
            if (!priority) {
                val key1 = if (o1 != null) o1.getDouble(key) else null
                val key2 = if (o2 != null) o2.getDouble(key) else null

                // DESC swaps the operands. Any other order string, not only ASC, sorts ascending.
                return if (order == "DESC") key2!!.compareTo(key1!!)
                else key1!!.compareTo(key2!!)
            }
            // In date mode both objects must be non-null, and each key must hold text in
            // dateFormat's pattern.
            val date1 = controller.dateFormat.parse(o1!!.getString(key))
            val date2 = controller.dateFormat.parse(o2!!.getString(key))
            return if (order == "DESC") date2!!.compareTo(date1)
            else date1!!.compareTo(date2)
        }
    }

    /**
     * Sorts the passed list in place and returns it; the default order is descending. A read-only
     * list that can't be sorted throws UnsupportedOperationException.
     */
    fun sortJsonListByOrder(jsonList: List<JSONObject>, key: String, order: String = "DESC"): List<JSONObject> {
        // Sort the list of JSONObjects based on the key using comparator
        Collections.sort(jsonList, IntKeyComparator(key, order))
        return jsonList
    }

    // Compares objects by an integer key, descending when order is "DESC"
    class IntKeyComparator(private val key: String, private val order: String) : Comparator<JSONObject?> {
        override fun compare(o1: JSONObject?, o2: JSONObject?): Int {
            val key1 = if (o1 != null) o1.getInt(key) else null
            val key2 = if (o2 != null) o2.getInt(key) else null

            // Subtraction gives the sign the comparator needs. With keys 7 and 3, ascending
            // returns 4 and DESC returns -4, which puts 7 first. A missing key makes getInt throw.
            return if (order == "DESC") key2!! - key1!!
            else key1!! - key2!!
        }
    }

    /**
     * Merges subjects sharing a name into one entry whose subjectId joins their ids with commas,
     * so Physics with ids 3 and 7 becomes one Physics with 3,7. The first subject seen for a name
     * is kept and changed in place, so the caller's object is altered. Each merged subject is then
     * given a pos (1 Physics, 2 Chemistry, 3 Maths, 4 Biology), sorted by it and rebuilt as a
     * model through JSON. Any other subject name gets no pos, and sortJsonArray then throws
     * JSONException.
     */
    @Throws(JSONException::class)
    fun groupSubjects(subjectList: List<TaggedSubject>): List<TaggedSubject> {
        val fixedOrderSubjectMap = ArrayMap<String, TaggedSubject>()
        for (i in subjectList.indices) {
            val subject = subjectList[i]
            Log.e("subjects", "subject: $i $subject")
            // ArrayMap's key order is not insertion order, so the result is put in order by pos
            // afterwards.
            if (fixedOrderSubjectMap[subject.subjectName] != null) {
                val subjectResult = fixedOrderSubjectMap[subject.subjectName]
                subjectResult!!.subjectId = subjectResult.subjectId + "," + subject.subjectId
            } else fixedOrderSubjectMap.put(
                subject.subjectName,
                subject
            )
        }
        val newSubjects = fixedOrderSubjectMap.keys
        val fixedOrderSubjectList = JSONArray()
        for (subjectId in newSubjects) {
            val newSubject = JSONObject(gson.toJson(fixedOrderSubjectMap[subjectId]!!))
            when (subjectId) {
                "Chemistry" -> newSubject.put("pos", 2)
                "Maths" -> newSubject.put("pos", 3)
                "Physics" -> newSubject.put("pos", 1)
                "Biology" -> newSubject.put("pos", 4)
            }
            fixedOrderSubjectList.put(newSubject)
        }
        val groupSubjectList = sortJsonArray(fixedOrderSubjectList, "pos")
        // The TypeToken keeps the element type, so Gson rebuilds TaggedSubject objects rather than
        // maps.
        val restoredSubjectType = object : TypeToken<ArrayList<TaggedSubject>>() {}.type
        return gson.fromJson<List<TaggedSubject>>(groupSubjectList.toString(), restoredSubjectType)
    }

    /**
     * Moves by calendar days in the default time zone; a negative count goes back.
     */
    fun addDays(date: Date, days: Int): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.DATE, days)
        return cal.time
    }


    /**
     * Splits on "?" and "&" and skips element 0, the address. For example, "page?x=1&y=2&z=3"
     * gives {x=1, y=2, z=3}. Each pair must contain "=" or indexing throws. Values are not
     * URL-decoded, and only the text up to a second "=" is kept.
     */
    fun parseQueryParams(url: String): Map<String, String> {
        val queryParams: MutableMap<String, String> = ArrayMap()
        val keyValues = url.split("?", "&")
        for (i in 1 until keyValues.size) {
            val parts = keyValues[i].split("=")
            queryParams[parts[0]] = parts[1]
        }
        return queryParams
    }

    /**
     * Writes the bitmap into the shared image collection when a subscriber subscribes, emits its
     * content URI once and completes. On Android Q and later it inserts a MediaStore row named
     * after the current millisecond time, stored as PNG in a subfolder of DCIM, and writes the
     * pixels through the resolver. Earlier versions pass the bitmap to
     * MediaStore.Images.Media.insertImage, which chooses the format itself. An exception thrown
     * here, such as the !! on a null URI from insert, reaches the subscriber through onError.
     */
    class GallerySaveEmitter(
        val resolver: ContentResolver,
        val controller: AppController,
        val bitmap: Bitmap
    ) : FlowableOnSubscribe<Uri> {
        override fun subscribe(emitter: FlowableEmitter<Uri>) {
            val timestamp = System.currentTimeMillis().toString()
            var imageUri: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, timestamp) // Filename
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/png") // MIME type
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DCIM + "/Studyhub"
                    )
                }
                imageUri = resolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
                val outputStream: OutputStream?

                outputStream = resolver.openOutputStream(imageUri!!)

                if (outputStream != null) {
                    // PNG is lossless, so the quality value 100 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                }

                val copyPath = controller.getExternalFilesDir(Environment.DIRECTORY_DCIM)
                    .toString() + File.separator
                Log.e("save", "image uri: $imageUri")
                emitter.onNext(imageUri)
                emitter.onComplete()
                outputStream?.flush()
                outputStream?.close()
            } else {

                val path = MediaStore.Images.Media.insertImage(
                    resolver, bitmap, "Title",
                    null
                )
                imageUri = Uri.parse(path)
                emitter.onNext(imageUri)
                emitter.onComplete()
            }
        }
    }

    /**
     * Returns a cold Flowable. Nothing is written until it is subscribed, each subscription saves
     * the bitmap again, and the work runs on the subscribing thread unless subscribeOn moves it.
     */
    @SuppressLint("InlinedApi", "ObsoleteSdkInt")
    fun saveBitmapToGallery(context: Context, contentResolver: ContentResolver, bitmap: Bitmap): Flowable<Uri> {
        val flowable: Flowable<Uri> = Flowable.create(
            GallerySaveEmitter(contentResolver, this@AppController, bitmap),
            BackpressureStrategy.BUFFER
        )
        return flowable
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named IMG_ plus a timestamp to the second, in a
     * subfolder of the app's external Pictures directory that is created if needed. The path is
     * returned even when writing failed, and a second call within the same second overwrites the
     * first file.
     */
    suspend fun saveBitmapToFile(bitmap: Bitmap): String {
        val photoFileSystem = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Studyhub")
        if (!photoFileSystem.exists()) {
            photoFileSystem.mkdirs()
        }

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val photoPath = photoFileSystem.path + File.separator + "IMG_" + timeStamp + ".jpg"
        val savedPhotoFile = File(photoPath)
        var photoFileOutputStream: FileOutputStream? = null
        try {
            photoFileOutputStream = FileOutputStream(savedPhotoFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoFileOutputStream)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                photoFileOutputStream!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return photoPath
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap. A view not yet laid out has
     * a width or height of 0, and createBitmap then throws IllegalArgumentException.
     */
    fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * roundToInt rounds halves up, so 7.5 / 3 = 2.5 gives 3. A zero divisor with a positive number
     * gives infinity, which clamps to Int.MAX_VALUE, while 0.0 / 0 is NaN and throws.
     */
    fun divideAndRound(number: Double, divisor: Int): Int {
        val result = number / divisor
        return result.roundToInt()
    }

    /**
     * Reads the module fields from the top level and the progress counters from the nested
     * journey_status object. Every key is required, so a missing one or a counter that isn't an
     * integer throws JSONException, while getString also accepts numbers as text. The arguments
     * are positional, so their order must match the IndividualModule constructor.
     */
    @Throws(JSONException::class)
    fun parseConceptJourney(jsonObject: JSONObject): IndividualModule {
        val jourObj = jsonObject.getJSONObject("journey_status")

        var classId = jsonObject.getString("class_id")
        var conceptId = jsonObject.getString("concept_id")
        var conceptInvolved = jsonObject.getString("concept_involved")
        var createdDate = jsonObject.getString("created_date")
        var id = jsonObject.getString("id")
        var loadConceptStatus = jsonObject.getString("load_status_concept")
        var loadPracticeStatus = jsonObject.getString("load_status_practice_question")
        var loadExampleStatus = jsonObject.getString("load_status_solved_example")
        var moduleId = jsonObject.getString("module_id")
        var moduleName = jsonObject.getString("module_name")

        var subjectId = jsonObject.getString("subject_id")
        var topicId = jsonObject.getString("topic_id")
        var updatedDate = jsonObject.getString("updated_date")

        var journeyStatus = jourObj.getString("status")
        var journeyConceptStatus = jourObj.getString("concept_status")
        var journeyExampleStatus = jourObj.getString("solved_example_status")
        var journeyPracticeStatus = jourObj.getString("practice_question_status")
        var journeyExamplePosition = jourObj.getInt("solved_example_position")
        var journeyPracticePosition = jourObj.getInt("practice_position")
        var journeyTotalExmples = jourObj.getInt("total_solved_example")
        var journeyTotalQuestions = jourObj.getInt("total_practice_question")
        var journeyMarks = jourObj.getInt("marks")
        var journeyAttempted = jourObj.getInt("attempted")
        var journeyCorrect = jourObj.getInt("correct")
        var journeyCompletedSteps = jourObj.getInt("completed_steps")

        val moduleObj = IndividualModule(
            classId,
            conceptId,
            conceptInvolved,
            createdDate,
            id,
            loadConceptStatus,
            loadPracticeStatus,
            loadExampleStatus,
            moduleId,
            moduleName,
            subjectId,
            topicId,
            updatedDate,
            journeyStatus,
            journeyConceptStatus,
            journeyExampleStatus,
            journeyPracticeStatus,
            journeyExamplePosition,
            journeyPracticePosition,
            journeyTotalExmples,
            journeyTotalQuestions,
            journeyMarks,
            journeyAttempted,
            journeyCorrect,
            journeyCompletedSteps,
        )


        return moduleObj
    }

    /**
     * Builds the Teacher from the nested teacher object first, then reads the class fields. All
     * keys are required, and subscribed_count and user_subscribed must be integers. Three
     * constructor positions get empty strings instead of JSON values. The arguments are
     * positional, so reordering LiveClass parameters of the same type would silently shift values.
     */
    @Throws(JSONException::class)
    fun parseLiveClass(jsonObject: JSONObject): LiveClass {
        val teachObj = jsonObject.getJSONObject("teacher")

        var tDesc = teachObj.getString("description")
        var tId = teachObj.getString("id")
        var tName = teachObj.getString("name")
        var tPhone = teachObj.getString("phone")
        var tProf = teachObj.getString("profile_image")

        val teacherObj = Teacher(
            tDesc,
            tId,
            tName,
            tPhone,
            tProf
        )

        var classId = jsonObject.getString("class_id")
        var className = jsonObject.getString("class_name")
        var examName = jsonObject.getString("exam_name")
        var id = jsonObject.getString("id")
        var liveEnd = jsonObject.getString("live_end_date_time")
        var liveStart = jsonObject.getString("live_start_date_time")
        var price = jsonObject.getString("price")
        var streamName = jsonObject.getString("stream_name")
        var studClassStatus = jsonObject.getString("student_class_status")
        var subjectId = jsonObject.getString("subject_id")
        var subjectName = jsonObject.getString("subject_name")
        var subCount = jsonObject.getInt("subscribed_count")
        var teacherId = jsonObject.getString("teacher_id")
        var thFile = jsonObject.getString("thumbnail_file")
        var thFileName = jsonObject.getString("thumbnail_file_name")
        var thFileUrl = jsonObject.getString("thumbnail_file_url")
        var title = jsonObject.getString("title")
        var topicId = jsonObject.getString("topic_id")
        var topicName = jsonObject.getString("topic_name")
        var usersubCount = jsonObject.getInt("user_subscribed")


        val liveClass = LiveClass(
            classId,
            className,
            "",
            examName,
            id,
            liveEnd,
            liveStart,
            price,
            "",
            streamName,
            studClassStatus,
            subjectId,
            subjectName,
            subCount,
            teacherObj,
            teacherId,
            thFile,
            thFileName,
            thFileUrl,
            title,
            topicId,
            topicName,
            "",
            usersubCount,
        )


        return liveClass
    }

    // Collects the objects of a JSONArray into a list
    @Throws(JSONException::class)
    fun toJsonObjectList(jsonArray: JSONArray): List<JSONObject> {
        val modelList = ArrayList<JSONObject>()
        for (i in 0 until jsonArray.length()) {
            // getJSONObject throws if an element is not an object, so an array mixing objects with
            // other values fails.
            val tmpObj = jsonArray.getJSONObject(i)
            modelList.add(tmpObj)
        }
        return modelList
    }

    /**
     * Picks one unit by size: whole minutes under an hour, hours to two decimals rounded up under
     * a day, otherwise whole days truncated. 5,400,000 ms is 90 minutes and prints 1.5 Hours; 100
     * minutes is 1.6667 hours, rounded up to 1.67 Hours; 30 hours prints 1 Days. Seconds are
     * dropped first, so 119,999 ms prints 1 Minutes.
     */
    fun formatDuration(milliseconds: Long): String {
        val df = DecimalFormat("##.##")
        df.roundingMode = RoundingMode.CEILING

        val totalSeconds = milliseconds / 1000
        val minutes = totalSeconds / 60
        val hours = minutes / 60
        val days = hours / 24

        return when {
            minutes < 60 -> "${minutes} Minutes"
            hours < 24 -> {
                val fMinutes = minutes
                var fHours = (fMinutes.toFloat() / 60)
                "${df.format(fHours.toDouble())} Hours"
            }
            else -> "${(days)} Days"
        }
    }

    /**
     * Returns the whole days from start to end as text, truncated toward zero and negative when
     * the end is earlier. With isTime both strings include a time of day, otherwise only a date.
     * An end 36 hours after the start gives 1. Any parse failure returns 0.
     */
    fun daysBetween(startDate: String, endString: String, isTime: Boolean): String {
        return try {
            val dateFormat1: SimpleDateFormat
            val dateFormat2: SimpleDateFormat
            if (isTime) {
                dateFormat2 = SimpleDateFormat("yyy-MM-dd kk:mm:ss", Locale.ENGLISH)
                val date2 = dateFormat2.parse(endString)!!
                val date1 = dateFormat2.parse(startDate)!!
                val diff = date2.time - date1.time
                (diff / (1000 * 60 * 60 * 24)).toString()
            } else {
                dateFormat1 = SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH)
                val date2 = dateFormat1.parse(endString)!!
                val date1 = dateFormat1.parse(startDate)!!
                val diff = date2.time - date1.time
                (diff / (1000 * 60 * 60 * 24)).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            "0"
        }
    }

    /**
     * Returns a new bitmap with filtering on, leaving the source untouched. For angles that aren't
     * multiples of 90, the result grows to hold the rotated corners.
     */
    suspend fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            matrix, true
        )
    }

    /**
     * Drops any cached copy first so the image is read again, then loads it synchronously through
     * Picasso, resized to width by height unless shouldResize is false. Picasso's get() blocks and
     * refuses to run on the main thread. Every exception is swallowed and yields null.
     */
    suspend fun loadBitmap(imagePath: String?, width: Int, height: Int, shouldResize: Boolean = true): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            Picasso.get().invalidate(imagePath)
            if (shouldResize) bitmap = Picasso.get().load(imagePath).resize(width, height).get()
            else {
                bitmap = Picasso.get().load(imagePath).get()
            }
        } catch (e: Exception) {
        }

        return bitmap
    }

    /**
     * Decodes the full image synchronously, with ImageDecoder from API 28 and the older MediaStore
     * call before that. Decoding errors are not caught and reach the caller.
     */
    fun loadBitmapFromUri(imageUri: Uri): Bitmap {
        var bitmap: Bitmap? = null
        if (Build.VERSION.SDK_INT >= 28) {
            bitmap = ImageDecoder.decodeBitmap(
                ImageDecoder.createSource(
                    contentResolver,
                    imageUri
                )
            )
        } else {
            bitmap = MediaStore.Images.Media.getBitmap(
                contentResolver,
                imageUri
            )
        }
        return bitmap
    }

    /**
     * Writes the bitmap as a quality-95 JPEG to path/bitmaps/temp.jpeg and returns that path, or
     * an empty string if writing failed. Every call uses the same name, so each save replaces the
     * last. File.delete removes the bitmaps folder only when it is empty.
     */
    suspend fun saveTempBitmap(bitmap: Bitmap, path: String): String {
        var galleryIntentImageUrl = ""
        val file = File("$path/bitmaps/")
        if (file.exists()) file.delete()
        file.mkdirs()
        val tempFile = File("$path/bitmaps/temp.jpeg")
        try {
            val fileOutputStream = FileOutputStream(tempFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream)
            fileOutputStream.close()
            // Initialize the image URL with the updated file path
            galleryIntentImageUrl = path + "/bitmaps/temp.jpeg"
        } catch (e: Exception) {
            galleryIntentImageUrl = ""
            e.printStackTrace()
        }
        return galleryIntentImageUrl
    }

    /**
     * Decodes the photo at reduced resolution, recompresses it as JPEG and returns Base64 text
     * without padding. Line wrapping stays on because NO_WRAP is not set. A missing or undecodable
     * file makes decodeFile return null, assigning that to the non-null variable throws, and the
     * method returns an empty string.
     */
    suspend fun encodeImageToBase64(photoPath: String): String {
        try {
            val options = BitmapFactory.Options()
            options.inSampleSize = 3
            val fullBitmap: Bitmap = BitmapFactory.decodeFile(photoPath, options)
            val baos = ByteArrayOutputStream()
            fullBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val imagearr = baos.toByteArray()
            return Base64.encodeToString(imagearr, Base64.NO_PADDING)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Reads only the image bounds first, then decodes again with a subsample chosen so that
     * neither side exceeds 1024 pixels. If the bounds pass fails, the sizes stay at or below the
     * limit and scale stays 1. A file that can't be opened yields null.
     */
    suspend fun decodeSampledBitmap(imgFile: File): Bitmap? {
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        var bitmap: Bitmap? = null
        try {
            val fis = FileInputStream(imgFile)
            BitmapFactory.decodeStream(fis, null, bmOptions)
            fis.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val REQUIRED_SIZE = 1024
        val width_tmp = bmOptions.outWidth
        val height_tmp = bmOptions.outHeight
        var scale = 1
        // For a 3000 x 2000 image, ln(1024 / 3000) / ln(0.5) is about 1.55; its ceiling, 2, gives
        // a scale of 4 and a 750 x 500 result. A side of 1025 already gives a scale of 2.
        if (height_tmp > REQUIRED_SIZE || width_tmp > REQUIRED_SIZE) {
            // Smallest power of two that brings the larger side down to the required size
            scale = 2.0.pow(
                (ceil(
                    ln(
                        REQUIRED_SIZE.toDouble() / max(
                            height_tmp,
                            width_tmp
                        )
                    ) / ln(0.5)
                )).toInt().toDouble()
            ).toInt()
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = scale
        try {
            val fis = FileInputStream(imgFile)
            bitmap = BitmapFactory.decodeStream(fis, null, options)
            fis.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Returns an empty string for an empty path. The size test divides bytes by 1024 with whole
     * numbers, so a 2,098,000-byte file counts as 2048 and is kept, and a missing file has length
     * 0 and is returned unchanged. Larger files are decoded to at most 1024 pixels a side and
     * saved by saveBitmapToFile, whose new path is returned. If decoding fails, the !! throws
     * NullPointerException.
     */
    suspend fun compressImage(photoPath: String): String {
        if (photoPath.length == 0) return ""
        val imageFile = File(photoPath)
        // Files up to 2 MB are used as they are
        if (imageFile.length() / 1024 <= 2048) return photoPath
        val bitmap: Bitmap? = decodeSampledBitmap(imageFile)
        return saveBitmapToFile(bitmap!!)
    }

    /**
     * Scales by densityDpi over 160, so 10 dp is 30 px on a 480 dpi screen; pxToDp divides by the
     * same factor.
     */
    fun dpToPx(dp: Float): Float {
        val displayMetrics = resources.displayMetrics
        return dp * (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun pxToDp(px: Float): Float {
        val displayMetrics = resources.displayMetrics
        return px / (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * Parses as a double and rounds to the nearest int, with halves going up: 3.0 gives 3, 2.6
     * gives 3 and -2.5 gives -2. Text that is not a number throws NumberFormatException.
     */
    fun parseWholeNumber(value: String): Int {
        val doubleValue = value.toDouble()
        var result: Int = doubleValue.toInt()
        if (doubleValue != result.toDouble()) {
            // Handle rounding if necessary
            result = Math.round(doubleValue).toInt()
        }
        return result
    }

    /**
     * Takes hour and minute text and returns an unpadded hour, the minutes and AM or PM with no
     * space: 14:05 gives 2:05PM and 12:30 gives 12:30PM. Anything after the minutes, such as
     * seconds, is dropped, and a non-numeric hour throws NumberFormatException.
     */
    fun formatTime12h(startTime: String): String {
        val timeSplit = startTime.split(":").toTypedArray()
        var hours: Int = timeSplit[0].toInt()
        val minutes = timeSplit[1]
        val timeSet: String
        if (hours > 12) {
            timeSet = "PM"
            hours -= 12
        } else if (hours == 12) {
            timeSet = "PM"
        } else {
            timeSet = "AM"
        }
        var hoursString = hours.toString()

        return "$hoursString:$minutes$timeSet"
    }

    /**
     * Parses a full yyyy-MM-dd HH:mm:ss timestamp and returns the two-digit day and the short
     * month name in the device locale. Text in any other shape throws ParseException.
     */
    fun formatDate(inputDate: String): String {
        var inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        var outputFormat = SimpleDateFormat("dd MMM", Locale.getDefault())

        var date = inputFormat.parse(inputDate)!!
        return outputFormat.format(date)
    }

    /**
     * Returns 1 for identical strings. Two equal-length strings sharing nothing give 0.5, since
     * their distance is only one string's length; abc and abd give (6 - 1) / 6 = 0.83. Two empty
     * strings divide 0 by 0 and give NaN.
     */
    fun similarity(left: String, right: String): Double {
        val maxLength = left.length + right.length
        val distance = LevenshteinDistance().apply(left, right)
        return (maxLength - distance.toInt()).toDouble() / (left.length + right.length)
    }


    /**
     * Downloads the page with Jsoup, waiting up to 10 seconds, and returns a JSON object with
     * title and image. The download blocks and this function does not switch threads, so it must
     * run off the main thread, where Android forbids network access. Any failure, including a
     * timeout, returns an object holding only an error key.
     */
    @Throws(JSONException::class)
    suspend fun fetchLinkPreview(url: String): JSONObject {
        try {
            val doc = Jsoup.connect(url).timeout(10000).get()

            var postJson = JSONObject()

            // Extract title
            var link = doc.select("meta[property=og:title]").toString()
            // Elements.toString() is the matched elements' HTML and is empty when nothing matched,
            // so the contains check tests whether the tag exists.
            if (link.contains("meta")) {
                postJson.put("title", doc.select("meta[property=og:title]").attr("content"))
            } else {
                // For one site without og:title, the title is taken from the app link URL instead.
                if (url.contains("quora", ignoreCase = true)) {
                    var urlLink = doc.select("meta[property=al:android:url]")

                    var useableUrl = urlLink!!.attr("content")
                    Log.e("title", "quora title: " + useableUrl)
                    var urlTitle = useableUrl.split("www.quora.com")[1].split("/")[1].replace("-", " ")
                    postJson.put("title", urlTitle)
                } else {
                    val titleElements = doc.select("title")
                    postJson.put("title", titleElements!!.text())
                }

            }
            // Extract Image
            link = doc.select("meta[property=og:image]").toString()
            // Without og:image, the page icon's href is stored as written, so it may be a relative
            // path.
            if (link.contains("meta")) {
                postJson.put("image", doc.select("meta[property=og:image]").attr("content"))
            } else {
                link = doc.head().select("link[rel=icon]").toString()
                if (link.contains("link")) {
                    Log.e("extract", "icon: " + doc.head().select("link[rel=icon]").attr("href"))
                    postJson.put("image", doc.head().select("link[rel=icon]").attr("href"))
                } else {
                    link = doc.head().select("meta[itemprop=image]").toString()
                    if (link.contains("meta")) {
                        postJson.put("image", doc.head().select("meta[itemprop=image]").attr("itemprop"))
                    } else {
                        postJson.put("image", "")
                    }
                }
            }
            Log.e("extract", "link: $url json: $postJson")
            return postJson
        } catch (e: Exception) {
            e.printStackTrace()
            val json = JSONObject()
            json.put("error", "No data found")
            return json
        }
    }

    /**
     * Copies a Question into a PracticeQuestion. Before that, unless the image already contains
     * the server host, it is prefixed with the server's post image folder, and this new value is
     * written back onto the passed post. A null image makes the !! throw, and a null id becomes 0.
     */
    fun mapPost(post: Post): PracticeQuestion {
        Log.e("check_new_ques", "inapp " + Gson().toJson(post.solutions))
        Log.e("check_new_ques", "inapp " + Gson().toJson(post.questionStats))
        if (!post.image!!.contains("studyhub.example")) {
            post.image = "https://studyhub.example/app/post_images/" + post.image
        }
        return PracticeQuestion(
            userId = post.userId, postId = post.id ?: "0", image = post.image, _text = post.text,
            teacherAnswer = post.teacherAnswer, _userImage = post.userImage, _userName = post.name,
            solutions = post.solutions, _rating = post.rating, _gotTheAnswer = post.gotAnswer,
            bookmarkStatus = post.bookmarkStatus, _imageSize = post.imageSize, ocrText = post.ocrText,
            questionDifficulty = post.questionDifficulty, currentPosition = post.currentPosition,
            total = post.total, _skipped = post.skipped, contributedBy = post.contributedBy,
            questionStats = post.questionStats, aiModuleText = post.aiModuleText
        )
    }

    /** A plan's payable amount spread over its months, rounded to whole rupees. */
    fun calculatePricePerMonth(payableAmount: Double, totalMonths: Int): Long {
        // 1000.0 over 3 months is 333.33, which rounds to 333. A zero month count divides to
        // infinity, which Math.round turns into Long.MAX_VALUE.
        return Math.round(payableAmount / totalMonths)
    }

    /**
     * Every event carries the current date as yyyy-MM-dd, formatted with the US locale, under
     * event_logged_at.
     */
    fun logAnalyticsEvent(event: String) {
        var mFirebaseAnalytics: FirebaseAnalytics = getAnalytics()
        val currentDateTimeString: String =
            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val params = Bundle()
        params.putString("event_logged_at", currentDateTimeString)
        mFirebaseAnalytics.logEvent(event, params)
    }

    /**
     * Creates the object on first use if onCreate has not already done so.
     */
    fun getAnalytics(): FirebaseAnalytics {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        }
        return firebaseAnalytics!!
    }

    /**
     * Builds a new list on each call, so callers may change it; each entry's only key is option.
     */
    fun getReportOptions(): List<JSONObject> {
        val options = ArrayList<JSONObject>()
        val option = JSONObject();
        option.put("option", "Answer is marked incorrectly");
        options.add(option);

        val option1 = JSONObject();
        option1.put("option", "Question is incomplete");
        options.add(option1);

        val option2 = JSONObject();
        option2.put("option", "Solution is incomplete");
        options.add(option2);

        val option3 = JSONObject();
        option3.put("option", "Question or solution  isn't readable");
        options.add(option3);

        return options
    }

    /**
     * Returns a copy without the empty strings; entries holding only spaces are kept.
     */
    private fun removeBlankItems(split: List<String>): List<String> {
        // Convert the list to a mutable list to allow modifications
        val mutableList = split.toMutableList()

        // Walk backwards so removals do not shift the indexes still to be checked
        for (i in split.indices.reversed()) {
            if (split[i] == "" || split[i].length == 0) {
                mutableList.removeAt(i)
            }
        }

        return mutableList
    }

    /**
     * Answers longer than two characters are treated as several options split on semicolons. Each
     * option must occur in the user's answer, ignoring case, and the user must give as many
     * comma-separated parts as there are options. For A;C; the options are A and C, so a,c passes
     * and A,B,C fails on the count. Shorter answers are compared directly after dropping
     * semicolons, ignoring case, so B; equals b.
     */
    fun isAnswerCorrect(correctAnswer: String, userAnswer: String): Boolean {
        if (correctAnswer.length > 2) {
            val correctOptions = removeBlankItems(correctAnswer.split(";"))
            var isCorrect = true

            for (i in correctOptions.indices) {
                if (!userAnswer.contains(correctOptions[i], ignoreCase = true)) {
                    isCorrect = false
                    break
                }
            }
            return isCorrect && correctOptions.size == userAnswer.split(",").size
        }
        return correctAnswer.replace(";", "").equals(userAnswer.replace(";", ""), ignoreCase = true)
    }

    /**
     * True when every element of list2 occurs in list1; equal lists return early. With list1 a, b,
     * c and list2 c, a it returns true, and an empty list2 also returns true.
     */
    fun isSubsetOf(list1: List<String>, list2: List<String>): Boolean {
        if (list1 == list2) {
            return true
        }
        return list2.all { element -> list1.contains(element) }
    }


    /**
     * When isPartial is set and the correct answer is longer than two characters, options are
     * compared as lowercase lists, and the answer passes when every user option is one of the
     * correct ones. For A;B;C, the user answers b,a and a,c pass and a,d fails. Otherwise the
     * rules of isAnswerCorrect apply unchanged.
     */
    fun isPartialAnswerCorrect(correctAnswer: String, userAnswer: String, isPartial: Boolean): Boolean {
        if (correctAnswer.length > 2 && isPartial) {
            val correctOptions = correctAnswer.split(";").filter { it.isNotEmpty() }.toSet()
                .map { it.lowercase(Locale.getDefault()) }
            val userOptions = userAnswer.split(",").filter { it.isNotEmpty() }.toSet()
                .map { it.lowercase(Locale.getDefault()) }
            val commonOptions = userOptions.intersect(correctOptions)
            Log.e("check_part_ans", "commonOptions $commonOptions correctOptions $correctOptions userOptions $userOptions")
            // Both lists keep input order, so this equality holds only when the options also come
            // in the same order; the subset check below covers the rest.
            if (correctOptions == userOptions) {
                Log.e("check_part_ans", "1")
                // Indicate a correct answer
                return true
            } else if (isSubsetOf(correctOptions, userOptions)) {
                Log.e("check_part_ans", "3")
                return true
            } else {
                Log.e("check_part_ans", "4")
                return false
            }
        }
        if (correctAnswer.length > 2) {
            val correctOptions = removeBlankItems(correctAnswer.split(";"))
            var isCorrect = true

            for (i in correctOptions.indices) {
                if (!userAnswer.contains(correctOptions[i], ignoreCase = true)) {
                    isCorrect = false
                    break
                }
            }
            return isCorrect && correctOptions.size == userAnswer.split(",").size
        }
        return correctAnswer.replace(";", "")
            .equals(userAnswer.replace(";", ""), ignoreCase = true)
    }

    /**
     * Keeps, in order, the answers whose question_id equals the given id exactly. An answer
     * without that key throws JSONException.
     */
    @Throws(JSONException::class)
    fun filterAnswersByQuestionId(answerList: List<JSONObject>, questionId: String): List<JSONObject> {
        val filteredAnswers = mutableListOf<JSONObject>()
        for (i in answerList.indices) {
            if (answerList[i].getString("question_id") == questionId) {
                filteredAnswers.add(answerList[i])
            }
        }
        return filteredAnswers
    }

    /**
     * Holds process-wide state shared by every caller; all of it starts over when the process is
     * recreated.
     */
    companion object {
        var isLoaded = false
        var isPaid = false
        var isOffline = false
        var streakCount = "0"
        var pointsCount = "0"
        var settingsJson: JSONObject? = null
        var sessionJson: JSONObject? = null
        var profileJson: JSONObject? = null
        var courseJson: JSONObject? = null
        var dashboardJson: JSONObject? = null
        var userJson: JSONObject? = null
        var remoteConfig: AiModuleText? = null
        var isRefreshing = false
        var isTrialEnded = false
        var isProUser = false
        var isTestMode = false


        var pageIndex = 1
        var answerList: ArrayList<ExamplesModel> = ArrayList()
        var pendingCount = 0
        var quizCount = 0
        var lastNotificationId = 0
        var lastSyncDate = ""


        /**
         * Set in onCreate; instance and getInstance throw NullPointerException if read before
         * then.
         */
        private var controllerInstance: AppController? = null

        /**
         * JvmName gives the getter the JVM name instance, so it does not clash with the
         * getInstance function below.
         */
        val instance: AppController
            @JvmName("instance") get() = controllerInstance!!

        /** The same instance, under the name most callers use. */
        fun getInstance(): AppController = instance

        var retryCount = 1

        var submitCallback: RewardedAd? = null
        var refreshCallback: RewardedAd? = null
        var cancelCallback: RewardedAd? = null
        var retryCallback: RewardedAd? = null
        var dismissCallback: RewardedAd? = null
        var successCallback: RewardedAd? = null
        var errorCallback: RewardedAd? = null
        /** The affiliate details last loaded on the invite screen, read by its history page. */
        var paymentDetails: JSONObject? = null
        var selectCallback: RewardedAd? = null

        var bannerAdLoader: RewardedInterstitialAd? = null

        var interstitialAdLoader: RewardedInterstitialAd? = null

        var rewardedAdLoader: RewardedInterstitialAd? = null


        var isNetworkReady = false

        /** True once the ads SDK has started; free users are then offered ads before premium content. */
        var adsEnabled = false
        fun isAdsEnabled(): Boolean = adsEnabled

        /** Visits of free users to premium study content in this process. */
        var freeUserVisits = 0
        /**
         * Counts up for the life of the process; nothing in this class resets it.
         */
        fun onFreeUserVisit() {
            freeUserVisits++
        }

        /** Whether a study step's screen is in front; cleared when it stops. */
        var studyScreenActive = false
        fun setScreenActive(active: Boolean) {
            studyScreenActive = active
        }


        var isDarkTheme = false
        var isFirstRun = true
        var isUpgraded = false
        var isSubscribed = false
        var selectedClass = ""
        var selectedSubject = ""
        var scrollPosition = 0
        var listPosition = 0

        var pendingQuestions = arrayListOf<Resource>()
        var cachedQuestions = arrayListOf<Resource>()

        var fcmToken = ""
        var userEmail = ""

    }

    /**
     * Uses the view's window token, so the view must be attached to a window for the keyboard to
     * close.
     */
    fun hideKeyboard(view: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    /**
     * When nothing has focus, a new View created here is used in place of a focused one.
     */
    fun toggleKeyboard(activity: Activity, isOpen: Boolean) {
        val imm = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        var view = activity.currentFocus
        if (view == null) {
            view = View(activity)
        }
        if (isOpen) {
            imm.hideSoftInputFromWindow(view!!.windowToken, 0)
        } else {
            imm.showSoftInput(view!!, 0)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    /**
     * Skips recording while the open-app manager reports an ad on screen, so currentActivity keeps
     * the activity started before it.
     */
    override fun onActivityStarted(activity: Activity) {
        if (!appOpenAdManager.isShowingAd()) currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Receives the process foreground and background events through the observer added in
     * initSdks, and does not act on them.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {}


}

/*
 * Tests how push messages become notifications and where tapping each one leads. push() hands a
 * data message straight to FirebaseNotificationService; a silent-push broadcast and a WorkManager
 * job cover the other sources. shown reads every notification posted to the shadow
 * NotificationManager. tap() fires a notification's content intent and returns the activity intent
 * it started, checked against the expected screen. signIn resets NotificationHelper's instance, so
 * each test's application gets its own manager.
 */
package com.welvodor.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.home.HomeActivity
import com.welvodor.home.workers.DiscountBannerWorker
import com.welvodor.liveclasslecture.LiveClassLectureActivity
import com.welvodor.liveclassvideo.LiveClassVideoActivity
import com.welvodor.questionbank.QuestionBankActivity
import com.welvodor.utils.FirebaseNotificationService
import com.welvodor.utils.NotificationHelper
import com.welvodor.utils.PrefsHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Job 38: push messages, AppMetrica's push and the discount reminder, each shown and tapped. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every read reflects the notifications posted up to that moment.
     */
    private val shown get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun signIn() {
        TestServer.signedIn("meera sharma")
        // The helper keeps the notification manager of the first application it served; each test's is new.
        NotificationHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** A data message as Google Play services hands it to the messaging service: "data" holds the server's JSON. */
    private fun push(title: String, jsonData: JSONObject?, vararg fields: Pair<String, String>) {
        // jsonData is put as an object, or left out when null, and the extra fields are added
        // beside it. The whole object travels as one "data" extra.
        val data = JSONObject().put("title", title).put("message", "Tap to see").put("jsonData", jsonData)
        fields.forEach { (key, value) -> data.put(key, value) }
        // A fresh service per push. Each message gets its own id from nanoTime.
        Robolectric.buildService(FirebaseNotificationService::class.java).create().get()
            .handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "100000000000")
                .putExtra("google.message_id", "0:" + System.nanoTime()).putExtra("data", data.toString()))
    }

    /**
     * Null when the notification carries no title.
     */
    private fun titleOf(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /** Taps [notification] and returns what it started, checked to be [screen]. */
    private fun tap(notification: Notification, screen: Class<*>): Intent {
        // Sending the PendingIntent starts its activity on the shadow application, where
        // nextStartedActivity picks it up.
        notification.contentIntent.send()
        return shadowOf(app).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }
    }

    /**
     * single fails unless exactly one shown notification has this title.
     */
    private fun tap(title: String, screen: Class<*>) = tap(shown.single { titleOf(it) == title }, screen)

    @Test
    fun aLiveClassPushOpensItsLectureBeforeTheClassAndItsVideoOnceStarted() {
        val live = JSONObject().put("live_class_id", "3").put("subject_id", "Pre")
            .put("lecture_id", "31").put("subject_name", "Physics").put("topic_name", "Optics")
        // Both pushes carry the same class data and differ only in type.
        push("Class at six", live, "type" to "pre_live_class")
        push("Class started", live, "type" to "started_live_class")

        // The pre-class push opens the lecture list with the class id and price.
        val lecture = tap("Class at six", LiveClassLectureActivity::class.java)
        assertEquals("3", lecture.getStringExtra("live_class_id"))
        assertEquals("Pre", lecture.getStringExtra("price"))
        val video = tap("Class started", LiveClassVideoActivity::class.java)
        assertEquals(listOf("31", "Physics", "Optics"), listOf("lecture_id", "subject_name", "topic_name").map { video.getStringExtra(it) })
    }

    @Test
    fun giftCoinsOpenHomesPlans() {
        push("50 coins for you", JSONObject().put("gift_credits", "50"))
        // show_plans is expected as the string "1".
        assertEquals("1", tap("50 coins for you", HomeActivity::class.java).getStringExtra("show_plans"))
    }

    /** A sale carries its action beside its request (api_function), and the action is read first. */
    @Test
    fun aSalePushOpensHomeWithItsAction() {
        push("Sale extended", JSONObject().put("api_function", "get_plan_list").put("action", "sale").put("api_controller", "Learning_api_v2"))
        // The push carries both action and api_function, and Home is expected to receive the
        // action.
        assertEquals("sale", tap("Sale extended", HomeActivity::class.java).getStringExtra("action"))
    }

    @Test
    fun anOfferWithABannerShowsItsPictureAndOpensHomeWithTheAction() {
        val banner = System.getProperty("app.server") + "/static/offer_banner.png"
        push("Offer", JSONObject().put("action", "offer").put("banner_link", banner))
        // Awaited, because the banner must be fetched before the notification is posted.
        waitFor("the banner notification") { shown.size == 1 }
        // A non-null picture shows the banner was attached as the big picture.
        assertNotNull(shown.single().extras.get(Notification.EXTRA_PICTURE))
        assertEquals("offer", tap("Offer", HomeActivity::class.java).getStringExtra("action"))
    }

    @Test
    fun aMockTestResultOpensHomeOnTheTopicsMockTests() {
        push("Result", JSONObject().put("mock_test", "1").put("topic_id", "12").put("topic_name", "Optics").put("test_submitted_id", "345"),
            "formattedTitle" to "<b>Your result</b>", "formattedMessage" to "You scored <b>40</b>")
        // Picked with single instead of by title, because formattedTitle is sent as well.
        val home = tap(shown.single(), HomeActivity::class.java)
        assertEquals(listOf("1", "12", "Optics", "345"),
            listOf("load_mock_test", "topic_id", "topic_name", "test_submitted_id").map { home.getStringExtra(it) })
    }

    @Test
    fun theInactivityReminderOpensHome() {
        push("We miss you", JSONObject().put("no_activity", "1").put("inactive_days", "3"),
            "formattedTitle" to "<b>3 days</b>", "formattedMessage" to "since your last practice")
        val home = tap(shown.single(), HomeActivity::class.java)
        // Both values reach Home as string extras.
        assertEquals(listOf("1", "3"), listOf("no_activity", "inactive_days").map { home.getStringExtra(it) })
    }

    @Test
    fun aQuestionBankPushOpensTheChaptersQuestionBank() {
        push("New questions", JSONObject().put("question_bank", "1").put("topic_id", "7").put("topic_name", "Vectors"))
        val bank = tap("New questions", QuestionBankActivity::class.java)
        assertEquals(listOf("7", "Vectors"), listOf("topic_id", "topic_name").map { bank.getStringExtra(it) })
    }

    @Test
    fun anyOtherPushGreetsTheUserByNameAndOpensHome() {
        push("Keep going, name", null)
        // The title's word "name" is expected to be replaced by the signed-in user's first name,
        // capitalised.
        val home = tap("Keep going, Meera", HomeActivity::class.java)
        // A plain push starts Home with no extras at all.
        assertEquals(null, home.extras?.keySet()?.firstOrNull())
    }

    @Test
    fun aNewTokenReachesTheServer() {
        Robolectric.buildService(FirebaseNotificationService::class.java).create().get()
            .handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"))
        // Passes once the server has answered 200 to the request carrying the new token.
        waitFor("the token kept") { TestServer.lastWordAfter("device_token=fcm-token-1") == "200" }
    }

    @Test
    fun anAppMetricaPushOpensHome() {
        app.sendBroadcast(Intent(app.packageName + ".action.ymp.SILENT_PUSH_RECEIVE").setPackage(app.packageName)
            .putExtra(".extra.payload", "A new chapter is out"))
        // Idling the main looper delivers the broadcast and runs its receiver before the tap.
        shadowOf(Looper.getMainLooper()).idle()
        tap("Melvano", HomeActivity::class.java)
    }

    /**
     * A failed payment leaves the reminder's window in the prefs, from a minute on for two days, and enqueues it to
     * run once that minute has passed (the buying job): here the minute has passed and WorkManager runs it.
     */
    @Test
    fun theDiscountReminderAfterAFailedPaymentOpensHome() {
        val format = SimpleDateFormat("yyy-MM-dd kk:mm:ss", Locale.ENGLISH)
        val paymentFailed = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1)
        // The window starts at paymentFailed plus one minute, which is now, so it has already
        // begun.
        PrefsHelper.getInstance().putString(app, "banner_start_time", format.format(Date(paymentFailed + TimeUnit.MINUTES.toMillis(1))))
        // The window ends at paymentFailed plus two days, so it is still open.
        PrefsHelper.getInstance().putString(app, "banner_date", format.format(Date(paymentFailed + TimeUnit.DAYS.toMillis(2))))
        // Enqueued with no delay, so the test's WorkManager runs it at once.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(DiscountBannerWorker::class.java).build())

        waitFor("the reminder") { shown.isNotEmpty() }
        // The title is matched exactly, trailing space included.
        tap("Special Discount For You ", HomeActivity::class.java)
        // The worker is expected to leave banner_showing in the banner_showed pref.
        assertEquals("banner_showing", PrefsHelper.getInstance().getString(app, "banner_showed"))
    }
}

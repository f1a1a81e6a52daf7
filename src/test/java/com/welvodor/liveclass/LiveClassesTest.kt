/*
 * Tests the live-class screens under Robolectric against TestServer, with a new user signed in
 * before each test. liveTab() opens Home, waits until the stream pref is set, taps Live and waits
 * for the single ongoing class. It returns Home with a lambda that finds the ongoing list again on
 * each call. Comments are checked on the server by direct get_comments calls; the screen is only
 * the way they are posted. playLectureOf() starts the lecture list from its own intent and presses
 * play. Later activities are built from each screen's nextStartedActivity.
 */
package com.welvodor.liveclass

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.filterliveclass.FilterLiveCLassActivity
import com.welvodor.home.HomeActivity
import com.welvodor.liveclasslecture.LiveClassLectureActivity
import com.welvodor.liveclassvideo.LiveClassVideoActivity
import com.welvodor.utils.PrefsHelper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 25 and 26: browsing and subscribing to live classes, watching a lecture and commenting. */
@RunWith(RobolectricTestRunner::class)
class LiveClassesTest {
    /**
     * The Robolectric application, used for prefs and explicit intents.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Set before every test. It supplies user_id and Authorization to commentsOnServer.
     */
    private lateinit var user: JSONObject

    @Before
    fun signIn() {
        user = TestServer.signedIn("Anaya")
    }

    /** Home's Live tab, its ongoing classes loaded. */
    private fun liveTab(): Pair<HomeActivity, () -> RecyclerView> {
        val home = TestServer.openHome()
        // the tab opens once the user's stream is loaded (before that a tap only asks for it)
        waitFor("the stream") { PrefsHelper.getInstance().getString(app, "selected_stream").isNotEmpty() }
        home.findViewById<View>(R.id.tab_live).performClick()
        // A lambda rather than a view, so each caller sees the list as it is at that moment, or
        // null while it is absent.
        val ongoing = { home.findViewById<RecyclerView>(R.id.ongoingCoursesRecycler) }
        waitFor("the ongoing class") { ongoing()?.childCount == 1 }
        return home to ongoing
    }

    // ---------- job 25: browse and subscribe ----------

    @Test
    fun aSubscriptionIsKeptByTheServerAndTheSubjectsClassesAreListed() {
        val (_, ongoing) = liveTab()
        // Subscribing shows a toast with the server's message, which is what the test waits on.
        ongoing().getChildAt(0).findViewById<View>(R.id.subscribe).performClick()
        waitFor("the server's message") { ShadowToast.getTextOfLatestToast() == "You are subscribed to this class" }

        // A second Home is opened, so "Subscribed" must come back from the server and not from the
        // first screen's state.
        val (home, again) = liveTab()
        assertEquals("Subscribed", again().getChildAt(0).findViewById<TextView>(R.id.subscribe_text).text.toString())
        home.findViewById<View>(R.id.ongoingFilterButton).performClick()
        val filter = Robolectric.buildActivity(FilterLiveCLassActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitFor("the ongoing Physics classes") { filter.findViewById<RecyclerView>(R.id.rv_live_classes)?.childCount == 1 }
        // The Physics enrolled count reads 1, matching the one class in the filtered list.
        assertEquals("1", filter.findViewById<TextView>(R.id.tv_physics_total_enrolled).text.toString())
    }

    // ---------- job 26: a lecture and its comments ----------

    private fun commentsOnServer(): JSONArray = TestServer.post("Learning_api/get_comments",
        mapOf("user_id" to user.getString("user_id"), "video_id" to "101", "offset" to "0", "limit" to "10"),
        user.getString("Authorization")).getJSONArray("data")

    /** Types [text] in the comment sheet opened by [opener] and posts it. */
    private fun post(video: LiveClassVideoActivity, opener: View, text: String) {
        // The sheet is taken as the latest dialog, so it must be the one opened by this click.
        opener.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // The input is reached through comment_input_layout, and the text is set directly instead
        // of typed.
        sheet.findViewById<View>(R.id.comment_input_layout).findViewById<EditText>(R.id.comment_text).setText(text)
        sheet.findViewById<View>(R.id.post_comment).performClick()
    }

    @Test
    fun aLectureOpensAndItsCommentsArePostedEditedAnsweredAndDeleted() {
        val (home, ongoing) = liveTab()
        ongoing().getChildAt(0).findViewById<View>(R.id.watch).performClick()
        val lectures = Robolectric.buildActivity(LiveClassLectureActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = { lectures.findViewById<RecyclerView>(R.id.lectureRecycler) }
        waitFor("the class's lecture") { list()?.childCount == 1 }
        list().getChildAt(0).findViewById<View>(R.id.play_button).performClick()
        val video = Robolectric.buildActivity(LiveClassVideoActivity::class.java, shadowOf(lectures).nextStartedActivity).setup().get()
        waitFor("the lecture's details") { video.findViewById<TextView>(R.id.bottomTitle)?.text.toString() == "Dimensional analysis in 60 minutes" }
        val page = shadowOf(video.findViewById<WebView>(R.id.webView))
        // Only the path's end is checked, because the address starts with the test server's base.
        assertEquals(true, page.lastLoadedUrl.endsWith("/static/lecture/101.html"))
        // The page-finished callback is invoked by hand, as Robolectric's WebView loads nothing.
        page.webViewClient.onPageFinished(video.findViewById(R.id.webView), page.lastLoadedUrl)
        // two minutes watched: Robolectric's CountDownTimer runs only when told to finish
        val timer = LiveClassVideoActivity::class.java.getDeclaredField("countDownTimer").apply { isAccessible = true }
        shadowOf(timer.get(video) as CountDownTimer).invokeFinish()
        // lastWordAfter reads what the server answered to the tracker call; "200" means the call
        // went through.
        waitFor("the attendance kept") { TestServer.lastWordAfter("set_live_lecture_tracker") == "200" }

        // each action waits until the screen's comment loads (its pages, its reloads) are answered: one
        // still on its way when a post's reload is asked for lands after it, over the same shared paging state
        waitFor("the comments loaded") { video.comments != null }
        // Waiting for every pending answer before posting keeps an earlier load from landing after
        // the post's reload.
        TestServer.waitForEveryAnswer()
        post(video, video.findViewById(R.id.commentsLabel), "Great class")
        waitFor("the comment kept") { commentsOnServer().length() == 1 }
        val rows = { video.findViewById<RecyclerView>(R.id.commentsList) }
        // Each use first waits for all answers and for exactly one listed row, then returns that
        // row.
        val row = { TestServer.waitForEveryAnswer(); waitFor("the comment listed") { rows()?.childCount == 1 }; rows().getChildAt(0) }
        post(video, row().findViewById(R.id.edit), "Great class, thanks")
        waitFor("the comment edited") { commentsOnServer().getJSONObject(0).getString("comment") == "Great class, thanks" }
        post(video, row().findViewById(R.id.reply), "Agreed")
        waitFor("the reply kept") { commentsOnServer().getJSONObject(0).getJSONArray("replies").length() == 1 }
        // Delete asks for confirmation, and the dialog's exit button confirms it.
        row().findViewById<View>(R.id.delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.exit).performClick()
        waitFor("the comment removed") { commentsOnServer().length() == 0 }
    }

    /** Play tapped on the lecture of class [classId] priced [price], as the class lists open it. */
    private fun playLectureOf(classId: String, price: String): LiveClassLectureActivity {
        // Same extras as the class lists send: the class id and its price label.
        val intent = Intent(app, LiveClassLectureActivity::class.java).putExtra("live_class_id", classId).putExtra("price", price)
        val lectures = Robolectric.buildActivity(LiveClassLectureActivity::class.java, intent).setup().get()
        val list = { lectures.findViewById<RecyclerView>(R.id.lectureRecycler) }
        waitFor("the class's lecture") { list()?.childCount == 1 }
        list().getChildAt(0).findViewById<View>(R.id.play_button).performClick()
        return lectures
    }

    /** A lecture started 20 minutes ago is on now: its session info ends "Ongoing" (its start was once taken on 1 Jan 1970). */
    @Test
    fun aLectureRunningNowShowsOngoingAsItsEnd() {
        // Class 1 is free and started 20 minutes ago, so play opens the video screen.
        val lectures = playLectureOf("1", "Free") // Dimensional analysis in 60 minutes, started 20 minutes ago
        val video = Robolectric.buildActivity(LiveClassVideoActivity::class.java, shadowOf(lectures).nextStartedActivity).setup().get()
        val end = { video.findViewById<TextView>(R.id.endTimeText) }
        // Waited for because the session info is filled in only after the lecture loads.
        waitFor("the session info") { end()?.text?.isNotEmpty() == true }
        assertEquals("Ongoing", end().text.toString())
    }

    @Test
    fun aPaidLectureWithoutAPlanOffersThePlansAndAFutureOneDoesNotPlay() {
        // Class 3 is priced "Pre" and this user has no plan, so play shows the buy dialog instead
        // of the video.
        val paid = playLectureOf("3", "Pre") // Errors in measurement, two days ago
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buy_now).performClick()
        val plans = shadowOf(paid).nextStartedActivity
        // buy_now sends the user to Home with show_plans set.
        assertEquals(HomeActivity::class.java.name to true, plans.component!!.className to plans.hasExtra("show_plans"))

        val future = playLectureOf("2", "Free") // Significant figures, tomorrow
        // A future free lecture only shows a toast and starts nothing.
        assertEquals("Lecture not yet started" to null, ShadowToast.getTextOfLatestToast() to shadowOf(future).nextStartedActivity)
    }
}

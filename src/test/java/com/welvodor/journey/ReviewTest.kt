/*
 * Runs the My courses flow and the screens it opens under Robolectric against TestServer, with a
 * new user signed in before each test. course() builds the user's state on the server through the
 * same endpoints the app calls. myCourses() opens Home, taps My courses and starts
 * ResumeCourseActivity from the captured intent. Each test then moves on the same way, building
 * the next activity from the previous one's nextStartedActivity. Screens load over the network, so
 * every check polls with waitAWhileFor. KeptUrlsWebView records what the player page is told to
 * load, so the replayed concept's video can be checked.
 */
package com.welvodor.journey

import android.Manifest
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitAWhileFor
import com.welvodor.completedjourney.CompletedJourneyActivity
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.resumecourse.ResumeCourseActivity
import com.welvodor.stats.StatsActivity
import com.welvodor.utils.PrefsHelper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import practice.PracticeFragment

/** Job 11: the user's courses, ongoing and completed, from Home's My courses; a completed one replayed. */
@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    /**
     * The Robolectric application, which receives the permission grants in signIn.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Set before every test by signIn. post() reads user_id and Authorization from it, and the
     * biology test reads phone.
     */
    private lateinit var user: JSONObject

    @Before
    fun signIn() {
        user = TestServer.signedIn("Meera")
        // Both permissions are granted up front, so screens that check them find them already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES)
    }

    /**
     * Adds user_id to every form and sends the user's Authorization. With Map + pair the right
     * side wins, so a form's own user_id key would be replaced.
     */
    private fun post(path: String, form: Map<String, String>) =
        TestServer.post(path, form + ("user_id" to user.getString("user_id")), user.getString("Authorization"))

    /**
     * A course of Motion in a Straight Line started at the effortless level; [finished], taken to its end: the
     * diagnostic and graduation tests one right of three, each module's practice one right (B), one wrong (A) and
     * one not answered, sent as JourneyActivity sends them; the assignment all right.
     */
    private fun course(finished: Boolean) {
        // journey_id from start_journey is the key for every later call. The unfinished course
        // stops right after this call, with nothing submitted.
        val journey = post("Learning_api/start_journey", mapOf("topic_id" to "102", "journey_type" to "BEGINNER", "practice_level" to "LOW"))
            .getString("journey_id")
        if (!finished) return
        // A single answer, B for question 10201, is sent for both the diagnostic and the
        // graduation test.
        val answers = JSONArray().put(JSONObject().put("id", "10201").put("user_answer", "B")).toString()
        post("Learning_api_v3/submit_journey_test", mapOf("journey_id" to journey, "questions" to answers, "total_time" to "00:02:10"))
        // The same practice list goes with every module: B on 10201, A on 10202, blank on 10203.
        // correct 1, attempted 2 and total 3 match those answers.
        val practice = JSONArray().put(JSONObject().put("id", "10201").put("user_answer", "B"))
            .put(JSONObject().put("id", "10202").put("user_answer", "A")).put(JSONObject().put("id", "10203").put("user_answer", "")).toString()
        for (module in listOf("10201", "10202", "10203"))
            post("Learning_api/submit_module", mapOf("journey_id" to journey, "milestone_id" to module, "correct" to "1", "attempted" to "2",
                "total" to "3", "questions" to practice))
        // Four update calls on session "A" plus the journey id: first with an empty post_id, then
        // one per question, each with status CORRECT.
        for (question in listOf("", "10201", "10202", "10203"))
            post("Learning_api_v2/get_assignment_question", mapOf("assignment_session_id" to "A$journey", "action" to "update",
                "post_id" to question, "status" to "CORRECT"))
        post("Learning_api_v3/submit_graduation_test", mapOf("journey_id" to journey, "questions" to answers, "total_time" to "00:01:00"))
        // The course is completed last, after the assignment and the graduation test are in.
        post("Learning_api_v3/complete_journey", mapOf("journey_id" to journey))
    }

    /** Home's My courses, with the ongoing courses' first page loaded. */
    private fun myCourses(): ResumeCourseActivity {
        val home = TestServer.openHome()
        home.findViewById<View>(R.id.home_my_courses).performClick()
        // The screen is built from the intent Home started, so it gets whatever extras Home put on
        // it.
        val courses = Robolectric.buildActivity(ResumeCourseActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // A non-empty physics count is the sign that the first page has arrived. Callers may read
        // the counts straight away.
        waitAWhileFor("the ongoing courses") { courses.findViewById<TextView>(R.id.physicsCountText).text.isNotEmpty() }
        return courses
    }

    /**
     * Looked up on every call, since the list holds only the rows currently laid out.
     */
    private fun rows(courses: ResumeCourseActivity) = courses.findViewById<RecyclerView>(R.id.courseRecycler)

    /** The WebView that [view] holds (the player's page). */
    private fun webView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { webView(it) }

    /** A WebView that keeps every address it is asked to load: the player hands its page each call as a javascript: address. */
    @Implements(WebView::class)
    class KeptUrlsWebView : ShadowWebView() {
        /**
         * Every address in call order, for the life of this shadow. Tests read it through
         * Shadow.extract on the WebView.
         */
        val urls = mutableListOf<String>()

        @Implementation
        public override fun loadUrl(url: String) {
            // Kept before delegating, so the address is recorded whatever the base shadow does
            // with it.
            urls += url
            super.loadUrl(url)
        }
    }

    @Test
    @Config(shadows = [KeptUrlsWebView::class])
    fun aCompletedCourseOpensFromMyCoursesAndReplaysAModule() {
        course(finished = true)
        val courses = myCourses()
        // The only course is completed, so the ongoing physics count is 0.
        assertEquals("0", courses.findViewById<TextView>(R.id.physicsCountText).text.toString())
        courses.findViewById<View>(R.id.completedTab).performClick()
        waitAWhileFor("the completed course") { rows(courses).childCount == 1 }
        val row = rows(courses).getChildAt(0)
        // The completed row shows 100% and a Review button, not Resume.
        assertEquals(listOf("Motion in a Straight Line", "100%", "Review"), listOf(R.id.resume_topic_name, R.id.resume_percentage,
            R.id.resume_journey_button).map { row.findViewById<TextView>(it).text.toString() })
        row.findViewById<Button>(R.id.resume_journey_button).performClick()

        val review = Robolectric.buildActivity(CompletedJourneyActivity::class.java, shadowOf(courses).nextStartedActivity).setup().get()
        // The library button appearing shows the module list has loaded.
        waitAWhileFor("the course's modules") { review.findViewById<View>(R.id.button_library)?.isShown == true }
        review.findViewById<View>(R.id.button_library).performClick()
        // The module's concept: its video handed to the served player once the player's page is ready (the page's
        // part played here: nothing loads under Robolectric). No plan: the plans are offered and the ad never loads.
        waitAWhileFor("the premium offer") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnWatchAds)?.isShown == true }
        // Found only after the offer dialog is up, inside the player view's tree.
        val page = webView(review.findViewById(R.id.youtube_player_view))!!
        (shadowOf(page).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge).run { sendYouTubeIFrameAPIReady(); sendReady() }
        // The concept is waited for only after the offer's watch-ads button is tapped.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        waitAWhileFor("the concept") { review.findViewById<TextView>(R.id.imageQuestionText)?.text?.toString() == "The slope of a position-time graph gives" }
        // Only the start of the loadVideo call is matched, so its other arguments do not matter.
        waitAWhileFor("the concept's video") { Shadow.extract<KeptUrlsWebView>(page).urls.any { it.startsWith("javascript:loadVideo('C10201'") } }
        // The first tap moves from the concept to the worked example. The second moves from the
        // worked example to the practice.
        review.findViewById<View>(R.id.submit_btn).performClick()
        waitAWhileFor("the worked example") { review.findViewById<View>(R.id.questionCount)?.isShown == true }
        review.findViewById<View>(R.id.submit_btn).performClick()
        // The replay shows the module's three questions as answered (this screen sets PracticeFragment's answered
        // for a started module): their options locked with the option chosen, Next open.
        val practice = { review.supportFragmentManager.fragments.filterIsInstance<PracticeFragment>().firstOrNull()?.view }
        // Expected choices match what course() sent: B on the first question, A on the second,
        // nothing on the third.
        for ((number, chosen) in listOf(1 to listOf("B"), 2 to listOf("A"), 3 to listOf())) {
            waitAWhileFor("practice question $number") { practice()?.findViewById<TextView>(R.id.questionCount)?.text?.toString() == "Question $number / 3" }
            waitAWhileFor("the question shown, the loader gone") { practice()!!.findViewById<View>(R.id.nextButton).isShown }
            assertTrue(practice()!!.findViewById<View>(R.id.nextButton).isEnabled && !practice()!!.findViewById<View>(R.id.submitButton).isShown)
            // A chosen option is told apart by its white text colour, so unanswered questions
            // yield an empty list.
            assertEquals(chosen, practice()!!.findViewById<RecyclerView>(R.id.optionsRecycler).children
                .map { it.findViewById<TextView>(R.id.option) }.filter { it.currentTextColor == Color.WHITE }.map { it.text.toString() }.toList())
            if (number == 1) { // its other solutions: the question search, with the question's picture
                practice()!!.findViewById<View>(R.id.otherSolutions).performClick()
                // peek leaves the intent in place, so nextStartedActivity can take it on the next
                // line.
                waitAWhileFor("the question search") { shadowOf(review).peekNextStartedActivity() != null }
                val search = shadowOf(review).nextStartedActivity
                assertEquals(DoubtResultsActivity::class.java.name to "10201", search.component!!.className to search.getStringExtra("post_id"))
            }
            practice()!!.findViewById<View>(R.id.nextButton).performClick()
        }
        // Expected score is 3 of 12. Three questions are worth 4 each; the right one scores 4, the
        // wrong one loses 1 and the blank scores 0. The retry count is expected at 0.
        waitAWhileFor("the module's result") { review.findViewById<View>(R.id.page_completed_next)?.isShown == true }
        // +4 -1, as earned; a replay earns no coins
        assertEquals("3 / 12" to "0", review.findViewById<TextView>(R.id.page_completed_score).text.toString() to
            review.findViewById<TextView>(R.id.page_completed_retry_count).text.toString())
    }

    @Test
    fun withNoCourseCompletedTheCompletedTabIsEmptyAndAnOngoingCourseResumes() {
        // Started but never submitted, so the course stays ongoing at 0%.
        course(finished = false)
        val courses = myCourses()
        waitAWhileFor("the ongoing course") { rows(courses).childCount == 1 }
        assertEquals("0%" to "Resume", rows(courses).getChildAt(0).findViewById<TextView>(R.id.resume_percentage).text.toString() to
            rows(courses).getChildAt(0).findViewById<TextView>(R.id.resume_journey_button).text.toString())

        courses.findViewById<View>(R.id.completedTab).performClick()
        val empty = courses.findViewById<TextView>(R.id.emptyText)
        // Both visibility and text are awaited, because the empty view may show before its message
        // is set.
        waitAWhileFor("the empty list") { empty.isShown && empty.text == "No completed course available" }

        courses.findViewById<View>(R.id.ongoingTab).performClick()
        // Going back to Ongoing must bring the row back and hide the empty text again.
        waitAWhileFor("the ongoing course again") { rows(courses).childCount == 1 && !empty.isShown }
        rows(courses).getChildAt(0).findViewById<View>(R.id.resume_journey_button).performClick()
        // Waited for because the next screen is started only after a server round trip.
        waitAWhileFor("the course verified") { shadowOf(courses).peekNextStartedActivity() != null }
        val resumed = shadowOf(courses).nextStartedActivity
        assertEquals(JourneyActivity::class.java.name, resumed.component!!.className)
        // is_resume tells JourneyActivity that it is continuing a course.
        assertTrue(resumed.getBooleanExtra("is_resume", false))
    }

    /** A MEDICAL student's Biology course is listed under Biology: the list must ask for biology's page for that stream. */
    @Test
    fun aMedicalStudentsBiologyCourseIsListedUnderBiology() {
        post("Learning_api/register_new_app_v2", mapOf("name" to "Meera", "phone" to user.getString("phone"), "avatar_id" to "1",
            "stream" to "MEDICAL", "exam_type" to "NEET")) // the profile changed to the medical stream
        PrefsHelper.getInstance().putString(app, "stream_name", "MEDICAL")
        // Topic 401's course is expected to be listed as The Living World under Biology.
        post("Learning_api/start_journey", mapOf("topic_id" to "401", "journey_type" to "BEGINNER", "practice_level" to "LOW"))
        val courses = myCourses()
        // The biology count must already be 1 once myCourses returns.
        assertEquals("1", courses.findViewById<TextView>(R.id.biologyCountText).text.toString())
        courses.findViewById<View>(R.id.biologyIcon).performClick()
        waitAWhileFor("the biology course") { rows(courses).childCount == 1 }
        assertEquals("The Living World", rows(courses).getChildAt(0).findViewById<TextView>(R.id.resume_topic_name).text.toString())
    }

    // ---------- job 12: a chapter's stats ----------

    @Test
    fun theStatsOfACourseWithNoAttemptsShowNoMarksAndNoWeakConcept() {
        course(finished = false)
        val courses = myCourses()
        waitAWhileFor("the ongoing course") { rows(courses).childCount == 1 }
        // Stats opens from the ongoing row's view_stats button.
        rows(courses).getChildAt(0).findViewById<View>(R.id.view_stats).performClick()
        val stats = Robolectric.buildActivity(StatsActivity::class.java, shadowOf(courses).nextStartedActivity).setup().get()
        waitAWhileFor("the weak concepts") { stats.findViewById<View>(R.id.noWeakConceptText)?.isShown == true }
        // The chart's data is awaited before it is read, since it stays null until loaded.
        waitAWhileFor("the marks per module") { stats.findViewById<LineChart>(R.id.performance_curve).data != null }
        // The course has no submissions, so every data set together must hold no entries.
        assertEquals(0, stats.findViewById<LineChart>(R.id.performance_curve).data.dataSets.sumOf { it.entryCount })
    }
}

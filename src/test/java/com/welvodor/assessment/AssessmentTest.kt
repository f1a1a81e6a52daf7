/*
 * Drives the assessment screens as a user would: Home's Assess tab, the test's start page, its
 * three sections in turn and the submit dialog, then the result, performance and solution screens.
 * Every test starts with a newly registered user, so the server holds none of their earlier
 * attempts. Screens started by other screens are built by hand from the intents the shadows
 * recorded. Results the server computed are read back through the screens, through
 * TestServer.post, or from the server's log.
 */
package com.welvodor.assessment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.karumi.dexter.DexterActivity
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.assesmenttest.AssessmentTestActivity
import com.welvodor.assessmenttestlist.AssessmentTestListActivity
import com.welvodor.assessmenttestperformance.AssessmentCompletedActivity
import com.welvodor.assessmenttestperformance.AssessmentPerformanceActivity
import com.welvodor.assessmenttestsolution.AssessmentSolutionActivity
import com.welvodor.home.HomeActivity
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
import java.nio.file.Files
import java.time.Duration
import kotlin.math.abs

/** Jobs 23 and 24: a class XI assessment taken from Home's Assess tab, its result and solutions. */
@RunWith(RobolectricTestRunner::class)
class AssessmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var user: JSONObject
    /**
     * The intent Home started for a result, kept so the test's result can be handed back to Home.
     */
    private lateinit var started: Intent
    /**
     * The permission screen the test screen opened, kept so a test can answer its request.
     */
    private lateinit var dexter: DexterActivity

    @Before
    fun signIn() {
        user = TestServer.signedIn("Kabir")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun assessTab(): Pair<HomeActivity, () -> RecyclerView> {
        val home = TestServer.openHome()
        home.findViewById<View>(R.id.tab_assessment).performClick()
        // A lambda, because the list may not exist yet when first asked for and must be looked up
        // again at each check.
        val cards = { home.findViewById<RecyclerView>(R.id.assessment_selection_recyclerview) }
        // One card per class, with class XI first.
        waitFor("the class XI and XII cards") { cards()?.childCount == 2 }
        return home to cards
    }

    /** The test that the class XI card starts, past the storage permission that Dexter asks for. */
    private fun openedFromAssessTab(granted: Boolean = true): Pair<HomeActivity, AssessmentTestActivity> {
        // With the grant in place before the test screen asks, Dexter's request is met. Without
        // it, the request stays open for the test to deny.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val (home, cards) = assessTab()
        cards().getChildAt(0).findViewById<View>(R.id.start_test).performClick()
        // Peeked so the wait leaves the intent on the queue, where the next line takes it.
        waitFor("the test screen") { shadowOf(home).peekNextStartedActivityForResult() != null }
        started = shadowOf(home).nextStartedActivityForResult.intent
        // 611 is the test behind the class XI card, and report("611") below asks about the same
        // test.
        assertEquals("611", started.getStringExtra("test_id"))
        val test = Robolectric.buildActivity(AssessmentTestActivity::class.java, started).setup().get()
        // The test screen starts Dexter's screen as it opens, and building that screen makes the
        // permission request.
        dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(test).nextStartedActivity).setup().get()
        return home to test
    }

    private fun pager(test: AssessmentTestActivity) = test.findViewById<ViewPager>(R.id.pager)

    private fun waitForSection(test: AssessmentTestActivity, subject: String) = waitFor("the $subject questions") {
        // All four conditions must hold: the new section's questions are in the adapter, its
        // loading dialog is closed, it has three pages, and at least one page view is laid out for
        // answer to find.
        test.testPagerAdapter.questions?.firstOrNull()?.subjectName == subject && test.progressDialog?.isShowing == false &&
            pager(test).adapter?.count == 3 && pager(test).childCount > 0
    }

    /** Taps option [letter] of question [page] in the section on screen. */
    private fun answer(test: AssessmentTestActivity, page: Int, letter: Char) {
        val pager = pager(test)
        // Switching pages without animation puts the pager's scroll at the page at once.
        pager.setCurrentItem(page, false)
        // The pager keeps neighbouring pages as children too. The page on screen is the one whose
        // left edge matches the scroll position within 2 px.
        val options = { pager.children.firstOrNull { abs(it.left - pager.paddingLeft - pager.scrollX) < 2 }?.findViewById<RecyclerView>(R.id.options) }
        waitFor("question ${page + 1}'s options") { options()?.childCount == 4 }
        // Letters map to rows counted from zero: 'A' is row 0 and 'C' is row 2.
        options()!!.getChildAt(letter - 'A').performClick()
    }

    /**
     * Read straight from the server rather than from a screen.
     */
    private fun report(testId: String): JSONObject = TestServer.post("Learning_api/assessment_test_performance_report",
        mapOf("user_id" to user.getString("user_id"), "test_id" to testId), user.getString("Authorization")).getJSONObject("data")

    // ---------- job 23: take an assessment test ----------

    @Test
    fun anAssessmentFromTheAssessTabIsAnsweredSectionBySectionAndSubmitted() {
        val (home, test) = openedFromAssessTab()
        // Nine questions: three sections of three, the page count waitForSection expects.
        waitFor("the test's start page") { test.findViewById<TextView>(R.id.no_of_qes).text.toString() == "9" }
        test.findViewById<View>(R.id.pot_yes_btn).performClick()
        waitForSection(test, "MATHS")
        answer(test, 0, 'C') // Sets: right
        answer(test, 1, 'A') // Trigonometric Functions: wrong
        test.findViewById<View>(R.id.nextSection).performClick()
        waitForSection(test, "CHEMISTRY")
        answer(test, 0, 'A') // right
        test.findViewById<View>(R.id.nextSection).performClick()
        waitForSection(test, "PHYSICS")
        // Physics is submitted with no answers, and the dialog's btnSubscribe confirms the submit.
        test.findViewById<View>(R.id.submitButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        waitFor("the three sections submitted") { test.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(test).resultCode)

        val marks = report("611").getJSONArray("subject_wise_assessment_test_data")
        // Every section is out of 12. Physics, left unanswered, gains 0, and the server lists the
        // sections as Physics, Chemistry, Maths.
        assertEquals(listOf("PHYSICS 0/12", "CHEMISTRY 4/12", "MATHS 3/12"), (0 until marks.length()).map {
            marks.getJSONObject(it).let { s -> "${s.getString("subject_name")} ${s.getString("marks_gained")}/${s.getString("total_marks")}" }
        })
        // Activities built by hand get no result on their own. Handing RESULT_OK back is what
        // makes Home show the class XI card's report.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, null)
        waitFor("the class XI card's report") {
            home.findViewById<RecyclerView>(R.id.assessment_selection_recyclerview).getChildAt(0).findViewById<View>(R.id.report).isShown
        }
    }

    /** A NEET test submitted from Physics: the seconds on the Physics question on screen must go to Physics, not to Biology's attempts. */
    @Test
    fun theTimeOnTheQuestionShownAtSubmitIsCreditedToItsOwnSection() {
        // Registering again with MEDICAL and NEET changes the user's stream, so the same card's
        // test opens with Biology first.
        TestServer.post("Learning_api/register_new_app_v2", mapOf("name" to "Kabir", "phone" to user.getString("phone"), "avatar_id" to "1",
            "stream" to "MEDICAL", "exam_type" to "NEET", "user_id" to user.getString("user_id")), user.getString("Authorization"))
        val (_, test) = openedFromAssessTab()
        waitFor("the test's start page") { test.findViewById<View>(R.id.pot_yes_btn).isShown }
        test.findViewById<View>(R.id.pot_yes_btn).performClick()
        waitForSection(test, "BIOLOGY")
        answer(test, 0, 'A')
        test.findViewById<View>(R.id.nextSection).performClick()
        waitForSection(test, "CHEMISTRY")
        test.findViewById<View>(R.id.nextSection).performClick()
        waitForSection(test, "PHYSICS")
        // Only the looper clock moves. The assertion below depends on the question time being
        // measured on that clock, so no real waiting is needed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // three seconds on Physics question 1
        test.findViewById<View>(R.id.submitButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        waitFor("the three sections submitted") { test.isFinishing }

        // each section's "attempt" as the server received it: the sum of its questions' "seconds" (milliseconds; the
        // section's loading may add a little more), at least the three seconds only where they were spent
        val spent = Files.readAllLines(TestServer.log).filter { it.contains("submit_assessment_test {") && it.contains("user_id=${user.getString("user_id")}") }
            .associate { line -> line.substringAfter("subject=").substringBefore(",").substringBefore("}") to
                JSONArray(Regex("attempt=(\\[\\{.*?\\}\\])").find(line)!!.groupValues[1]).let { a -> (0 until a.length()).sumOf { a.getJSONObject(it).getInt("seconds") } } }
        // associate keys by subject, so a section logged twice keeps only its last line.
        assertEquals(mapOf("BIOLOGY" to false, "CHEMISTRY" to false, "PHYSICS" to true), spent.mapValues { it.value >= 3000 })
    }

    @Test
    fun homesAssessmentListOffersEveryTestOfBothClasses() {
        val (home, _) = assessTab()
        // home_assessments opens the full list of tests.
        home.findViewById<View>(R.id.home_assessments).performClick()
        val list = Robolectric.buildActivity(AssessmentTestListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val rows = { list.findViewById<RecyclerView>(R.id.rvAssessments) }
        // Six rows. The fourth one, index 3, starts test 621.
        waitFor("six tests") { rows().childCount == 6 }
        rows().getChildAt(3).findViewById<View>(R.id.start_test).performClick()
        val test = shadowOf(list).nextStartedActivity
        assertEquals(AssessmentTestActivity::class.java.name to "621", test.component!!.className to test.getStringExtra("test_id"))
    }

    @Test
    fun aTestLeftBeforeTheEndReturnsNoResult() {
        val (_, test) = openedFromAssessTab()
        waitFor("the test's start page") { test.findViewById<View>(R.id.pot_yes_btn).isShown }
        // Going back shows the screen's exit confirmation instead of closing the screen directly.
        test.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.request_permission).performClick() // Exit Test
        assertEquals(true to Activity.RESULT_CANCELED, test.isFinishing to shadowOf(test).resultCode)
    }

    @Test
    fun withoutTheStoragePermissionTheTestDoesNotStartAndTheSettingsAreOffered() {
        val (_, test) = openedFromAssessTab(granted = false)
        // The request Dexter made when it was built in openedFromAssessTab. Denying every
        // permission in it takes the app down its denial path.
        val request = shadowOf(dexter).lastRequestedPermission
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_DENIED })
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(test.getString(R.string.storage_permission_required), shadowOf(dialog).title.toString())
        // The start section stays hidden behind the settings offer.
        assertEquals(false, test.findViewById<View>(R.id.layout_start_section).isShown)
    }

    // ---------- job 24: its result ----------

    @Test
    fun theAssessTabsReportShowsTheMarksTheServerComputed() {
        // These answers are posted straight to the server, as the test screen would post them, so
        // the report exists before Home opens.
        val answers = org.json.JSONArray().put(JSONObject().put("post_id", "30101").put("user_answer", "C"))
            .put(JSONObject().put("post_id", "30201").put("user_answer", "B")).put(JSONObject().put("post_id", "30301").put("user_answer", "D"))
        val allRight = org.json.JSONArray(listOf("20101" to "A", "20201" to "B", "20301" to "C").map { (post, answer) ->
            JSONObject().put("post_id", post).put("user_answer", answer) })
        // Physics is never submitted, hence 0/12 on the result screen.
        for ((subject, given) in listOf("MATHS" to answers, "CHEMISTRY" to allRight))
            TestServer.post("Learning_api/submit_assessment_test", mapOf("user_id" to user.getString("user_id"), "test_id" to "611",
                "subject" to subject, "questions" to given.toString()), user.getString("Authorization"))
        val (home, cards) = assessTab()
        waitFor("the class XI card's report") { cards().getChildAt(0).findViewById<View>(R.id.report).isShown }
        cards().getChildAt(0).findViewById<View>(R.id.report).performClick()
        val completed = Robolectric.buildActivity(AssessmentCompletedActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // 36 is three sections of 12.
        waitFor("the marks") { completed.findViewById<TextView>(R.id.tvTotalMarks).text.toString() == "19/36" }
        assertEquals("0/12", completed.findViewById<TextView>(R.id.tvPhysicsMarks).text.toString())

        completed.findViewById<View>(R.id.clPerformanceReport).performClick()
        val performance = Robolectric.buildActivity(AssessmentPerformanceActivity::class.java, shadowOf(completed).nextStartedActivity).setup().get()
        val weak = { performance.findViewById<RecyclerView>(R.id.mathsWeakTopicList) }
        // The adapter already holds the one weak Maths chapter while the list itself stays hidden.
        waitFor("the weak Maths chapter") { weak()?.adapter?.itemCount == 1 }
        // ?: 0 covers a list that has no adapter set.
        assertEquals(0, performance.findViewById<RecyclerView>(R.id.chemistryWeakTopicList).adapter?.itemCount ?: 0) // all right
        // weak chapters are a premium feature: without a plan the list stays locked
        assertEquals(false to true, weak().isShown to performance.findViewById<View>(R.id.mathsUnlockButton).isShown)

        completed.findViewById<View>(R.id.clMathsSolution).performClick()
        val solution = Robolectric.buildActivity(AssessmentSolutionActivity::class.java, shadowOf(completed).nextStartedActivity).setup().get()
        // The title shows the solution screen has loaded. The ?. covers the view not being
        // inflated yet.
        waitFor("the first Maths solution") { solution.findViewById<TextView>(R.id.tvTitle)?.text.toString() == "Maths Solutions" }
    }
}

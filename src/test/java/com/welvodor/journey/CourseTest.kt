/*
 * These Robolectric tests follow a chapter course from Home's Courses mode through choosing a
 * level, the diagnostic test, the recommendations with their concepts, modules and assignment, and
 * the graduation test that leads to the leaderboard and the chapter's stats. course opens the
 * second course card and builds the JourneyActivity it starts. resumed first prepares a course on
 * the server through post (start, diagnostic answers, some modules, optionally the assignment) and
 * then resumes it into RecommendationsActivity, so later tests begin from a known state. Each
 * screen is built from the intent its caller started, and results are handed back with
 * receiveResult under that intent. The asserted marks fit +4 right, −1 wrong and 0 skipped, out of
 * 12 for three questions.
 */
package com.welvodor.journey

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.karumi.dexter.DexterActivity
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.courseassignment.CourseAssignmentActivity
import com.welvodor.home.HomeActivity
import com.welvodor.jourenytestsolution.JourneyTestSolutionActivity
import com.welvodor.performance.PerformanceActivity
import com.welvodor.recommendations.RecommendationsActivity
import com.welvodor.stats.StatsActivity
import com.github.mikephil.charting.charts.LineChart
import com.welvodor.test.TestActivity
import org.json.JSONObject
import java.nio.file.Files
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 7-9: a chapter course, its diagnostic test and its recommendations. */
@RunWith(RobolectricTestRunner::class)
class CourseTest {
    /**
     * The application context, used for permissions and for reading the journey_id that the app
     * keeps in PrefsHelper.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Set in signIn, and read by post for the user_id and the token.
     */
    private lateinit var user: JSONObject

    @Before
    fun signIn() {
        user = TestServer.signedIn("Ishaan")
        // Both permissions are granted before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES)
    }

    /** The course that Home's Courses mode starts (or resumes: [action]) for Physics' second chapter (Motion in a Straight Line). */
    private fun course(action: String = "Start"): JourneyActivity {
        val home = TestServer.openHome()
        // At least two chapters must be there, because the course card used is at index 1.
        waitFor("the Physics chapters") { (home.findViewById<RecyclerView>(R.id.rvTopics)?.childCount ?: 0) > 1 }
        // Switching Home to its Courses mode replaces the chapter list with the course cards.
        home.findViewById<View>(R.id.mode_courses).performClick()
        val list = { home.findViewById<RecyclerView>(R.id.recycler_view) }
        waitFor("the Physics courses") { list()?.isShown == true && list().childCount > 1 }
        // Tapping the card reveals its start or resume button.
        list().getChildAt(1).findViewById<View>(R.id.card).performClick()
        val start = { list().getChildAt(1).findViewById<TextView>(R.id.foundation_start_again) }
        // startsWith ignores case, so the button's label matches action whatever its case.
        waitFor("the chapter's course") { start().text.startsWith(action, true) }
        start().performClick()
        // nextStartedActivity consumes Home's start, and the course screen is built from it and
        // set up.
        return Robolectric.buildActivity(JourneyActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    // ---------- job 7: start a course ----------

    @Test
    fun aNewCourseStartsAtTheLevelChosenAndAsksForItsDiagnosticTest() {
        val journey = course()
        // The coin text is blank until the course's levels have loaded.
        waitFor("the levels' coins") { journey.findViewById<TextView>(R.id.challengingCoinsText)?.text?.isNotEmpty() == true }
        // three modules and one assignment: (3 x 3 + 10 + 15) x 4
        assertEquals("Get Up to 136 Reward Coins", journey.findViewById<TextView>(R.id.challengingCoinsText).text.toString())
        // The challenging level is picked before moving on, and its coin total is the one read
        // above.
        journey.findViewById<View>(R.id.challengingCard).performClick()
        journey.findViewById<View>(R.id.nextButton).performClick()
        waitFor("the diagnostic test's start") { journey.findViewById<TextView>(R.id.txtTestTitle)?.isShown == true }
        // The diagnostic step shows the type constant as its title.
        assertEquals(TestActivity.DIAGNOSTIC_TEST_TYPE, journey.findViewById<TextView>(R.id.txtTestTitle).text.toString())

        journey.findViewById<View>(R.id.btnStartPractice).performClick()
        // The start is only recorded; its class and type extra are checked, and the test is never
        // built.
        val test = shadowOf(journey).nextStartedActivityForResult.intent
        assertEquals(TestActivity::class.java.name to TestActivity.DIAGNOSTIC_TEST_TYPE, test.component!!.className to test.getStringExtra("type"))
    }

    // ---------- job 8: the diagnostic test ----------

    /** The course started at the effortless level, its diagnostic test open. */
    private fun diagnosticTest(): Pair<JourneyActivity, TestActivity> {
        val journey = course()
        // The level cards are shown once the course has loaded.
        waitFor("the levels") { journey.findViewById<View>(R.id.effortlessCard)?.isShown == true }
        // No card is tapped, so the level preselected on the screen is kept.
        journey.findViewById<View>(R.id.nextButton).performClick()
        waitFor("the diagnostic test's start") { journey.findViewById<View>(R.id.btnStartPractice)?.isShown == true }
        journey.findViewById<View>(R.id.btnStartPractice).performClick()
        val test = Robolectric.buildActivity(TestActivity::class.java, shadowOf(journey).nextStartedActivityForResult.intent).setup().get()
        // Three questions, and at least one page laid out for the caller to read.
        waitFor("the questions") { test.findViewById<ViewPager>(R.id.viewPager)?.adapter?.count == 3 && test.findViewById<ViewPager>(R.id.viewPager).childCount > 0 }
        return journey to test
    }

    @Test
    fun theDiagnosticTestIsMarkedByTheServerAndTheCourseGoesOnInItsRecommendations() {
        val (journey, test) = diagnosticTest()
        val page = test.findViewById<ViewPager>(R.id.viewPager).getChildAt(0)
        // The test's first page and its options list are read at index 0.
        page.findViewById<RecyclerView>(R.id.options).getChildAt(1).performClick() // B, right; the other two skipped
        page.findViewById<View>(R.id.next).performClick()
        test.findViewById<View>(R.id.tvSubmit).performClick()
        // The submit is confirmed in its dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        waitFor("the marks") { test.isFinishing }
        // One right answer and two skips give 4 marks.
        assertEquals(Activity.RESULT_OK to "4", shadowOf(test).resultCode to shadowOf(test).resultIntent.getStringExtra("marks"))

        // test.intent is the intent the journey started, which receiveResult matches against its
        // request.
        shadowOf(journey).receiveResult(test.intent, Activity.RESULT_OK, shadowOf(test).resultIntent)
        // With the marks received, the journey goes on to the recommendations, built here from its
        // start.
        val recommendations = Robolectric.buildActivity(RecommendationsActivity::class.java, shadowOf(journey).nextStartedActivity).setup().get()
        waitFor("the course's modules") { recommendations.findViewById<TextView>(R.id.txtModulesCount)?.text?.toString() == "3 Modules" }
    }

    /** Posts as the app would: [path] with [form] for the signed-in user. */
    private fun post(path: String, form: Map<String, String>) =
        TestServer.post(path, form + ("user_id" to user.getString("user_id")), user.getString("Authorization"))

    /**
     * A course started at the effortless level with its diagnostic test taken (one right, one wrong, one skipped),
     * and its last [modulesDone] modules done, resumed from Home.
     */
    private fun resumed(modulesDone: Int = 0, assignmentDone: Boolean = false): RecommendationsActivity {
        // The course is started straight on the server, which returns the journey_id used by the
        // later posts.
        val journey = post("Learning_api/start_journey", mapOf("topic_id" to "102", "journey_type" to "BEGINNER", "practice_level" to "LOW"))
            .getString("journey_id")
        // A JSON array of question ids with the answers chosen.
        val answers = org.json.JSONArray().put(JSONObject().put("id", "10201").put("user_answer", "B")) // right
            .put(JSONObject().put("id", "10202").put("user_answer", "A")) // wrong; the third skipped
        post("Learning_api_v3/submit_journey_test", mapOf("journey_id" to journey, "questions" to answers.toString(), "total_time" to "00:02:10"))
        // takeLast picks the last modulesDone ids: 0 picks none, 2 picks 10202 and 10203 and
        // leaves 10201, and 3 picks all three.
        for (module in listOf("10201", "10202", "10203").takeLast(modulesDone))
            post("Learning_api/submit_module", mapOf("journey_id" to journey, "milestone_id" to module, "correct" to "1", "attempted" to "1", "total" to "3"))
        // The assignment is filled in under the session A followed by the journey id: a first
        // update with an empty post_id, then each of the three questions marked CORRECT.
        if (assignmentDone) for (question in listOf("", "10201", "10202", "10203"))
            post("Learning_api_v2/get_assignment_question", mapOf("assignment_session_id" to "A$journey", "action" to "update",
                "post_id" to question, "status" to "CORRECT"))

        // A course already started offers Resume rather than Start.
        val course = course("Resume")
        // Resumed, the journey screen passes straight on to the recommendations, which are built
        // from its start.
        val recommendations = Robolectric.buildActivity(RecommendationsActivity::class.java, shadowOf(course).nextStartedActivity).setup().get()
        waitFor("the course's modules") { recommendations.findViewById<TextView>(R.id.txtModulesCount)?.text?.toString() == "3 Modules" }
        return recommendations
    }

    @Test
    fun aStartedCourseResumesInItsRecommendationsWithTheDiagnosticReportAndSolutions() {
        val recommendations = resumed()
        // The first action opens the diagnostic test's report.
        recommendations.findViewById<View>(R.id.firstActionLayout).performClick()
        val report = Robolectric.buildActivity(PerformanceActivity::class.java, shadowOf(recommendations).nextStartedActivity).setup().get()
        waitFor("the report") { report.findViewById<TextView>(R.id.reportCorrect).text.isNotEmpty() }
        // +4 for the right answer and −1 for the wrong one give 3 of 12.
        assertEquals(listOf("3 / 12 marks", "1", "1", "1"), listOf(R.id.reportMarks, R.id.reportCorrect, R.id.reportWrong, R.id.reportSkipped)
            .map { report.findViewById<TextView>(it).text.toString() })

        // The second action opens the diagnostic test's solutions.
        recommendations.findViewById<View>(R.id.secondActionLayout).performClick()
        val solutions = Robolectric.buildActivity(JourneyTestSolutionActivity::class.java, shadowOf(recommendations).nextStartedActivity).setup().get()
        waitFor("the first of the three solutions") { solutions.findViewById<TextView>(R.id.tvQuestionNumber)?.text?.toString() == "Question 1/3" }
    }

    // ---------- job 9: the recommendations ----------

    @Test
    fun withoutAPlanTheConceptsOfferThePlansAndOpenOnceTheAdFailsToLoad() {
        val recommendations = resumed()
        recommendations.findViewById<View>(R.id.conceptCard).performClick()
        // With no plan, the concepts card first shows an offer, whose subscribe button opens the
        // plans.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        val plans = shadowOf(recommendations).nextStartedActivity
        // Here show_plans carries the string 1, so getStringExtra is used to read it.
        assertEquals(HomeActivity::class.java.name to "1", plans.component!!.className to plans.getStringExtra("show_plans"))

        recommendations.findViewById<View>(R.id.conceptCard).performClick()
        // On the same offer, the watch-ads button opens the concepts once the ad fails to load.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        val concepts = { recommendations.findViewById<RecyclerView>(R.id.conceptsRecycler) }
        waitFor("the course's concepts") { concepts()?.childCount == 3 }
        concepts().getChildAt(0).performClick()
        // Each concept asks again through the same offer before it opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        val concept = shadowOf(recommendations).nextStartedActivityForResult.intent
        // The module goes to the journey screen as JSON, with its milestone id under mileStoneId.
        assertEquals(JourneyActivity::class.java.name to "10201",
            concept.component!!.className to JSONObject(concept.getStringExtra("module")!!).getString("mileStoneId"))
    }

    @Test
    fun searchingTheConceptsShowsTheMatchingModulesOwnName() {
        val recommendations = resumed()
        recommendations.findViewById<View>(R.id.conceptCard).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        val concepts = { recommendations.findViewById<RecyclerView>(R.id.conceptsRecycler) }
        waitFor("the course's concepts") { concepts()?.childCount == 3 }
        // Reads a row's title, so the names are taken from the list as it is shown.
        val name = { row: Int -> concepts().getChildAt(row).findViewById<TextView>(R.id.title).text.toString() }
        for (wanted in listOf(name(2), name(1))) { // two modules of the same status, one after the other
            // Setting the search text filters the list, and each search starts from the full list.
            recommendations.findViewById<TextView>(R.id.searchInput).text = wanted
            // A search for one module's own name leaves just that module in the list.
            waitFor("the one match, $wanted") { concepts().childCount == 1 && name(0) == wanted }
        }
    }

    @Test
    fun aModuleIsStudiedThroughItsWorkedExampleAndPracticeAndItsResultKept() {
        val recommendations = resumed(modulesDone = 2) // the first module is the last one left
        recommendations.findViewById<View>(R.id.conceptCard).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        val concepts = { recommendations.findViewById<RecyclerView>(R.id.conceptsRecycler) }
        waitFor("the course's concepts") { concepts()?.childCount == 3 }
        // Row 0 is module 10201, the only one that resumed(2) left undone.
        concepts().getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        val started = shadowOf(recommendations).nextStartedActivityForResult.intent
        // The module opens in its own journey screen, built from the intent the recommendations
        // started.
        val module = Robolectric.buildActivity(JourneyActivity::class.java, started).setup().get()

        waitFor("the module's start") { module.findViewById<View>(R.id.button_library)?.isShown == true }
        module.findViewById<View>(R.id.button_library).performClick()
        // The library button shows a premium offer, and its watch-ads button opens the concept.
        waitFor("the concept's premium offer") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnWatchAds)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        waitFor("the concept") { module.findViewById<TextView>(R.id.imageQuestionText)?.text?.toString() == "The slope of a position-time graph gives" }
        // Submitting moves from the concept to its worked example, and the next submit moves on to
        // practice.
        module.findViewById<View>(R.id.submit_btn).performClick()
        waitFor("the worked example") { module.findViewById<View>(R.id.questionCount)?.isShown == true }
        module.findViewById<View>(R.id.submit_btn).performClick()
        for (answer in listOf(1, 0, -1)) { // B right, A wrong, the third skipped
            // Each practice question is ready once its four options are bound.
            waitFor("a practice question") { module.findViewById<RecyclerView>(R.id.optionsRecycler)?.childCount == 4 }
            if (answer < 0) module.findViewById<View>(R.id.skipButton).performClick()
            else {
                module.findViewById<RecyclerView>(R.id.optionsRecycler).getChildAt(answer).performClick()
                module.findViewById<View>(R.id.submitButton).performClick()
                // Next is enabled only after the answer has been checked.
                waitFor("the answer checked") { module.findViewById<View>(R.id.nextButton).isEnabled }
                module.findViewById<View>(R.id.nextButton).performClick()
            }
        }
        // The result page appears after the third question.
        waitFor("the module's result") { module.findViewById<View>(R.id.page_completed_next)?.isShown == true }
        // +4 -1 of 12, and the effortless level's 2 coins for the right answer
        assertEquals("3 / 12" to "2", module.findViewById<TextView>(R.id.page_completed_score).text.toString() to
            module.findViewById<TextView>(R.id.page_completed_retry_count).text.toString())
        module.findViewById<View>(R.id.page_completed_next).performClick()
        // Leaving the result page finishes the module with OK and the id of the module done.
        assertEquals(Activity.RESULT_OK to "10201", shadowOf(module).resultCode to shadowOf(module).resultIntent.getStringExtra("module_finished"))
        // the options chosen were sent with the result, kept for the course's review
        val kept = post("Learning_api/get_index_practice_question", mapOf("journey_id" to
            com.welvodor.utils.PrefsHelper.getInstance().getString(app, "journey_id"), "milestone_id" to "10201")).getJSONArray("question")
        // The skipped question was kept with an empty answer.
        assertEquals(listOf("B", "A", ""), (0 until kept.length()).map { kept.getJSONObject(it).getJSONObject("user_answer").getString("user_answer") })
        // back in the recommendations, the last module done opens the assignment
        shadowOf(recommendations).receiveResult(started, Activity.RESULT_OK, shadowOf(module).resultIntent)
        val assignment = { recommendations.findViewById<RecyclerView>(R.id.assignmentsRecyclerView)?.getChildAt(0) }
        // With every module done, the assignment row shows Resume.
        waitFor("the assignment open") { assignment()?.findViewById<TextView>(R.id.start_text)?.text?.toString() == "Resume" }
    }

    @Test
    fun onceTheModulesAreDoneTheAssignmentIsSolvedAndItsResultShownInTheRecommendations() {
        val recommendations = resumed(modulesDone = 3)
        val assignments = { recommendations.findViewById<RecyclerView>(R.id.assignmentsRecyclerView) }
        waitFor("the assignment") { assignments()?.childCount == 1 }
        assignments().getChildAt(0).performClick()
        // The assignment opens through the same offer.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick() // no plan; the ad never loads
        val started = shadowOf(recommendations).nextStartedActivityForResult.intent
        val assignment = Robolectric.buildActivity(CourseAssignmentActivity::class.java, started).setup().get()
        // The log's size before answering, so the search at the end looks only at the lines this
        // assignment writes.
        val logged = Files.readAllLines(TestServer.log).size
        for ((i, option) in listOf(1, 0, 0).withIndex()) { // B right, A wrong, A right
            waitFor("a question") { assignment.findViewById<RecyclerView>(R.id.optionsRecycler)?.childCount == 4 }
            // Runs two seconds of main-looper time, so the first question's timer reads two
            // seconds when it is answered.
            if (i == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // two seconds on the first
            assignment.findViewById<RecyclerView>(R.id.optionsRecycler).getChildAt(option).performClick()
            assignment.findViewById<View>(R.id.submitButton).performClick()
            // Next is enabled once the answer has been stored.
            waitFor("the answer kept") { assignment.findViewById<View>(R.id.nextButton).isEnabled }
            assignment.findViewById<View>(R.id.nextButton).performClick()
        }
        // After the last question the assignment shows its stats in a dialog.
        waitFor("the stats") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvClose) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvClose).performClick()
        // Closing the stats dialog finishes the assignment with OK.
        assertEquals(Activity.RESULT_OK, shadowOf(assignment).resultCode)
        // the time on a question is sent in seconds
        assertEquals("2", Files.readAllLines(TestServer.log).drop(logged)
            .firstNotNullOf { Regex("get_assignment_question .*time_sec=([^,}]*)").find(it)?.groupValues?.get(1) })

        // The assignment's result goes back under its original request.
        shadowOf(recommendations).receiveResult(started, Activity.RESULT_OK, shadowOf(assignment).resultIntent)
        waitFor("the assignment's result") { recommendations.findViewById<View>(R.id.page_completed_next)?.isShown == true }
        // Each question is worth 3, so three questions make 9.
        assertEquals("5 / 9", recommendations.findViewById<TextView>(R.id.page_completed_score).text.toString()) // +3 +3 -1
        // Finish: the recommendations again, the graduation test open
        recommendations.findViewById<View>(R.id.page_completed_next).performClick()
        // The graduation test is unlocked once the assignment is done.
        waitFor("the graduation test open") { recommendations.findViewById<View>(R.id.graduationLockIcon)?.visibility == View.GONE }
        assertTrue(recommendations.findViewById<View>(R.id.graduationCard).isShown)
    }

    @Test
    fun anAssignmentCompletedMeanwhileOpensOnItsStats() {
        val recommendations = resumed(modulesDone = 3)
        val assignments = { recommendations.findViewById<RecyclerView>(R.id.assignmentsRecyclerView) }
        waitFor("the assignment") { assignments()?.childCount == 1 }
        // answered all right elsewhere (another device) while the list still shows it open
        val journey = com.welvodor.utils.PrefsHelper.getInstance().getString(app, "journey_id")
        // The same updates as resumed's assignment, sent after the list has loaded.
        for (question in listOf("", "10201", "10202", "10203"))
            post("Learning_api_v2/get_assignment_question", mapOf("assignment_session_id" to "A$journey", "action" to "update",
                "post_id" to question, "status" to "CORRECT"))
        assignments().getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        val assignment = Robolectric.buildActivity(CourseAssignmentActivity::class.java,
            shadowOf(recommendations).nextStartedActivityForResult.intent).setup().get()
        // With every question already answered, the assignment goes straight to its stats.
        waitFor("the stats") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvClose) != null }
        // no question shown: the stats of the three answered right
        assertEquals("100.0%", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCorrectPercentage).text.toString())
        // The question layout was never inflated, so the options list is absent.
        assertTrue(assignment.findViewById<RecyclerView>(R.id.optionsRecycler) == null)
    }

    @Test
    fun theGraduationTestEndsTheCourseOnTheLeaderboardWithTheChaptersStats() {
        val recommendations = resumed(modulesDone = 3, assignmentDone = true)
        // Done modules and a done assignment unlock the graduation test.
        waitFor("the graduation test open") { recommendations.findViewById<View>(R.id.graduationLockIcon)?.visibility == View.GONE }
        // The assignment list is asked for twice (with the modules, and once the assignment's start is
        // answered): its answers still on their way come in before the tap, or they replace the start screen.
        TestServer.waitForEveryAnswer()
        recommendations.findViewById<View>(R.id.graduationCard).performClick()
        // The start screen asks for the modules again, and their answer replaces it with the
        // recommendations (as RecommendationsActivity does): Start is tapped before it comes back.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Start has to be tapped before the modules' answer replaces the start screen.
        recommendations.findViewById<View>(R.id.btnStartPractice).performClick()
        val started = shadowOf(recommendations).nextStartedActivityForResult.intent
        // The start carries the graduation type, not the diagnostic one.
        assertEquals(TestActivity.GRADUATION_TEST_TYPE, started.getStringExtra("type"))
        // That answer comes back while the test is taken.
        waitFor("the recommendations again") { !recommendations.findViewById<View>(R.id.btnStartPractice).isShown }
        // The graduation test is built from the recorded start, after the recommendations have
        // come back.
        val test = Robolectric.buildActivity(TestActivity::class.java, started).setup().get()
        val pager = { test.findViewById<ViewPager>(R.id.viewPager) }
        waitFor("the questions") { pager()?.adapter?.count == 3 && pager().childCount > 0 }
        pager().getChildAt(0).findViewById<RecyclerView>(R.id.options).getChildAt(1).performClick() // B, right
        pager().getChildAt(0).findViewById<View>(R.id.next).performClick()
        test.findViewById<View>(R.id.tvSubmit).performClick()
        // The submit is confirmed in its dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        waitFor("the marks") { test.isFinishing }

        shadowOf(recommendations).receiveResult(started, Activity.RESULT_OK, shadowOf(test).resultIntent)
        // The graduation result shows once the marks are received.
        waitFor("the graduation result") { recommendations.findViewById<View>(R.id.btnContinue)?.isShown == true }
        // the effortless level's 2 coins for the right answer
        assertEquals("4" to "+2 coins", recommendations.findViewById<TextView>(R.id.marksText).text.toString() to
            recommendations.findViewById<TextView>(R.id.rewardText).text.toString())
        recommendations.findViewById<View>(R.id.btnPerformanceReport).performClick()
        // The report is built from the start that the report button made.
        val report = Robolectric.buildActivity(PerformanceActivity::class.java, shadowOf(recommendations).nextStartedActivity).setup().get()
        waitFor("the graduation report") { report.findViewById<TextView>(R.id.reportCorrect).text.isNotEmpty() }
        assertEquals("4 / 12 marks", report.findViewById<TextView>(R.id.reportMarks).text.toString()) // not the diagnostic's 3
        // Continue moves from the result to the leaderboard.
        recommendations.findViewById<View>(R.id.btnContinue).performClick()
        val leaders = { recommendations.findViewById<RecyclerView>(R.id.rvLeaderBoard) }
        // the top three (fewer while fewer have signed up), then the user
        waitFor("the leaderboard") { leaders()?.run { childCount > 1 && getChildAt(childCount - 1).findViewById<TextView>(R.id.name).text == "You" } == true }
        // modules 3 x 2, the assignment 5 and the graduation 2 coins: the user's, and the first has at least as many
        assertEquals("13", leaders().getChildAt(leaders().childCount - 1).findViewById<TextView>(R.id.coin_value).text.toString())
        // The top row has at least the user's 13 coins.
        assertTrue(leaders().getChildAt(0).findViewById<TextView>(R.id.coin_value).text.toString().toInt() >= 13)
        // job 12: the chapter's stats, from the leaderboard
        recommendations.findViewById<View>(R.id.btnViewStats).performClick()
        // The stats screen is built from the start that the stats button made.
        val stats = Robolectric.buildActivity(StatsActivity::class.java, shadowOf(recommendations).nextStartedActivity).setup().get()
        val curve = { stats.findViewById<LineChart>(R.id.performance_curve).data }
        // The chart has no data until the marks have loaded.
        waitFor("the marks per module") { curve() != null }
        // the diagnostic test 3 of 12, each module and the graduation test 4 of 12
        assertEquals(listOf(25f, 33f, 33f, 33f, 33f), (0 until 5).map { curve().getDataSetByIndex(0).getEntryForIndex(it).y })

        // Next finishes the recommendations, which ends the course.
        recommendations.findViewById<View>(R.id.btnNext).performClick()
        waitFor("the course completed") { recommendations.isFinishing }
    }
}

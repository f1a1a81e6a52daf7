package com.welvodor.journey

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.karumi.dexter.DexterActivity
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.home.HomeActivity
import com.welvodor.jourenytestsolution.JourneyTestSolutionActivity
import com.welvodor.performance.PerformanceActivity
import com.welvodor.recommendations.RecommendationsActivity
import com.welvodor.test.TestActivity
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

/** Jobs 7-9: a chapter course, its diagnostic test and its recommendations. */
@RunWith(RobolectricTestRunner::class)
class CourseTest {
    private val app = RuntimeEnvironment.getApplication()

    private lateinit var user: JSONObject

    @Before
    fun signIn() {
        user = TestServer.signedIn("Ishaan")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES)
    }

    /** The course that Home's Courses mode starts (or resumes: [action]) for Physics' second chapter (Motion in a Straight Line). */
    private fun course(action: String = "Start"): JourneyActivity {
        val home = TestServer.openHome()
        waitFor("the Physics chapters") { (home.findViewById<RecyclerView>(R.id.rvTopics)?.childCount ?: 0) > 1 }
        home.findViewById<View>(R.id.mode_courses).performClick()
        val list = { home.findViewById<RecyclerView>(R.id.recycler_view) }
        waitFor("the Physics courses") { list()?.isShown == true && list().childCount > 1 }
        list().getChildAt(1).findViewById<View>(R.id.card).performClick()
        val start = { list().getChildAt(1).findViewById<TextView>(R.id.foundation_start_again) }
        waitFor("the chapter's course") { start().text.startsWith(action, true) }
        start().performClick()
        return Robolectric.buildActivity(JourneyActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    // ---------- job 7: start a course ----------

    @Test
    fun aNewCourseStartsAtTheLevelChosenAndAsksForItsDiagnosticTest() {
        val journey = course()
        waitFor("the levels' coins") { journey.findViewById<TextView>(R.id.challengingCoinsText)?.text?.isNotEmpty() == true }
        // three modules and one assignment: (3 x 3 + 10 + 15) x 4
        assertEquals("Get Up to 136 Reward Coins", journey.findViewById<TextView>(R.id.challengingCoinsText).text.toString())
        journey.findViewById<View>(R.id.challengingCard).performClick()
        journey.findViewById<View>(R.id.nextButton).performClick()
        waitFor("the diagnostic test's start") { journey.findViewById<TextView>(R.id.txtTestTitle)?.isShown == true }
        assertEquals(TestActivity.DIAGNOSTIC_TEST_TYPE, journey.findViewById<TextView>(R.id.txtTestTitle).text.toString())

        journey.findViewById<View>(R.id.btnStartPractice).performClick()
        val test = shadowOf(journey).nextStartedActivityForResult.intent
        assertEquals(TestActivity::class.java.name to TestActivity.DIAGNOSTIC_TEST_TYPE, test.component!!.className to test.getStringExtra("type"))
    }

    // ---------- job 8: the diagnostic test ----------

    /** The course started at the effortless level, its diagnostic test open. */
    private fun diagnosticTest(): Pair<JourneyActivity, TestActivity> {
        val journey = course()
        waitFor("the levels") { journey.findViewById<View>(R.id.effortlessCard)?.isShown == true }
        journey.findViewById<View>(R.id.nextButton).performClick()
        waitFor("the diagnostic test's start") { journey.findViewById<View>(R.id.btnStartPractice)?.isShown == true }
        journey.findViewById<View>(R.id.btnStartPractice).performClick()
        val test = Robolectric.buildActivity(TestActivity::class.java, shadowOf(journey).nextStartedActivityForResult.intent).setup().get()
        waitFor("the questions") { test.findViewById<ViewPager>(R.id.viewPager)?.adapter?.count == 3 && test.findViewById<ViewPager>(R.id.viewPager).childCount > 0 }
        return journey to test
    }

    @Test
    fun theDiagnosticTestIsMarkedByTheServerAndTheCourseGoesOnInItsRecommendations() {
        val (journey, test) = diagnosticTest()
        val page = test.findViewById<ViewPager>(R.id.viewPager).getChildAt(0)
        page.findViewById<RecyclerView>(R.id.options).getChildAt(1).performClick() // B, right; the other two skipped
        page.findViewById<View>(R.id.next).performClick()
        test.findViewById<View>(R.id.tvSubmit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        waitFor("the marks") { test.isFinishing }
        assertEquals(Activity.RESULT_OK to "4", shadowOf(test).resultCode to shadowOf(test).resultIntent.getStringExtra("marks"))

        shadowOf(journey).receiveResult(test.intent, Activity.RESULT_OK, shadowOf(test).resultIntent)
        val recommendations = Robolectric.buildActivity(RecommendationsActivity::class.java, shadowOf(journey).nextStartedActivity).setup().get()
        waitFor("the course's modules") { recommendations.findViewById<TextView>(R.id.txtModulesCount)?.text?.toString() == "3 Modules" }
    }

    /** A course started at the effortless level with its diagnostic test taken (one right, one wrong, one skipped), resumed from Home. */
    private fun resumed(): RecommendationsActivity {
        val journey = TestServer.post("Learning_api/start_journey", mapOf("user_id" to user.getString("user_id"), "topic_id" to "102",
            "journey_type" to "BEGINNER", "practice_level" to "LOW"), user.getString("Authorization")).getString("journey_id")
        val answers = org.json.JSONArray().put(JSONObject().put("id", "10201").put("user_answer", "B")) // right
            .put(JSONObject().put("id", "10202").put("user_answer", "A")) // wrong; the third skipped
        TestServer.post("Learning_api_v3/submit_journey_test", mapOf("user_id" to user.getString("user_id"), "journey_id" to journey,
            "questions" to answers.toString(), "total_time" to "00:02:10"), user.getString("Authorization"))

        val course = course("Resume")
        val recommendations = Robolectric.buildActivity(RecommendationsActivity::class.java, shadowOf(course).nextStartedActivity).setup().get()
        waitFor("the course's modules") { recommendations.findViewById<TextView>(R.id.txtModulesCount)?.text?.toString() == "3 Modules" }
        return recommendations
    }

    @Test
    fun aStartedCourseResumesInItsRecommendationsWithTheDiagnosticReportAndSolutions() {
        val recommendations = resumed()
        recommendations.findViewById<View>(R.id.firstActionLayout).performClick()
        val report = Robolectric.buildActivity(PerformanceActivity::class.java, shadowOf(recommendations).nextStartedActivity).setup().get()
        waitFor("the report") { report.findViewById<TextView>(R.id.reportCorrect).text.isNotEmpty() }
        assertEquals(listOf("3 / 12 marks", "1", "1", "1"), listOf(R.id.reportMarks, R.id.reportCorrect, R.id.reportWrong, R.id.reportSkipped)
            .map { report.findViewById<TextView>(it).text.toString() })

        recommendations.findViewById<View>(R.id.secondActionLayout).performClick()
        val solutions = Robolectric.buildActivity(JourneyTestSolutionActivity::class.java, shadowOf(recommendations).nextStartedActivity).setup().get()
        waitFor("the first of the three solutions") { solutions.findViewById<TextView>(R.id.tvQuestionNumber)?.text?.toString() == "Question 1/3" }
    }

    // ---------- job 9: the recommendations ----------

    @Test
    fun withoutAPlanTheConceptsOfferThePlansAndOpenOnceTheAdFailsToLoad() {
        val recommendations = resumed()
        recommendations.findViewById<View>(R.id.conceptCard).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        val plans = shadowOf(recommendations).nextStartedActivity
        assertEquals(HomeActivity::class.java.name to "1", plans.component!!.className to plans.getStringExtra("show_plans"))

        recommendations.findViewById<View>(R.id.conceptCard).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        val concepts = { recommendations.findViewById<RecyclerView>(R.id.conceptsRecycler) }
        waitFor("the course's concepts") { concepts()?.childCount == 3 }
        concepts().getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        val concept = shadowOf(recommendations).nextStartedActivityForResult.intent
        assertEquals(JourneyActivity::class.java.name to "10201",
            concept.component!!.className to JSONObject(concept.getStringExtra("module")!!).getString("mileStoneId"))
    }

    @Test
    fun aModuleIsStudiedThroughItsWorkedExampleAndPracticeAndItsResultKept() {
        val recommendations = resumed()
        recommendations.findViewById<View>(R.id.conceptCard).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        val concepts = { recommendations.findViewById<RecyclerView>(R.id.conceptsRecycler) }
        waitFor("the course's concepts") { concepts()?.childCount == 3 }
        concepts().getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick()
        val module = Robolectric.buildActivity(JourneyActivity::class.java, shadowOf(recommendations).nextStartedActivityForResult.intent).setup().get()

        waitFor("the worked example") { module.findViewById<View>(R.id.submit_btn)?.isShown == true }
        module.findViewById<View>(R.id.submit_btn).performClick()
        for (answer in listOf(1, 0, -1)) { // B right, A wrong, the third skipped
            waitFor("a practice question") { module.findViewById<RecyclerView>(R.id.optionsRecycler)?.childCount == 4 }
            if (answer < 0) module.findViewById<View>(R.id.skipButton).performClick()
            else {
                module.findViewById<RecyclerView>(R.id.optionsRecycler).getChildAt(answer).performClick()
                module.findViewById<View>(R.id.submitButton).performClick()
                waitFor("the answer checked") { module.findViewById<View>(R.id.nextButton).isEnabled }
                module.findViewById<View>(R.id.nextButton).performClick()
            }
        }
        waitFor("the module's result") { module.findViewById<View>(R.id.page_completed_next)?.isShown == true }
        // +4 -1 of 12, and the effortless level's 2 coins for the right answer
        assertEquals("3 / 12" to "2", module.findViewById<TextView>(R.id.page_completed_score).text.toString() to
            module.findViewById<TextView>(R.id.page_completed_retry_count).text.toString())
        module.findViewById<View>(R.id.page_completed_next).performClick()
        assertEquals(Activity.RESULT_OK to "10201", shadowOf(module).resultCode to shadowOf(module).resultIntent.getStringExtra("module_finished"))
    }
}

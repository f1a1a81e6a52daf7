/*
 * Drives the practice tab end to end under Robolectric: speed tests, full-length exams and live
 * tests are opened, answered and submitted, then their reports, report cards and solutions are
 * checked against what the test server returns. Each screen is reached by tapping a view and then
 * building the activity whose intent the previous screen queued, through next, which also runs any
 * Dexter permission screen queued along the way. Exams are driven page by page through page,
 * answerAndFinish and waitForSection, and every check waits on a condition because the screens
 * fill in from the server after they open. Each test signs in the same user first, and that user's
 * id and token are reused for direct server calls.
 */
package com.welvodor.practice

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.karumi.dexter.DexterActivity
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.fulllengthtest.FullLengthTestActivity
import com.welvodor.fulllengthtestlist.FullLengthTestListActivity
import com.welvodor.fulllengthtestperformance.FullLengthTestCompletionActivity
import com.welvodor.fulllengthtestperformance.FullLengthTestPerformanceActivity
import com.welvodor.fulllengthtestsolution.FullLengthTestSolutionActivity
import com.welvodor.home.HomeActivity
import com.welvodor.livetestlist.LiveTestListActivity
import com.welvodor.reportcard.ReportCardActivity
import com.welvodor.speedtest.SpeedTestActivity
import com.welvodor.speedtestlist.SpeedTestListActivity
import com.welvodor.speedtestperformance.SpeedTestPerformanceActivity
import com.welvodor.speedtestsolution.SpeedTestSolutionActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.math.abs
import testlist.TestListFragment

/** Jobs 18 to 22: the practice tab's speed tests, full-length and live tests, their reports and solutions. */
@RunWith(RobolectricTestRunner::class)
class PracticeTestsTest {
    /**
     * The application's shadow is where permissions are granted, and it also records activities
     * started from the application context.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Holds the signed-in user's JSON, whose user_id and Authorization fields are later sent with
     * direct server requests.
     */
    private lateinit var user: org.json.JSONObject

    @Before
    fun signIn() {
        // Runs before every test, so each test starts as the same signed-in user.
        user = TestServer.signedIn("Ishaan")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** The next screen [from] starts, of type [type]; Home's permission request (Dexter) on the way is answered. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Set from inside the waitFor condition once the wanted intent is found, because the
        // lambda can't return it directly.
        var intent: Intent? = null
        waitFor("${type.simpleName} to start") {
            // The sequence keeps reading the next started intent until the queue is empty, and
            // because it is lazy, onEach only runs on intents read up to the first match. Intents
            // before the match that are neither Dexter nor the target are dropped, and intents
            // after the match stay queued. If nothing matches, the queue is emptied and the next
            // check looks only at intents started since then.
            generateSequence { shadowOf(from).nextStartedActivity }.onEach {
                // A queued Dexter screen is built and set up at once, so the permission request it
                // carries gets answered and the flow that queued it can go on.
                if (it.component?.className == DexterActivity::class.java.name) Robolectric.buildActivity(DexterActivity::class.java, it).setup()
            }.firstOrNull { it.component?.className == type.name }?.also { intent = it } != null
        }
        // setup takes the activity through create, start and resume with the intent the previous
        // screen sent, so its extras reach it exactly as in the app.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Opens Home and switches to the practice tab. The speed tests' View all link being shown is
     * taken as the sign that the tab has loaded.
     */
    private fun practiceTab(): HomeActivity =
        TestServer.openHome().also { home ->
            home.findViewById<View>(R.id.tab_practice).performClick()
            // The safe call makes the check false while the tab's views are not yet inflated,
            // instead of throwing.
            waitFor("the practice tab") { home.findViewById<View>(R.id.speedTestViewAll)?.isShown == true }
        }

    /** The practice tab once its list [listId] shows its two tests. */
    private fun practiceTabWith(listId: Int): HomeActivity =
        practiceTab().also { home -> waitFor("the practice tab's tests") { home.findViewById<RecyclerView>(listId)?.childCount == 2 } }

    // ---------- jobs 18 and 19: a speed test, its report and solutions ----------

    /** The practice tab's speed test list, with its two tests shown. */
    private fun speedTestList(): SpeedTestListActivity {
        // Reaches the list the way a user does: practice tab, then View all.
        val home = practiceTab()
        home.findViewById<View>(R.id.speedTestViewAll).performClick()
        val list = next(home, SpeedTestListActivity::class.java)
        waitFor("the speed tests") { list.findViewById<RecyclerView>(R.id.speedTestRecycler)?.childCount == 2 }
        return list
    }

    /**
     * One free speed test is answered: the first answer is right, the second wrong, and the test
     * then ends. The test checks the marks, the counts of submitted and correct answers, then
     * steps through the solutions by Next and by the question palette.
     */
    @Test
    fun aSpeedTestFromTheListIsAnsweredAndItsReportAndSolutionsOpen() {
        val list = speedTestList()
        // A lambda, so every use looks the list up again instead of keeping a view that might be
        // replaced.
        val rows = { list.findViewById<RecyclerView>(R.id.speedTestRecycler) }
        rows().getChildAt(0).performClick() // Speed Test 1, free
        val test = next(list, SpeedTestActivity::class.java)
        // A total of 15 questions on the start page shows that the test's data has arrived before
        // Start is tapped.
        waitFor("the test's start page") { test.findViewById<TextView>(R.id.tvTotalQuestions).text.toString() == "15" }
        test.findViewById<View>(R.id.btnStartTest).performClick()
        val options = { test.findViewById<RecyclerView>(R.id.rvOptions) }
        // Each pair is the question's zero-padded number as the screen shows it, together with the
        // index of the option tapped. Index 0 is option A.
        for ((number, option) in listOf("01" to 0, "02" to 0)) { // A: right (newton), then A: wrong (velocity is B)
            waitFor("question $number") {
                // Both the header and four bound options are required, so the tap lands on the new
                // question's options and not on the previous page's.
                test.findViewById<TextView>(R.id.tvQuestionNumber).text.toString() == "Question $number / 15" && options().childCount == 4
            }
            options().getChildAt(option).performClick()
            test.findViewById<View>(R.id.btnNext).performClick()
        }
        test.findViewById<View>(R.id.btnEndTest).performClick()
        // The end dialog's confirm button has the id btnSubscribe, and tapping it submits the
        // answers.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        val report = next(test, SpeedTestPerformanceActivity::class.java)
        waitFor("the marks") { report.findViewById<TextView>(R.id.marks).text.toString() == "2/50" } // +3 - 1 of 10 x 3 + 5 x 4
        // Two questions were answered and only the first was right, which gives 2 submitted and 1
        // correct. A Pair lets one assertEquals check both.
        assertEquals("2" to "1", report.findViewById<TextView>(R.id.submittedQuestions).text.toString() to
            report.findViewById<TextView>(R.id.correctAnswers).text.toString())
        report.findViewById<View>(R.id.solutionLayout).performClick()
        val solution = next(report, SpeedTestSolutionActivity::class.java)
        // When the view is missing, the safe call gives null and toString turns it into "null", so
        // the wait goes on instead of crashing.
        val number = { solution.findViewById<TextView>(R.id.tvQuestionNumber)?.text.toString() }
        waitFor("the first solution") { number() == "Question 1/15" }
        solution.findViewById<View>(R.id.btnNext).performClick()
        waitFor("the second solution") { number() == "Question 2/15" }
        // Tapping the question number opens the palette dialog with one cell per question.
        solution.findViewById<View>(R.id.tvQuestionNumber).performClick()
        val palette = ShadowDialog.getLatestDialog()
        val cells = palette.findViewById<RecyclerView>(R.id.rvQuestions)
        waitFor("the palette") { cells.childCount == 15 }
        // Cell index 4 is question 5, so this checks that the palette can jump past questions in
        // one tap.
        cells.getChildAt(4).performClick()
        waitFor("the fifth solution") { number() == "Question 5/15" }
    }

    /**
     * Checks the branch hashtag and the attempted tab of the speed test list.
     */
    @Test
    fun aSpeedTestsBranchShowsItsTopicsAndTheAttemptedTestsOpen() {
        val list = speedTestList()
        val rows = { list.findViewById<RecyclerView>(R.id.speedTestRecycler) }
        // The hashtag inside the first row opens a dialog listing that branch's topics.
        rows().getChildAt(0).findViewById<View>(R.id.tvHashTag).performClick()
        val topics = { ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.branch_topic_list) }
        // Before the dialog's list is inflated, the elvis operator makes the count 0.
        waitFor("the branch's topics") { (topics()?.childCount ?: 0) > 0 }
        // The topics dialog is dismissed before the list's tab is tapped.
        ShadowDialog.getLatestDialog().dismiss()
        list.findViewById<View>(R.id.attemptedTestsTab).performClick()
        // The attempted page's fragment has no view until the pager creates it, so the safe-call
        // chain keeps the check false until then. Its empty text is what this user sees, since
        // this test attempted nothing.
        waitFor("the attempted page") { list.speedTestListFragmentAdapter.attemptedTestListFragment.view?.findViewById<View>(R.id.emptyText)?.isShown == true }
    }

    @Test
    fun aPremiumSpeedTestWithoutAPlanOffersThePlans() {
        val list = speedTestList()
        val rows = { list.findViewById<RecyclerView>(R.id.speedTestRecycler) }
        // A premium test is tapped without a plan, which brings up the dialog whose button leads
        // to the plans.
        rows().getChildAt(1).performClick() // Speed Test 2, premium
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        // The started intent is read directly rather than through next, because only its target
        // and extra are checked and Home is not built.
        val plans = shadowOf(list).nextStartedActivity
        // Both the target class and the presence of the show_plans extra are compared as a single
        // Pair.
        assertEquals(HomeActivity::class.java.name to true, plans.component!!.className to plans.hasExtra("show_plans"))
    }

    // ---------- jobs 20 and 22: a full-length exam, its report and solutions ----------

    /** The page of question [index], once the pager shows it. */
    private fun page(test: FullLengthTestActivity, index: Int): View {
        val pager = test.findViewById<ViewPager>(R.id.viewPager)
        // false jumps to the page with no smooth scroll, so the page settles in one layout pass.
        pager.setCurrentItem(index, false)
        // The pager also keeps neighbouring pages as children, so the current page is the child
        // whose left edge, less padding and scroll, lies within 2 pixels of zero. For example,
        // with no padding and scrollX equal to five page widths, only the child laid out at that
        // offset matches.
        val shown = { pager.children.firstOrNull { abs(it.left - pager.paddingLeft - pager.scrollX) < 2 } }
        // Four options bound on the found page show that its question has been drawn.
        waitFor("question ${index + 1}") { shown()?.findViewById<RecyclerView>(R.id.options)?.childCount == 4 }
        // The page is looked up again after the wait, because the child found earlier may have
        // been a different one.
        return shown()!!
    }

    /** Taps option [letter] of the first question, then Finish on the last one, which submits the section. */
    private fun answerAndFinish(test: FullLengthTestActivity, letter: Char) {
        // letter minus 'A' gives the option index, so 'B' taps the second option.
        page(test, 0).findViewById<RecyclerView>(R.id.options).getChildAt(letter - 'A').performClick()
        // Page 5 is the last of the six pages a section has, and its next button finishes that
        // section.
        page(test, 5).findViewById<View>(R.id.next).performClick()
    }

    /**
     * The pager and adapter are reused from section to section, so six pages alone would also
     * match the previous section. Only the subject name of the first question shows that the new
     * section has loaded.
     */
    private fun waitForSection(test: FullLengthTestActivity, subject: String) = waitFor("the $subject questions") {
        test.findViewById<ViewPager>(R.id.viewPager).adapter?.count == 6 &&
            test.findViewById<ViewPager>(R.id.viewPager).childCount > 0 && test.testPagerAdapter.questions?.firstOrNull()?.subjectName == subject
    }

    /** The exam screen that row [index] of the practice tab's list [listId] opens, its storage permission granted. */
    private fun examFrom(listId: Int, index: Int, control: (View) -> View = { it }): FullLengthTestActivity {
        // The image-read permission is granted before the row is tapped, so the exam screen's
        // request for it can be answered.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val home = practiceTabWith(listId)
        // control maps the row to the view that is actually tapped, the row itself by default.
        // Callers pass the row's start_test button.
        control(home.findViewById<RecyclerView>(listId).getChildAt(index)).performClick()
        val test = next(home, FullLengthTestActivity::class.java)
        // The first intent the exam screen starts is built as a Dexter screen, so the permission
        // request it sends on opening gets answered before the test goes on.
        Robolectric.buildActivity(DexterActivity::class.java, shadowOf(test).nextStartedActivity).setup()
        return test
    }

    /** [test] past its start page, on its first section (Maths). */
    private fun started(test: FullLengthTestActivity): FullLengthTestActivity {
        // The start page is shown once the exam's data has loaded, and only then is Start tapped.
        waitFor("the test's start page") { test.findViewById<View>(R.id.btnStartTest).isShown }
        test.findViewById<View>(R.id.btnStartTest).performClick()
        // The first section is expected to be Maths, and the callers' answers depend on that
        // order.
        waitForSection(test, "MATHS")
        return test
    }

    /**
     * A full-length exam is taken across all three sections, with one right answer in Maths, one
     * wrong in Chemistry and none in Physics. The test then checks completion, the report, the
     * report card and the solutions, and finally the finished exam's row on the practice tab.
     */
    @Test
    fun aFullLengthExamIsTakenSectionBySectionAndItsReportRanksIt() {
        val test = started(examFrom(R.id.fullLengthTestRecyclerView, 0) { it.findViewById(R.id.start_test) })
        answerAndFinish(test, 'B') // Sets: right
        waitForSection(test, "CHEMISTRY")
        answerAndFinish(test, 'D') // Some Basic Concepts of Chemistry: wrong
        waitForSection(test, "PHYSICS")
        // Physics is left unanswered, and tapping Finish on its last page opens the submit dialog,
        // not another section.
        page(test, 5).findViewById<View>(R.id.next).performClick() // Finish: the last section asks to submit
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        val completion = next(test, FullLengthTestCompletionActivity::class.java)
        // Total marks of 3 are Maths 4 plus Chemistry -1 plus Physics 0, matching the section
        // marks checked below.
        waitFor("the marks and rank") { completion.findViewById<TextView>(R.id.tvCompletedLiveMarks).text.toString() == "3" }
        assertEquals("1", completion.findViewById<TextView>(R.id.tvLiveRank).text.toString())

        completion.findViewById<View>(R.id.llViewPerformanceReport).performClick()
        val report = next(completion, FullLengthTestPerformanceActivity::class.java)
        waitFor("the report") { report.findViewById<TextView>(R.id.rankText).text.toString() == "1" }
        assertEquals("4/24" to "-1/24", report.findViewById<TextView>(R.id.mathsMarksText).text.toString() to
            report.findViewById<TextView>(R.id.chemistryMarksText).text.toString())
        // The report card is opened from the report and its percentile read. The report screen
        // stays behind it and is still tapped for solutions afterwards.
        report.findViewById<View>(R.id.shareReportCard).performClick()
        val card = next(report, ReportCardActivity::class.java)
        assertEquals("100.00" to "One Hundred", card.findViewById<TextView>(R.id.totalPercentileText).text.toString() to
            card.findViewById<TextView>(R.id.totalPercentileWordsText).text.toString())
        report.findViewById<View>(R.id.viewSolutionButton).performClick()
        val solution = next(report, FullLengthTestSolutionActivity::class.java)
        // The solution screen shows its content in fragments, and any visible one means the first
        // solution is shown.
        waitFor("the first Maths solution") { solution.supportFragmentManager.fragments.any { it.isVisible } }

        // The practice tab's row of the finished test offers its report and a restart
        val again = practiceTab()
        // Because the practice tab is reopened, the row is looked up again through a lambda each
        // time it is used.
        val row = { again.findViewById<RecyclerView>(R.id.fullLengthTestRecyclerView).getChildAt(0) }
        waitFor("the finished test's row") { row()?.findViewById<View>(R.id.report)?.isShown == true }
        // Each tap is followed by next, which takes the intents in the order they were started:
        // first the report, then the restarted exam.
        row().findViewById<View>(R.id.report).performClick()
        next(again, FullLengthTestPerformanceActivity::class.java)
        row().findViewById<View>(R.id.restart).performClick()
        next(again, FullLengthTestActivity::class.java)
    }

    /**
     * Checks the full-length list's filters and that a row opens the exam with its id.
     */
    @Test
    fun theFullLengthListShowsItsTestsByPatternAndARowStartsTheExam() {
        val home = practiceTabWith(R.id.fullLengthTestRecyclerView)
        home.findViewById<View>(R.id.fullLengthTestViewAll).performClick()
        val list = next(home, FullLengthTestListActivity::class.java)
        val rows = { list.findViewById<RecyclerView>(R.id.rvTests) }
        // The list opens filtered to JEE Mains with two tests, and the JEE Advanced filter narrows
        // it to one.
        waitFor("the JEE Mains tests") { rows().childCount == 2 }
        list.findViewById<View>(R.id.llJeeAdvanced).performClick()
        waitFor("the JEE Advanced test") { rows().childCount == 1 }
        rows().getChildAt(0).findViewById<View>(R.id.ivNext).performClick()
        // The exam screen is built from the intent the row sent, so its test_id extra is the id
        // that the row passed on.
        assertEquals("803", next(list, FullLengthTestActivity::class.java).intent.getStringExtra("test_id"))
    }

    // ---------- job 21: an All-India live test ----------

    @Test
    fun theLiveListShowsUpcomingAndPastTests() {
        val home = practiceTabWith(R.id.liveTestRecyclerView)
        home.findViewById<View>(R.id.liveTestViewAll).performClick()
        val list = next(home, LiveTestListActivity::class.java)
        // A page fragment has no view until the pager creates it, so this returns null and the
        // count check stays false until then.
        val rows = { page: TestListFragment -> page.view?.findViewById<RecyclerView>(R.id.testRecycler) }
        waitFor("the upcoming tests") { rows(list.testListAdapter.upcomingTestListFragment)?.childCount == 2 } // in progress, next week
        // The past page is only checked after its tab is tapped, so that its fragment has a view.
        list.findViewById<View>(R.id.pastTab).performClick()
        waitFor("the past test") { rows(list.testListAdapter.pastTestListFragment)?.childCount == 1 } // last week
    }

    @Test
    fun aLiveTestInProgressIsTakenAndSubmitted() {
        // The live test in progress is taken through the same exam screen as a full-length test.
        val test = started(examFrom(R.id.liveTestRecyclerView, 0) { it.findViewById(R.id.start_test) }) // All India Test 2, in progress
        answerAndFinish(test, 'A') // Sets, question 2: right
        waitForSection(test, "CHEMISTRY")
        // Chemistry and then Physics are finished unanswered, one Finish on each last page, and
        // the second opens the submit dialog.
        page(test, 5).findViewById<View>(R.id.next).performClick()
        waitForSection(test, "PHYSICS")
        page(test, 5).findViewById<View>(R.id.next).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        // After a live test is submitted, its screen simply closes, with no completion screen to
        // build. For that reason the result is read from the server below.
        waitFor("the test to close") { test.isFinishing }
        // Asks the server for this user's report on the live test just taken, using the user's id
        // and token.
        val report = TestServer.post("Learning_api/live_test_performance_report_new_flow", mapOf("user_id" to user.getString("user_id"),
            "test_id" to "902"), user.getString("Authorization")).getJSONObject("live_test_data")
        // Only the single right answer counts, giving 4 marks, and the user ranks first.
        assertEquals("4" to "1", report.getString("marks_gained") to report.getString("rank"))

        // The practice tab's row of the finished test opens its solutions
        val again = practiceTab()
        val row = { again.findViewById<RecyclerView>(R.id.liveTestRecyclerView).getChildAt(0) }
        // In the finished test's row, the restart control is what the test taps to reach the
        // solutions.
        waitFor("the finished test's row") { row()?.findViewById<View>(R.id.restart)?.isShown == true }
        row().findViewById<View>(R.id.restart).performClick()
        // For a finished live test, this control opens solutions for the same test_id, not a new
        // attempt.
        assertEquals("902", next(again, FullLengthTestSolutionActivity::class.java).intent.getStringExtra("test_id"))
    }

    /**
     * The start_test button is only shown on the row whose live test is in progress, not on the
     * upcoming one.
     */
    @Test
    fun aLiveTestNotYetStartedCannotBeTaken() {
        val rows = practiceTabWith(R.id.liveTestRecyclerView).findViewById<RecyclerView>(R.id.liveTestRecyclerView)
        assertEquals(true, rows.getChildAt(0).findViewById<View>(R.id.start_test).isShown) // All India Test 2, in progress
        assertEquals(false, rows.getChildAt(1).findViewById<View>(R.id.start_test).isShown) // All India Test 3, next week
    }
}

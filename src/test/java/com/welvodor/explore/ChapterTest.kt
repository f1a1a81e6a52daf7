/*
 * These Robolectric tests cover a chapter screen reached from Home's first chapter: tab 1 holds
 * the question bank and the chapter mock test, and tab 2 the study files. signIn stores a sign-up
 * time of now, and one mock-test test moves it two days back to get the plans offer instead of the
 * test. The helpers chain the screens: chapter opens the chapter on a tab, practice and
 * mockTestRow find views in the practice fragment, answer drives one question-bank question,
 * startedMockTest builds the test from the intent the row started, and tappedFile taps a named
 * study file. Results go back into the chapter through receiveResult, and server state is prepared
 * through TestServer.post.
 */
package com.welvodor.explore

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.api2.RestApi
import app.explore.ExplorePracticeFragment
import app.explore.ExploreTestFragment
import com.github.barteksc.pdfviewer.PDFView
import com.welvodor.explorechapter.NewPdfActivity
import com.github.mikephil.charting.charts.PieChart
import com.welvodor.questionbank.QuestionBankActivity
import com.welvodor.questionbank.QuestionBankAnalysisActivity
import com.welvodor.questionbank.QuestionBankAnalyticsActivity
import practice.PracticeFragment
import com.google.android.material.tabs.TabLayout
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.next
import com.welvodor.TestServer.waitFor
import com.welvodor.explorechapter.ExploreChapterActivity
import com.welvodor.home.HomeActivity
import com.welvodor.jourenytestsolution.JourneyTestSolutionActivity
import com.welvodor.journey.JourneyActivity
import com.welvodor.performance.PerformanceActivity
import com.welvodor.test.TestActivity
import com.welvodor.utils.PrefsHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Jobs 15-17: a chapter's question bank, its mock test and its study PDFs, from the chapter screen. */
@RunWith(RobolectricTestRunner::class)
class ChapterTest {
    /**
     * The application context, used for permissions and for PrefsHelper values that the activities
     * share.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in signIn, and read for the id and token of direct server posts.
     */
    private lateinit var user: JSONObject

    /** A user who signed up just now, with the sign-up date as the sign-in screen stores it. */
    @Before
    fun signIn() {
        user = TestServer.signedIn("Kavya")
        // Stored with the pattern yyyy-MM-dd HH:mm:ss in local time; a sign-up this recent is less
        // than a day old, so a mock test starts without a plan.
        PrefsHelper.getInstance().putString(app, "sign_up_date",
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
        // Both permissions are granted before any screen asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES)
    }

    /** The first Physics chapter (Units and Measurements) opened from Home on its tab [tab]. */
    private fun chapter(tab: Int): ExploreChapterActivity {
        val home = TestServer.openHome()
        val chapters = { home.findViewById<RecyclerView>(R.id.rvTopics) }
        // A missing list counts as zero rows until Home has drawn its chapters.
        waitFor("the chapters") { (chapters()?.childCount ?: 0) > 0 }
        chapters().getChildAt(0).performClick()
        waitFor("the chapter screen") { shadowOf(home).peekNextStartedActivity() != null }
        val chapter = next(home, ExploreChapterActivity::class.java)
        // Tab 1 is the practice tab and tab 2 the study files; getTabAt returns null past the last
        // tab, and the !! then throws.
        chapter.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        return chapter
    }

    /**
     * requireView throws IllegalStateException before the fragment's view exists, so callers first
     * wait for that view.
     */
    private fun practice(chapter: ExploreChapterActivity) =
        chapter.supportFragmentManager.fragments.filterIsInstance<ExplorePracticeFragment>().first().requireView()

    /** The chapter's mock test row on its practice tab, once its action reads [action]. */
    private fun mockTestRow(chapter: ExploreChapterActivity, action: String): View {
        // Row 0 is looked up again on each check, because a refresh rebinds it and its action text
        // changes.
        val row = { practice(chapter).findViewById<RecyclerView>(R.id.rvMockTest)?.getChildAt(0) }
        waitFor("the mock test, $action") { row()?.findViewById<TextView>(R.id.testAction)?.text?.toString() == action }
        // The wait has just seen this row's action text, so the row is present.
        return row()!!
    }

    /** Pulls [swipe] down, as a user refreshes the list. */
    private fun refresh(swipe: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    // ---------- job 15: the chapter's question bank ----------

    /** Answers the bank's question on screen with option [option] (0 = A), or skips it without one; waits for [progress]. */
    private fun answer(bank: QuestionBankActivity, option: Int?, progress: String) {
        // The page is found again on every call, because each question brings its own fragment
        // view.
        val page = { bank.supportFragmentManager.fragments.filterIsInstance<PracticeFragment>().first().requireView() }
        waitFor("the question") { bank.supportFragmentManager.fragments.filterIsInstance<PracticeFragment>().firstOrNull()?.view?.isShown == true }
        // A skip moves to the next question by itself, so that path never presses Next.
        if (option == null) page().findViewById<View>(R.id.skipButton).performClick()
        else {
            page().findViewById<RecyclerView>(R.id.optionsRecycler).getChildAt(option).performClick()
            page().findViewById<View>(R.id.submitButton).performClick()
        }
        // The progress counts skipped questions too, which is why a skip raises it as well.
        waitFor("the progress $progress") { bank.findViewById<TextView>(R.id.progressText).text.toString() == progress }
        if (option != null) {
            // Next is enabled only after the submitted answer has been checked.
            waitFor("the next button") { page().findViewById<View>(R.id.nextButton).isEnabled }
            page().findViewById<View>(R.id.nextButton).performClick()
        }
        // Running the main looper's queued work lets the next question's fragment settle before
        // the following call looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Each row's name text, in list order, as shown in a strong or poor list.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvChapterName).text.toString() }

    @Test
    fun questionBankAnswersMoveItsProgressAndItsAnalysisAndReportShowThem() {
        val chapter = chapter(1)
        // The question bank entry becomes enabled once its progress has loaded, and a tap before
        // that does nothing.
        waitFor("the question bank's progress") { chapter.findViewById<View>(R.id.llQuestionBank).isEnabled }
        chapter.findViewById<View>(R.id.llQuestionBank).performClick()
        val bank = next(chapter, QuestionBankActivity::class.java)
        waitFor("the bank") { bank.findViewById<TextView>(R.id.progressText).text.toString() == "0 / 3 answered" }
        answer(bank, 0, "1 / 3 answered") // A, right
        answer(bank, 0, "2 / 3 answered") // A, wrong (B)
        answer(bank, null, "3 / 3 answered") // skipped

        bank.findViewById<View>(R.id.analysisButton).performClick()
        val analysis = next(bank, QuestionBankAnalysisActivity::class.java)
        // The strong layout is shown once the module accuracies have been worked out.
        waitFor("the accuracy per module") { analysis.findViewById<View>(R.id.strongLayout).isShown }
        // The module answered right lands in the strong list, and the one answered wrong in the
        // poor list.
        assertEquals(listOf("Module 1: The SI unit of force is"), rows(analysis.findViewById(R.id.strongRecyclerView)))
        assertEquals(listOf("Module 2: The dimensional formula of velocity is"), rows(analysis.findViewById(R.id.poorRecyclerView)))
        // No module falls in the average band, so its layout stays gone.
        assertEquals(View.GONE, analysis.findViewById<View>(R.id.averageLayout).visibility)

        bank.findViewById<View>(R.id.analyticsButton).performClick()
        val report = next(bank, QuestionBankAnalyticsActivity::class.java)
        // Attempted counts all three questions, the skip included, split as one right, one wrong
        // and one skipped.
        assertEquals(listOf("3", "1", "1", "1"), listOf(R.id.attemptedCountText, R.id.correctCountText, R.id.wrongCountText, R.id.skipCountText)
            .map { report.findViewById<TextView>(it).text.toString() })
        // The accuracy pie has three entries.
        assertEquals(3, report.findViewById<PieChart>(R.id.accuracyPieChart).data.dataSet.entryCount)
    }

    @Test
    fun theQuestionBankStartedAgainForgetsItsAnswers() {
        // An answer is stored on the server first, so the bank opens with progress for the restart
        // to erase.
        TestServer.post("Learning_api/get_new_topic_practice_questions", mapOf("user_id" to user.getString("user_id"),
            "topic_id" to "101", "post_id" to "10101", "status" to "CORRECT"), user.getString("Authorization"))
        val chapter = chapter(1)
        // Waits until the practice fragment has a view, because practice calls requireView.
        waitFor("the practice tab") { chapter.supportFragmentManager.fragments.any { it is ExplorePracticeFragment && it.view != null } }
        practice(chapter).findViewById<View>(R.id.ivCurrentTopicReplay).performClick()
        // The replay icon asks for confirmation, and the erase button clears the stored answers
        // and opens the bank.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnErase).performClick()
        val bank = next(chapter, QuestionBankActivity::class.java)
        waitFor("the bank started again") { bank.findViewById<TextView>(R.id.progressText).text.toString() == "0 / 3 answered" }
        // The restarted bank begins again at its first question.
        assertEquals("Question 1 / 3", bank.supportFragmentManager.fragments.filterIsInstance<PracticeFragment>().first()
            .requireView().findViewById<TextView>(R.id.questionCount).text.toString())
    }

    // ---------- job 16: a chapter mock test ----------

    /** The chapter's mock test started from its row, its three questions shown: the intent that started it, and the test. */
    private fun startedMockTest(chapter: ExploreChapterActivity): Pair<Intent, TestActivity> {
        mockTestRow(chapter, "Start").findViewById<View>(R.id.testAction).performClick()
        // The request is taken together with its request code, which receiveResult needs when the
        // marks come back.
        val started = shadowOf(chapter).nextStartedActivityForResult.intent
        // Robolectric records the start without running it, so the test screen is built from the
        // intent and set up.
        val test = Robolectric.buildActivity(TestActivity::class.java, started).setup().get()
        test.findViewById<View>(R.id.btnStartTest).performClick()
        // The permission requests the test raises are answered, so the questions can load.
        TestServer.answerPermissionRequests(test)
        // Both three questions in the adapter and at least one page laid out are needed, since
        // callers read page 0 of the pager.
        waitFor("the questions") { test.findViewById<ViewPager>(R.id.viewPager)?.adapter?.count == 3 && test.findViewById<ViewPager>(R.id.viewPager).childCount > 0 }
        return started to test
    }

    @Test
    fun aMockTestIsMarkedByTheServerWithItsCoinsReportAndSolutions() {
        val chapter = chapter(1)
        // Before any attempt, the row shows the chapter's test title and a Start action.
        assertEquals("Units and Measurements - Chapter Test", mockTestRow(chapter, "Start").findViewById<TextView>(R.id.testTitle).text.toString())
        val (started, test) = startedMockTest(chapter)
        val page = test.findViewById<ViewPager>(R.id.viewPager).getChildAt(0)
        page.findViewById<RecyclerView>(R.id.options).getChildAt(0).performClick() // A, right; the other two skipped
        // Moving on leaves the other two questions unanswered.
        page.findViewById<View>(R.id.next).performClick()
        test.findViewById<View>(R.id.tvSubmit).performClick()
        // The submit asks for confirmation, and btnSubscribe is that dialog's confirm button here.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        // The test finishes only after the server has marked it.
        waitFor("the marks") { test.isFinishing }
        val result = shadowOf(test).resultIntent
        // One right answer gives 4 marks and the two skips 0; the server awards 2 coins.
        assertEquals(listOf("4", "2"), listOf(result.getStringExtra("marks"), result.getStringExtra("reward_value")))

        // The chapter gets the test's result under the original request and opens its result
        // screen.
        shadowOf(chapter).receiveResult(started, Activity.RESULT_OK, result)
        val done = next(chapter, JourneyActivity::class.java)
        waitFor("the marks and coins") { done.findViewById<TextView>(R.id.marksText)?.text?.toString() == "4" }
        done.findViewById<View>(R.id.btnViewSolutions).performClick()
        val solutions = next(done, JourneyTestSolutionActivity::class.java)
        waitFor("the first of the three solutions") { solutions.findViewById<TextView>(R.id.tvQuestionNumber)?.text?.toString() == "Question 1/3" }

        // A refresh reloads the rows, so the mock test's action turns into the view-report text.
        refresh(practice(chapter).findViewById(R.id.swipe))
        mockTestRow(chapter, app.getString(R.string.learn_view_report)).findViewById<View>(R.id.testAction).performClick()
        val report = next(chapter, PerformanceActivity::class.java)
        waitFor("the report") { report.findViewById<TextView>(R.id.reportCorrect).text.isNotEmpty() }
        // Three questions at 4 marks each make 12, and the one right answer gives 4.
        assertEquals(listOf("4 / 12 marks", "1", "0", "2"), listOf(R.id.reportMarks, R.id.reportCorrect, R.id.reportWrong, R.id.reportSkipped)
            .map { report.findViewById<TextView>(it).text.toString() })
    }

    /** A submit the server refuses says so, and the test stays open to be submitted again. */
    @Test
    fun aMockTestSubmitTheServerRefusesSaysSoAndTheTestStaysOpen() {
        val chapter = chapter(1)
        val test = startedMockTest(chapter).second
        // The token is replaced with one the server refuses, so the next submit fails.
        RestApi.setToken("expired")
        test.findViewById<View>(R.id.tvSubmit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        waitFor("the message") { ShadowToast.getTextOfLatestToast() == "Failed to submit test" }
        // After the refusal the test stays open, with its answers kept for another submit.
        assertFalse(test.isFinishing)
    }

    @Test
    fun withoutAPlanAMockTestOfAnAccountOlderThanADayOffersThePlans() {
        // The sign-up moves two days back, past the first day, so a mock test now asks for a plan.
        PrefsHelper.getInstance().putString(app, "sign_up_date",
            LocalDateTime.now().minusDays(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
        val chapter = chapter(1)
        mockTestRow(chapter, "Start").findViewById<View>(R.id.testAction).performClick()
        // The offer dialog's subscribe button opens the plans instead of the test.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        val plans = shadowOf(chapter).nextStartedActivity // the first the chapter started: no test
        assertEquals(HomeActivity::class.java.name to true, plans.component!!.className to plans.hasExtra("show_plans"))
    }

    // ---------- job 17: a chapter PDF ----------

    /** The chapter's study file named [name] on its tests tab, tapped. */
    private fun tappedFile(name: String): ExploreChapterActivity {
        // The study files are on tab 2.
        val chapter = chapter(2)
        val files = { chapter.supportFragmentManager.fragments.filterIsInstance<ExploreTestFragment>().firstOrNull()
            ?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // Each check scans the rows again for the one whose name matches, since the list fills in
        // after its answer.
        val file = { files()?.let { list -> (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.pdfName)?.text?.toString() == name } } }
        waitFor("the file $name") { file() != null }
        // The non-null check in the wait lets the !! hold here.
        file()!!.performClick()
        return chapter
    }

    @Test
    fun aFreeChapterPdfIsDownloadedAndShownWithItsPages() {
        val chapter = tappedFile("Units and Measurements - Chapter Notes")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAds).performClick() // no ad is ever ready: it opens
        val pdf = next(chapter, NewPdfActivity::class.java)
        // The PDF screen's permission requests are answered so that the download can start.
        TestServer.answerPermissionRequests(pdf)
        val view = pdf.findViewById<PDFView>(R.id.pdfView)
        // The page count stays at zero until the downloaded file has been loaded.
        waitFor("the downloaded PDF") { view.pageCount > 0 }
        assertEquals(1, view.pageCount)
        assertEquals("Units and Measurements - Chapter Notes", pdf.findViewById<TextView>(R.id.titleText).text.toString())
        // The progress bar is hidden once the file is shown.
        assertEquals(View.GONE, pdf.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun aPdfThatFailsToDownloadShowsNoPages() {
        val link = System.getProperty("app.server") + "/static/material_pdf/999_1.pdf" // a chapter the server does not have
        // Built directly with the link, fileName and newFileName extras that the screen reads,
        // with no chapter behind it.
        val pdf = Robolectric.buildActivity(NewPdfActivity::class.java, Intent(app, NewPdfActivity::class.java)
            .putExtra("link", link).putExtra("fileName", "Missing notes").putExtra("newFileName", "999_1.pdf")).setup().get()
        TestServer.answerPermissionRequests(pdf)
        // The progress bar hides when the download ends, whether it succeeds or fails, so the wait
        // tells the end and not the outcome.
        waitFor("the download to end") { pdf.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        // A failed download leaves the viewer with no pages.
        assertEquals(0, pdf.findViewById<PDFView>(R.id.pdfView).pageCount)
    }
}

/*
 * Walks a chapter's tabs and its concept modules under Robolectric against the test server, for a
 * user signed in before each test. Screens are reached from Home in two ways: by tapping a Physics
 * chapter through chapter(), or through the Courses mode to the module list through moduleList().
 * Screens started for a result are built by hand from their recorded intents, and their results
 * are fed back with receiveResult so the list updates. A module runs its concept, then a solved
 * example, then practice questions, with a premium offer first for a user without a plan. Expected
 * scores follow +4 per right and -1 per wrong answer, out of 12 for three questions.
 */
package com.welvodor.explore

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.explore.ExploreLearnFragment
import app.explore.ExplorePracticeFragment
import app.explore.ExploreTestFragment
import app.model.IndividualModule
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.next
import com.welvodor.TestServer.waitAWhileFor
import com.welvodor.TestServer.waitFor
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.explorechapter.ExploreChapterActivity
import com.welvodor.exploremodule.ExploreModuleActivity
import com.welvodor.home.HomeActivity
import com.welvodor.individualmodule.IndividualModuleActivity
import com.welvodor.individualmodulelist.IndividualModuleListActivity
import com.welvodor.stats.StatsActivity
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
import org.robolectric.shadows.ShadowDialog

/** Jobs 13-14: a chapter explored through its tabs, and its concept modules studied. */
@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Set by signIn; its user_id and Authorization sign the posts made straight to the server.
     */
    private lateinit var user: JSONObject

    /**
     * The chapter's three module titles in server order; the learn tab and the module list must
     * show exactly this list.
     */
    private val modules = listOf("The SI unit of force is", "The dimensional formula of velocity is",
        "How many significant figures are in 0.00420?")

    @Before
    fun signIn() {
        user = TestServer.signedIn("Meera")
        // Granted up front so that permission checks for these report granted and no prompt
        // interrupts a flow.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES)
    }

    /**
     * A missing list gives an empty list, and rows without the text view are dropped, so waits
     * compare values rather than throw.
     */
    private fun rows(list: RecyclerView?, textId: Int): List<String> =
        list?.children?.mapNotNull { it.findViewById<TextView>(textId)?.text?.toString() }?.toList() ?: listOf()

    /** Home's first Physics chapter (Units and Measurements) opened. */
    private fun chapter(): ExploreChapterActivity {
        val home = TestServer.openHome()
        val chapters = { home.findViewById<RecyclerView>(R.id.rvTopics) }
        waitFor("the chapters") { (chapters()?.childCount ?: 0) > 0 }
        // Row 0 is Units and Measurements, which every title asserted in this class depends on.
        chapters().getChildAt(0).performClick()
        waitFor("the chapter screen") { shadowOf(home).peekNextStartedActivity() != null }
        return next(home, ExploreChapterActivity::class.java)
    }

    /**
     * Returns null while no F fragment is attached or its view is not yet created; the cast is
     * needed because F has no Fragment bound.
     */
    private inline fun <reified F> tab(chapter: ExploreChapterActivity, id: Int): RecyclerView? =
        chapter.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.let { (it as Fragment).view }
            ?.findViewById(id)

    // ---------- job 13: a chapter's three tabs ----------

    @Test
    fun aChaptersTabsShowItsModulesMockTestAndMaterials() {
        val chapter = chapter()
        assertEquals("Units and Measurements", chapter.findViewById<TextView>(R.id.tvTopicName).text.toString())
        // 0/3 means none of the bank's three questions is answered yet for a new user.
        waitFor("the question bank's progress") { chapter.findViewById<TextView>(R.id.tvQuestionCount).text.toString() == "0/3" }
        waitFor("the chapter's modules") { rows(tab<ExploreLearnFragment>(chapter, R.id.moduleRecyclerView), R.id.title) == modules }

        val tabs = chapter.findViewById<TabLayout>(R.id.tabLayout)
        // Tab 1 shows the practice fragment with the mock test list, and tab 2 the study
        // materials.
        tabs.getTabAt(1)!!.select()
        waitFor("the chapter's mock test") {
            rows(tab<ExplorePracticeFragment>(chapter, R.id.rvMockTest), R.id.testTitle) == listOf("Units and Measurements - Chapter Test")
        }
        tabs.getTabAt(2)!!.select()
        waitFor("the chapter's study material") {
            rows(tab<ExploreTestFragment>(chapter, R.id.recyclerView), R.id.pdfName) ==
                listOf("Units and Measurements - Chapter Notes", "Units and Measurements - Formula Sheet")
        }
    }

    // ---------- job 12: a chapter's stats, from its practice tab ----------

    @Test
    fun theChaptersStatsOpenFromItsPracticeTabWithItsCoursesFigures() {
        // a course of this chapter with its first module done, one right of one answered
        val post = { path: String, form: Map<String, String> ->
            TestServer.post(path, form + ("user_id" to user.getString("user_id")), user.getString("Authorization")) }
        // Starts a BEGINNER course on the chapter and keeps the journey_id the server returns for
        // the next post.
        val journey = post("Learning_api/start_journey", mapOf("topic_id" to "101", "journey_type" to "BEGINNER", "practice_level" to "LOW"))
            .getString("journey_id")
        // Records the first module as one right of one attempted, out of three questions.
        post("Learning_api/submit_module", mapOf("journey_id" to journey, "milestone_id" to "10101", "correct" to "1", "attempted" to "1", "total" to "3"))
        val chapter = chapter()
        chapter.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The fragment's view must exist before requireView below, or that call would throw.
        waitFor("the practice tab") { chapter.supportFragmentManager.fragments.any { it is ExplorePracticeFragment && it.view != null } }
        chapter.supportFragmentManager.fragments.filterIsInstance<ExplorePracticeFragment>().first().requireView()
            .findViewById<View>(R.id.tvMoreNextTopic).performClick()
        val stats = next(chapter, StatsActivity::class.java)
        val curve = { stats.findViewById<LineChart>(R.id.performance_curve).data }
        waitFor("the marks per module") { curve() != null }
        // Only the one submitted module is plotted: 1 right times 4 marks over 3 questions times 4
        // is 4 of 12, or 33.3, expected as 33.
        assertEquals(listOf(33f), (0 until curve().getDataSetByIndex(0).entryCount).map { curve().getDataSetByIndex(0).getEntryForIndex(it).y }) // 4 of 12
    }

    // ---------- job 14: a chapter's concept modules ----------

    @Test
    fun aModuleOfTheLearnTabIsStudiedThroughItsConceptExampleAndPractice() {
        val chapter = chapter()
        val learn = { tab<ExploreLearnFragment>(chapter, R.id.moduleRecyclerView) }
        waitFor("the chapter's modules") { rows(learn(), R.id.title) == modules }
        learn()!!.getChildAt(0).performClick()
        // The module is started for a result, so its intent is taken from the for-result queue.
        val intent = shadowOf(chapter).nextStartedActivityForResult.intent
        assertEquals(ExploreModuleActivity::class.java.name, intent.component!!.className)
        // Built here from that intent, since Robolectric only records the start.
        val module = Robolectric.buildActivity(ExploreModuleActivity::class.java, intent).setup().get()
        assertEquals(modules[0], module.findViewById<TextView>(R.id.toolbarTitle).text.toString())

        premiumOffer().findViewById<View>(R.id.btnWatchAds).performClick() // no plan; the ad never loads
        waitAWhileFor("the concept") { module.findViewById<TextView>(R.id.imageQuestionText)?.isShown == true }
        module.findViewById<View>(R.id.submit_btn).performClick()
        waitAWhileFor("the solved example") { module.findViewById<TextView>(R.id.questionCount)?.isShown == true }
        module.findViewById<View>(R.id.submit_btn).performClick()
        waitAWhileFor("the practice session's start") { module.findViewById<View>(R.id.btnContinue)?.isShown == true }
        // The practice start shows the session's question count and its duration in minutes.
        assertEquals("3" to "9 Minutes", module.findViewById<TextView>(R.id.txtCount).text.toString() to
            module.findViewById<TextView>(R.id.txtDuration).text.toString())
        module.findViewById<View>(R.id.btnContinue).performClick()
        for (answer in listOf(0, 1, 2)) { // A right, B right, C wrong
            // Four bound option rows mark a question as ready; indices 0, 1 and 2 pick A, B and C.
            waitAWhileFor("a practice question") { module.findViewById<RecyclerView>(R.id.optionsRecycler)?.childCount == 4 }
            module.findViewById<RecyclerView>(R.id.optionsRecycler).getChildAt(answer).performClick()
            module.findViewById<View>(R.id.submitButton).performClick()
            // Next is enabled only after the answer is checked, so the wait precedes the tap.
            waitFor("the answer checked") { module.findViewById<View>(R.id.nextButton).isEnabled }
            module.findViewById<View>(R.id.nextButton).performClick()
        }
        waitAWhileFor("the module's result") { module.findViewById<View>(R.id.page_completed_next)?.isShown == true }
        // +4 +4 -1 of 12, and 4 coins for each right answer
        assertEquals("7 / 12" to "8", module.findViewById<TextView>(R.id.page_completed_score).text.toString() to
            module.findViewById<TextView>(R.id.page_completed_retry_count).text.toString())
        module.findViewById<View>(R.id.page_completed_next).performClick()
        // Continuing from the result screen finishes the module with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(module).resultCode)
    }

    /** The explore modules of Home's Courses mode for Physics' first chapter (Units and Measurements). */
    private fun moduleList(): IndividualModuleListActivity {
        val home = TestServer.openHome()
        // More than one row means Home's list has loaded before the mode is switched.
        waitFor("the Physics chapters") { (home.findViewById<RecyclerView>(R.id.rvTopics)?.childCount ?: 0) > 1 }
        home.findViewById<View>(R.id.mode_courses).performClick()
        val list = { home.findViewById<RecyclerView>(R.id.recycler_view) }
        waitFor("the Physics courses") { list()?.isShown == true && list().childCount > 1 }
        // Tapping the first course's card is what makes its explore view show, as the next wait
        // checks.
        list().getChildAt(0).findViewById<View>(R.id.card).performClick()
        waitFor("the chapter's cards") { list().getChildAt(0).findViewById<View>(R.id.explore)?.isShown == true }
        list().getChildAt(0).findViewById<View>(R.id.explore).performClick()
        return next(home, IndividualModuleListActivity::class.java)
    }

    private fun listed(list: IndividualModuleListActivity) = list.findViewById<RecyclerView>(R.id.recyclerView)

    /** The module at [position] opened from the list with its View (or Resume) button. */
    private fun open(list: IndividualModuleListActivity, position: Int): IndividualModuleActivity {
        // resume_individual reads Resume or Completed as the module progresses, and tapping it
        // starts the module for a result.
        listed(list).getChildAt(position).findViewById<View>(R.id.resume_individual).performClick()
        return Robolectric.buildActivity(IndividualModuleActivity::class.java, moduleStarted(list)).setup().get()
    }

    /** The intent of the module screen that the list opened. */
    private fun moduleStarted(list: IndividualModuleListActivity): Intent {
        // Pops every for-result start that is not IndividualModuleActivity, stopping at the module
        // screen or at an empty queue. The wait holds only when the module screen's start is left
        // at the head of the queue.
        waitFor("the module screen") {
            generateSequence { shadowOf(list).peekNextStartedActivityForResult() }
                .takeWhile { it.intent.component?.className != IndividualModuleActivity::class.java.name }
                .forEach { _ -> shadowOf(list).nextStartedActivityForResult }
            shadowOf(list).peekNextStartedActivityForResult() != null
        }
        return shadowOf(list).nextStartedActivityForResult.intent
    }

    /** The concept's premium offer, shown to a user without a plan. */
    private fun premiumOffer(): Dialog {
        // The latest dialog is rechecked on each poll, since the offer opens only after the
        // module's data loads.
        waitFor("the premium offer") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnWatchAds)?.isShown == true }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun aModulesConceptExampleAndPracticeAreDoneAndTheNextModuleOpens() {
        val list = moduleList()
        waitFor("the chapter's modules") { rows(listed(list), R.id.individual_text) == modules }
        // Typing filters and reorders the list so the module closest to the query comes first.
        list.findViewById<EditText>(R.id.searchInput).setText("dimensional formula of velocity")
        waitFor("the module most like the name first") { rows(listed(list), R.id.individual_text).firstOrNull() == modules[1] }
        list.findViewById<View>(R.id.clearButton).performClick()
        // Clearing the search restores all three modules in their original order.
        waitFor("all the modules") { rows(listed(list), R.id.individual_text) == modules }

        val module = open(list, 0)
        premiumOffer().findViewById<View>(R.id.btnWatchAds).performClick() // no plan; the ad never loads
        waitAWhileFor("the concept") { module.findViewById<TextView>(R.id.imageQuestionText)?.isShown == true }
        // The concept shows the module's title as its question text.
        assertEquals(modules[0], module.findViewById<TextView>(R.id.imageQuestionText).text.toString())
        module.findViewById<View>(R.id.submit_btn).performClick()
        waitAWhileFor("the solved example") { module.findViewById<TextView>(R.id.questionCount)?.isShown == true }
        module.findViewById<View>(R.id.submit_btn).performClick()
        for (answer in listOf(0, 0, 1)) { // A right, A wrong, B right
            waitAWhileFor("a practice question") { module.findViewById<RecyclerView>(R.id.optionsRecycler)?.childCount == 4 }
            // Options can be bound while the loader still covers the page, so both conditions are
            // waited on before tapping.
            waitAWhileFor("the question shown, the loader gone") { module.findViewById<View>(R.id.fragmentContainer).isShown }
            module.findViewById<RecyclerView>(R.id.optionsRecycler).getChildAt(answer).performClick()
            module.findViewById<View>(R.id.submitButton).performClick()
            waitFor("the answer checked") { module.findViewById<View>(R.id.nextButton).isEnabled }
            if (answer == 1) { // the question's other solutions are searched by its picture and text
                module.findViewById<View>(R.id.otherSolutions).performClick()
                // Pops the screens started earlier until the DoubtResultsActivity start is at the
                // head of the queue.
                waitFor("the solution search") {
                    generateSequence { shadowOf(module).peekNextStartedActivity() }
                        .takeWhile { it.component?.className != DoubtResultsActivity::class.java.name }
                        .forEach { _ -> shadowOf(module).nextStartedActivity } // the screens started before
                    shadowOf(module).peekNextStartedActivity() != null
                }
                val search = shadowOf(module).nextStartedActivity
                // The search carries the post_id of the question just answered.
                assertEquals(DoubtResultsActivity::class.java.name to "10103", search.component!!.className to search.getStringExtra("post_id"))
            }
            module.findViewById<View>(R.id.nextButton).performClick()
        }
        waitAWhileFor("the module's result") { module.findViewById<View>(R.id.page_completed_next)?.isShown == true }
        assertEquals("7 / 12", module.findViewById<TextView>(R.id.page_completed_score).text.toString()) // +4 -1 +4
        // two right answers, 4 coins each, the first time the module is done
        val coins = { TestServer.post("Learning_api_v2/get_user_coins", mapOf("user_id" to user.getString("user_id")), user.getString("Authorization")) }
        // The server returns the coin total as a string under data.data; 8 is two right answers at
        // 4 coins each.
        waitFor("the module's coins") { coins().getJSONObject("data").getString("data") == "8" }
        module.findViewById<View>(R.id.page_completed_next).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(module).resultCode)

        // The module's own intent is passed back as the request the list made.
        shadowOf(list).receiveResult(module.intent, Activity.RESULT_OK, null)
        val done = { listed(list).getChildAt(0).findViewById<TextView>(R.id.resume_individual).text.toString() }
        // The first row reads Completed only after the list has handled the module's result.
        waitFor("the module completed") { done() == "Completed" }
        // The second module opens next, and premiumOffer is called only to wait for its offer, so
        // the plan check applies to every module.
        val nextModule = open(list, 1)
        assertEquals(modules[1], nextModule.findViewById<TextView>(R.id.titleText).text.toString())
        premiumOffer()
    }

    @Test
    fun withoutAPlanAModulesConceptOffersThePlans() {
        val list = moduleList()
        waitFor("the chapter's modules") { rows(listed(list), R.id.individual_text) == modules }
        val module = open(list, 0)
        // Choosing a plan instead of the ad leaves the module.
        premiumOffer().findViewById<View>(R.id.btnSubscribe).performClick()
        val plans = shadowOf(module).nextStartedActivity
        // show_plans is the string 1 here, while the chapter's plan offer was checked only for the
        // extra's presence.
        assertEquals(HomeActivity::class.java.name to "1", plans.component!!.className to plans.getStringExtra("show_plans"))
        // The module screen finishes itself when it sends the user to the plans.
        assertTrue(module.isFinishing)
    }

    @Test
    fun aModuleStartedNewIsResetToItsBeginning() {
        val list = moduleList()
        waitFor("the chapter's modules") { rows(listed(list), R.id.individual_text) == modules }
        val first = open(list, 0)
        premiumOffer().findViewById<View>(R.id.btnWatchAds).performClick()
        waitAWhileFor("the concept") { first.findViewById<View>(R.id.submit_btn)?.isShown == true }
        first.findViewById<View>(R.id.submit_btn).performClick()
        waitAWhileFor("the solved example") { first.findViewById<TextView>(R.id.questionCount)?.isShown == true }
        first.onBackPressed() // the hidden toolbar comes back first
        // The first back press only restores the toolbar, so a second one is needed to leave the
        // module.
        first.onBackPressed()
        assertTrue(first.isFinishing)
        // Returning the result lets the list reload the module's progress.
        shadowOf(list).receiveResult(first.intent, Activity.RESULT_OK, null)
        val row = { listed(list).getChildAt(0) }
        // A module left after its solved example reads Resume and also offers Start New.
        waitFor("the module resumable") { row().findViewById<TextView>(R.id.resume_individual).text.toString() == "Resume" }
        assertEquals("Start New", row().findViewById<TextView>(R.id.individual_start_again).text.toString())

        row().findViewById<View>(R.id.individual_start_again).performClick()
        // The restart passes the module as JSON in current_module, which Gson parses into an
        // IndividualModule.
        val restarted = Gson().fromJson(moduleStarted(list).getStringExtra("current_module"), IndividualModule::class.java)
        // Starting new keeps the module and its concept at STARTED, but puts the solved example
        // back to NOT_STARTED and completedSteps to 0.
        assertEquals(listOf("STARTED", "STARTED", "NOT_STARTED", 0), listOf(restarted.status, restarted.conceptStatus, restarted.solvedExampleStatus, restarted.completedSteps))
    }
}

/*
 * Drives HomeActivity under Robolectric through TestServer. Before each test a user is signed in.
 * Each test then opens Home, clicks views and polls with waitFor until the screen shows the
 * expected text, and only then asserts. The helpers rows, chapters and subjects turn the visible
 * lists into lists of strings, so every check is a plain list comparison. openedOnPhysics holds
 * each test until the first subject's chapters have loaded, and tappedChapter builds on it to
 * expand one chapter in a chosen mode. Navigation is checked through the shadow's record of
 * started activities and through the PrefsHelper keys that Home writes before it leaves.
 */
package com.welvodor.home

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.explorechapter.ExploreChapterActivity
import com.welvodor.journey.JourneyActivity
import com.welvodor.liveclasseslist.LiveClassesListActivity
import com.welvodor.questionbank.QuestionBankActivity
import com.welvodor.utils.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Jobs 5 and 6: the home screen, picking a subject and finding a chapter, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+h1200dp") // room for a subject's six course cards
class HomeTest {
    /**
     * Both the tests and Home read the preference store through this application, so a value Home
     * writes is the value the assertions see.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PrefsHelper.getInstance()
    /**
     * Physics chapters in display order. Comparisons use list equality, so order and spelling must
     * match the server's. The class XII filter test expects only the last three, physics.drop(3).
     */
    private val physics = listOf("Units and Measurements", "Motion in a Straight Line", "Laws of Motion",
        "Electric Charges and Fields", "Current Electricity", "Ray Optics")
    /**
     * The search for "electro" must match exactly one of these: Electrochemistry.
     */
    private val chemistry = listOf("Some Basic Concepts of Chemistry", "Structure of Atom",
        "Chemical Bonding and Molecular Structure", "Solutions", "Electrochemistry", "Chemical Kinetics")

    /** A user registered through the server, signed in as the sign-in screen leaves it. */
    @Before
    fun signIn() {
        // Runs before every test, so Home always opens for a signed-in user and never on the
        // sign-in path.
        TestServer.signedIn("Meera")
    }

    /**
     * The default Intent has no extras, so Home takes its plain path. The tests of notifications
     * and links pass their own extras.
     */
    private fun open(intent: Intent = Intent()): HomeActivity = TestServer.openHome(intent)

    /** The texts of [textId] in the rows [list] shows. */
    private fun rows(list: RecyclerView?, textId: Int): List<String> =
        list?.takeIf { it.isShown }?.children?.map { it.findViewById<TextView>(textId).text.toString() }?.toList() ?: listOf()

    /**
     * rows gives an empty list when the RecyclerView is missing or not shown, so a wait for
     * chapters to be empty also passes while the list is hidden. Only the rows laid out are read;
     * the h1200dp qualifier gives all six room.
     */
    private fun chapters(home: HomeActivity) = rows(home.findViewById(R.id.rvTopics), R.id.topic_name)
    /**
     * The cast assumes every child of home_subjects is a TextView; any other child would throw
     * ClassCastException.
     */
    private fun subjects(home: HomeActivity) =
        home.findViewById<LinearLayout>(R.id.home_subjects).children.map { (it as TextView).text.toString() }.toList()

    /**
     * Every test starts from this settled state, so later clicks do not race the first load of
     * subjects and chapters.
     */
    private fun openedOnPhysics(intent: Intent = Intent()): HomeActivity = open(intent).also { home ->
        waitFor("the stream's subjects and the Physics chapters") {
            // Both conditions must hold at once. Physics is the first subject, so it is the one
            // Home selects on opening.
            subjects(home) == listOf("Physics", "Chemistry", "Maths") && chapters(home) == physics
        }
    }

    /** Home with the Physics chapters in the mode [modeId] and the chapter at [index] tapped; its row. */
    private fun tappedChapter(modeId: Int, index: Int): Pair<HomeActivity, () -> View> {
        val home = openedOnPhysics()
        // Switches Home's list mode. The row list below is read from recycler_view, not from
        // rvTopics.
        home.findViewById<View>(modeId).performClick()
        // A lambda rather than a value: the view is looked up again on each call, so every read
        // finds whichever RecyclerView is current at that moment.
        val list = { home.findViewById<RecyclerView>(R.id.recycler_view) }
        waitFor("the Physics chapters") { rows(list(), R.id.name) == physics }
        // Tapping the card expands the chapter. Its buttons are read later through the returned
        // lambda, after the row has rebound with the server's answer.
        list().getChildAt(index).findViewById<View>(R.id.card).performClick()
        return home to { list().getChildAt(index) }
    }

    // ---------- job 5: the home screen ----------

    @Test
    fun homeOpensOnItsFirstTabWithTheSubjectsOfTheUsersStream() {
        val home = openedOnPhysics()
        // The selected tab is recognised by its text colour: the first tab, tab_learn, carries
        // homeAccent.
        assertEquals(ContextCompat.getColor(home, R.color.homeAccent), home.findViewById<TextView>(R.id.tab_learn).currentTextColor)
        assertEquals("Physics", home.findViewById<TextView>(R.id.home_title).text.toString())
    }

    /**
     * Seeds a stale is_plan_active flag. The test then waits for Home to clear it, which shows
     * Home re-reads the plan state from the server instead of trusting the stored flag.
     */
    @Test
    fun withoutAPlanTheStalePlanFlagIsClearedAndThePlansSaySo() {
        prefs.putBoolean(app, "is_plan_active", true)
        val home = openedOnPhysics()
        waitFor("the plan status") { !prefs.getBoolean(app, "is_plan_active") }
        home.findViewById<View>(R.id.home_plans).performClick()
        // The plans entry opens a dialog, which ShadowDialog exposes as the latest one shown.
        val status = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.plans_status)
        assertEquals(home.getString(R.string.g1_plan_none), status.text.toString())
    }

    @Test
    fun eachTabOpensWithItsDataFromTheServer() {
        val home = openedOnPhysics()
        home.findViewById<View>(R.id.tab_practice).performClick()
        // Each of the three practice lists must hold exactly these two tests, in this order,
        // before the wait ends.
        waitFor("the practice tab's tests") {
            rows(home.findViewById(R.id.speedTestRecyclerView), R.id.test_name) == listOf("Speed Test 1", "Speed Test 2") &&
                rows(home.findViewById(R.id.fullLengthTestRecyclerView), R.id.test_name) == listOf("JEE Advanced Full Test 1", "JEE Main Full Test 2") &&
                rows(home.findViewById(R.id.liveTestRecyclerView), R.id.test_name) == listOf("All India Test 2", "All India Test 3")
        }
        // The expected time is built from today's date so it never goes stale. For example, on 06
        // Mar the row must read "05 Mar 2:30 PM". Locale.ENGLISH keeps the month abbreviation
        // independent of the device locale.
        val yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH))
        assertEquals("$yesterday 2:30 PM", rows(home.findViewById(R.id.fullLengthTestRecyclerView), R.id.time)[0])
        home.findViewById<View>(R.id.tab_live).performClick()
        waitFor("the ongoing live class") {
            rows(home.findViewById(R.id.ongoingCoursesRecycler), R.id.class_title) == listOf("Dimensional analysis in 60 minutes")
        }
        home.findViewById<View>(R.id.tab_assessment).performClick()
        waitFor("the assessments of class XI and XII") {
            // Only the count is checked: two rows, one each for classes XI and XII.
            rows(home.findViewById(R.id.assessment_selection_recyclerview), R.id.test_name).size == 2
        }
        home.findViewById<View>(R.id.tab_performance).performClick()
        // If the view is absent, the safe call yields null and null.toString() is "null", so the
        // wait keeps polling until the view exists and shows 0.00%.
        waitFor("the user's performance") { home.findViewById<TextView>(R.id.tvBiologyPercantile)?.text.toString() == "0.00%" }
    }

    // ---------- job 6: a subject's chapters and the search ----------

    @Test
    fun choosingASubjectListsItsChaptersAndASearchFindsOne() {
        val home = openedOnPhysics()
        // Index 1 is Chemistry, following the order that openedOnPhysics has already confirmed.
        home.findViewById<LinearLayout>(R.id.home_subjects).getChildAt(1).performClick() // Chemistry
        waitFor("the Chemistry chapters") { chapters(home) == chemistry }
        home.findViewById<EditText>(R.id.etSearch).setText("electro")
        waitFor("the one match") { chapters(home) == listOf("Electrochemistry") }
        home.findViewById<RecyclerView>(R.id.rvTopics).getChildAt(0).performClick()
        // The peek leaves the intent in place; nextStartedActivity on the next line consumes it.
        waitFor("the chapter screen") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(ExploreChapterActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Home records the chosen chapter's id, "205", in preferences before it starts the chapter
        // screen.
        assertEquals("205", prefs.getString(app, "topic_id"))
    }

    @Test
    fun theClassFilterListsThatClassAloneAndTheResumeCardReopensTheLastChapter() {
        // These three keys describe the last chapter opened. The resume card is expected to show
        // that chapter, Laws of Motion, and to reopen it.
        prefs.putString(app, "subjectname", "Physics")
        prefs.putString(app, "topicname", "Laws of Motion")
        prefs.putString(app, "topic_id", "103")
        val home = openedOnPhysics()
        // llClass12 toggles: the first click keeps only the class XII chapters and the second
        // click restores them all.
        home.findViewById<View>(R.id.llClass12).performClick()
        waitFor("the class XII chapters") { chapters(home) == physics.drop(3) }
        home.findViewById<View>(R.id.llClass12).performClick()
        waitFor("all the chapters") { chapters(home) == physics }
        waitFor("the resume card") { home.findViewById<View>(R.id.rlResumeTopic).isShown }
        assertEquals("Laws of Motion", home.findViewById<TextView>(R.id.tvResumeTopicName).text.toString())
        home.findViewById<View>(R.id.rlResumeTopic).performClick()
        waitFor("the chapter screen") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(ExploreChapterActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun clearingASearchThatFoundNothingListsAllTheChaptersAgain() {
        val home = openedOnPhysics()
        // A term matching no Physics chapter, so the list empties.
        home.findViewById<EditText>(R.id.etSearch).setText("zoology")
        waitFor("no match") { chapters(home).isEmpty() }
        home.findViewById<View>(R.id.ivClearSearch).performClick()
        waitFor("the Physics chapters") { chapters(home) == physics }
    }

    @Test
    fun aSearchAmongTheCoursesAsksTheServer() {
        val home = openedOnPhysics()
        // In Courses mode the rows come from recycler_view and carry their name in R.id.name, not
        // topic_name.
        home.findViewById<View>(R.id.mode_courses).performClick()
        waitFor("the Physics courses") { rows(home.findViewById(R.id.recycler_view), R.id.name) == physics }
        home.findViewById<EditText>(R.id.search_input).setText("optics")
        // Only Ray Optics contains "optics", so the list must shrink to that single row.
        waitFor("the server's match") { rows(home.findViewById(R.id.recycler_view), R.id.name) == listOf("Ray Optics") }
    }

    @Test
    fun inTheCoursesAChapterStartsItsFoundationCourse() {
        // Index 1 is Motion in a Straight Line, whose id is the "102" checked below.
        val (home, row) = tappedChapter(R.id.mode_courses, 1)
        waitFor("the chapter's journey") { row().findViewById<TextView>(R.id.foundation_start_again).text.startsWith("Start", true) }
        row().findViewById<View>(R.id.foundation_start_again).performClick()
        assertEquals(JourneyActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertEquals("102", prefs.getString(app, "topic_id"))
        // Starting the foundation course stores the journey type together with the topic.
        assertEquals("BEGINNER", prefs.getString(app, "journey_type"))
    }

    @Test
    fun aSubjectOfTheLiveTabListsItsChaptersAndAChaptersOngoingClassesOpen() {
        val home = openedOnPhysics()
        // The live tab is opened only after Home has stored the selected stream.
        waitFor("the stream") { prefs.getString(app, "selected_stream").isNotEmpty() }
        home.findViewById<View>(R.id.tab_live).performClick()
        val subjects = { home.findViewById<RecyclerView>(R.id.subjectsRecycler) }
        waitFor("the stream's subjects") { rows(subjects(), R.id.subject_title).contains("Physics") }
        // first throws NoSuchElementException if no row reads Physics; the wait above makes sure
        // one does.
        subjects().children.first { it.findViewById<TextView>(R.id.subject_title).text == "Physics" }.performClick()
        val list = { home.findViewById<RecyclerView>(R.id.recycler_view) }
        waitFor("the Physics chapters") { rows(list(), R.id.name) == physics }
        list().getChildAt(0).findViewById<View>(R.id.card).performClick()
        val ongoing = { list().getChildAt(0).findViewById<TextView>(R.id.view_ongoing_classes) }
        waitFor("the chapter's classes") { ongoing().isShown && ongoing().text == "View" }
        ongoing().performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so it is held in a value
        // for both assertions.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(LiveClassesListActivity::class.java.name, started.component!!.className)
        assertEquals("Ongoing", started.getStringExtra("class_type"))
        assertEquals("101", prefs.getString(app, "topic_id"))
    }

    @Test
    fun inTheQuestionBankAChapterShowsItsProgressAndStartsItsQuestions() {
        val (home, row) = tappedChapter(R.id.mode_question_bank, 0)
        // "0/3" means none of the chapter's three questions has been attempted yet.
        waitFor("the chapter's progress") { row().findViewById<TextView>(R.id.questions_attempted).text.toString() == "0/3" }
        row().findViewById<View>(R.id.start_again).performClick()
        assertEquals(QuestionBankActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertEquals("101", prefs.getString(app, "topic_id"))
    }

    // ---------- what the intent that opens Home asks for ----------

    @Test
    fun plansNotificationAndPaymentLinkOpenThePlansFromTheServer() {
        // A notification's show_plans flag and a payment link's payment extra must both open the
        // plans sheet, so one loop checks each in turn.
        for (intent in listOf(Intent().putExtra("show_plans", true), Intent().putExtra("payment", "1"))) {
            open(intent)
            val sheet = ShadowDialog.getLatestDialog()
            waitFor("the plans") {
                // The expected strings keep their leading space exactly as the rows show it.
                sheet.isShowing && rows(sheet.findViewById(R.id.plans_list), R.id.tvTimePer) == listOf(" for 1 Month", " for 6 Months", " for 1 Year")
            }
            // Dismissed so the sheet from the first intent is gone before the second intent opens
            // Home again.
            sheet.dismiss()
        }
    }

    @Test
    fun mockTestResultNotificationOpensTheTopicsMockTests() {
        // The notification carries the topic ("104", Electric Charges and Fields) whose mock tests
        // should be listed.
        val home = open(Intent().putExtra("load_mock_test", "1").putExtra("topic_id", "104").putExtra("test_submitted_id", "9"))
        waitFor("the mock tests of the topic") {
            rows(home.findViewById(R.id.testRecycler), R.id.test_name) == listOf("Electric Charges and Fields - Chapter Test")
        }
    }

    @Test
    fun inactivityReminderOpensHomeAsItIs() {
        openedOnPhysics(Intent().putExtra("no_activity", "1").putExtra("inactive_days", "3"))
        // No dialog at all has been shown during this test, so the reminder extras open Home with
        // nothing on top.
        assertNull(ShadowDialog.getLatestDialog())
    }
}

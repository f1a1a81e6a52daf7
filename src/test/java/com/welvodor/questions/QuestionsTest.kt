/*
 * Checks questions reached from the bookmark list or from a shared link, together with
 * bookmarking, answering and reporting them. Each test first puts its data on the test server
 * directly, by posting a bookmark, and then opens the screens from Home. Results are read from the
 * screens, the server's replies, or the server's log. The bookmark list keeps its filter sheet in
 * bottomSheetDialog, and the tests read it to tell whether a filter opened.
 */
package com.welvodor.questions

import android.Manifest
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.bookmarklist.BookmarkListActivity
import com.welvodor.sharedquestion.SharedQuestionActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 28 and 29: open a bookmarked question, bookmark or report a question. */
@RunWith(RobolectricTestRunner::class)
class QuestionsTest {
    /**
     * The application's shadow is where the notification permission is granted, and it also
     * supplies the package manager that resolves the shared link.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Holds the signed-in user's JSON, whose user_id and Authorization fields are sent to the
     * server and matched in its log.
     */
    private lateinit var user: JSONObject

    @Before
    fun signIn() {
        user = TestServer.signedIn("Meera")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Home's Bookmarks entry opens the bookmark list, its topics asked for the first subject. */
    private fun bookmarks(): BookmarkListActivity {
        val home = TestServer.openHome()
        home.findViewById<View>(R.id.home_bookmarks).performClick()
        return Robolectric.buildActivity(BookmarkListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** The bookmark list's first question opened. */
    private fun firstBookmarkOpened(list: BookmarkListActivity): SharedQuestionActivity {
        val rows = list.findViewById<RecyclerView>(R.id.bookmarksRecycler)
        // The row list is shown and filled only once the bookmarks have loaded for the selected
        // topic.
        waitFor("the bookmarked question") { rows.isShown && rows.childCount > 0 }
        rows.getChildAt(0).findViewById<View>(R.id.show_bookmark).performClick()
        val question = Robolectric.buildActivity(SharedQuestionActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The question image being shown means the question screen has loaded its question.
        waitFor("the question") { question.findViewById<View>(R.id.questionImage)?.isShown == true }
        return question
    }

    /**
     * Bookmarks a question straight on the server for this user, under fixed topic, subject and
     * class ids, with bookmark_it set to 1. The bookmark list then finds it when opened.
     */
    private fun bookmarked(postId: String) = TestServer.post("Learning_api/add_bookmark", mapOf("user_id" to user.getString("user_id"),
        "post_id" to postId, "bookmark_it" to "1", "topic_id" to "101", "subject_id" to "38", "class_id" to "11"), user.getString("Authorization"))

    @Test
    fun aBookmarkedQuestionShowsInTodaysFolderOfItsTopicAndOpens() {
        bookmarked("10102")
        val list = bookmarks()
        waitFor("the folder") { list.findViewById<TextView>(R.id.dateText).text.isNotEmpty() }
        // The folder's date is the day the bookmark was made, written as day, short month and year
        // in English, so it is built from today's date.
        assertEquals(listOf("Physics", "Units and Measurements",
            java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("d MMM yyyy", java.util.Locale.ENGLISH))),
            listOf(R.id.subjectText, R.id.topicText, R.id.dateText).map { list.findViewById<TextView>(it).text.toString() })

        val question = firstBookmarkOpened(list)
        // The opened question carries its own id, and its bookmark status is "1", since it was
        // bookmarked.
        assertEquals("10102" to "1", question.question!!.postId to question.question!!.bookmarkStatus)
        assertEquals("Question 1 / 1", question.findViewById<TextView>(R.id.questionCount).text.toString())
        // its short notes: the concept of its chapter
        question.findViewById<View>(R.id.shortNotes).performClick()
        val concepts = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.concept_recycler)
        waitFor("the short notes' concept") { concepts.childCount == 1 }
        assertEquals("Units and Measurements", concepts.getChildAt(0).findViewById<TextView>(R.id.concept_name).text.toString())
    }

    @Test
    fun aQuestionSharedAsALinkOpensAndAnsweringItEarnsItsCoins() {
        // A view intent for a question link is built and resolved through the package manager,
        // which checks that the app's link filter sends it to the question screen.
        val link = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://www.learnly.example/post/10101=1"))
        assertEquals(SharedQuestionActivity::class.java.name,
            RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val question = Robolectric.buildActivity(SharedQuestionActivity::class.java, link).setup().get()
        waitFor("the question") { question.findViewById<RecyclerView>(R.id.optionsRecycler)?.childCount == 4 }
        // The first option is chosen and submitted, which is meant to earn the question's coins.
        question.findViewById<RecyclerView>(R.id.optionsRecycler).getChildAt(0).performClick()
        question.findViewById<View>(R.id.submitButton).performClick()
        // The coin balance is asked from the server until it reads 100, since the award is
        // recorded after the answer is sent.
        waitFor("the coins") {
            TestServer.post("Learning_api_v2/get_user_coins", mapOf("user_id" to user.getString("user_id")), user.getString("Authorization"))
                .getJSONObject("data").getString("data") == "100"
        }
    }

    @Test
    fun withNoBookmarksTheListSaysSoAndItsFiltersStayClosed() {
        val list = bookmarks()
        waitFor("the empty list") { list.findViewById<TextView>(R.id.topicText).text.toString() == "No Bookmarks available" }
        assertEquals("No questions available", list.findViewById<TextView>(R.id.dateText).text.toString())
        list.findViewById<View>(R.id.topicFilter).performClick()
        // The topic filter only creates its sheet when there are topics, so with no bookmarks the
        // sheet is never made.
        assertNull(list.bottomSheetDialog)
    }

    /** A topic whose name holds "no" (TrigoNOmetric Functions) is no placeholder: its filter opens (it once stayed closed). */
    @Test
    fun aTopicWhoseNameHoldsNoOpensTheTopicFilter() {
        // The only bookmark is in another subject, so Physics, the subject the list opens on,
        // shows as having none.
        TestServer.post("Learning_api/add_bookmark", mapOf("user_id" to user.getString("user_id"), "post_id" to "30201",
            "bookmark_it" to "1", "topic_id" to "302", "subject_id" to "37", "class_id" to "11"), user.getString("Authorization"))
        val list = bookmarks()
        val topic = { list.findViewById<TextView>(R.id.topicText).text.toString() }
        waitFor("Physics, without bookmarks") { topic() == "No Bookmarks available" }
        list.findViewById<View>(R.id.subjectFilter).performClick()
        val subjects = list.bottomSheetDialog!!.findViewById<RecyclerView>(R.id.options_recycler)!!
        waitFor("the subjects") { subjects.childCount == 3 }
        // Picking the third subject switches the list to it, and its one bookmarked topic then
        // becomes the shown topic.
        subjects.getChildAt(2).findViewById<View>(R.id.option).performClick() // Maths
        waitFor("the Maths topic") { topic() == "Trigonometric Functions" }

        list.findViewById<View>(R.id.topicFilter).performClick()
        // bottomSheetDialog is replaced when the topic filter opens, so the sheet checked here is
        // the topic sheet.
        assertEquals(true, list.bottomSheetDialog!!.isShowing) // a new sheet: the subjects' one was closed
        val topics = list.bottomSheetDialog!!.findViewById<RecyclerView>(R.id.options_recycler)!!
        waitFor("the topic listed") { topics.childCount == 1 }
        assertEquals("Trigonometric Functions", topics.getChildAt(0).findViewById<TextView>(R.id.option).text.toString())
    }

    /** The report sheet of a bookmarked question, opened from the bookmark list. */
    private fun reportSheet(): BottomSheetDialog {
        bookmarked("10101")
        val question = firstBookmarkOpened(bookmarks())
        // The share control on the question screen opens the sheet for reporting the question.
        question.findViewById<ImageView>(R.id.share).performClick()
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    /** The fields of the reports of this test's user that the server kept, as its log shows them. */
    private fun reports() = java.nio.file.Files.readAllLines(TestServer.log)
        .filter { it.contains("report_by_user {") && it.contains("user_id=${user.getString("user_id")}") }
        .flatMap { it.substringAfter("report_by_user {").split(", ") }

    @Test
    fun aReportIsKeptWithTheReasonChosen() {
        val sheet = reportSheet()
        val reasons = sheet.findViewById<RecyclerView>(R.id.report_recycler)!!
        waitFor("the reasons") { reasons.childCount == 4 }
        // The checkbox of the second reason is ticked, and its text is the comment the server
        // should record.
        reasons.getChildAt(1).findViewById<CheckBox>(R.id.name).performClick()
        sheet.findViewById<View>(R.id.submit)!!.performClick()
        // The sheet closes once the report has been sent.
        waitFor("the report sent") { !sheet.isShowing }
        // The exact list shows that one report was kept, with the question's id, the user's id and
        // the chosen reason, and with a 200 reply.
        assertEquals(listOf("post_id=10101", "user_id=${user.getString("user_id")}", "comment=Question is incomplete} -> 200"), reports())
    }

    @Test
    fun aReportWithNoReasonChosenIsNotSent() {
        val sheet = reportSheet()
        sheet.findViewById<View>(R.id.submit)!!.performClick()
        // With no reason ticked, submit shows a toast and no request is sent, so the log holds no
        // report for this user.
        assertEquals("Select at least one issue", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), reports())
    }
}

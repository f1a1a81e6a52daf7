/*
 * Drives the photo-doubt flow: Home opens the camera screen, a capture is cropped by the cropper,
 * and the crop's result is handed back to the camera screen. The camera screen then shows a topic
 * sheet that leads to the results screen. The text the photo holds is set through the camera.scene
 * system property before capture and cleared after every test, so it never leaks into the next
 * one. From the results, tests load more matches, search the web, open the best match and bookmark
 * it. Server-side effects are confirmed by reading the test server's log, and the failure cases
 * cover a photo whose text is not found and a refused camera permission.
 */
package com.welvodor.questions

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.canhub.cropper.CropImageView
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.bookmarklist.BookmarkListActivity
import com.welvodor.cropimage.CropImageActivity
import com.welvodor.doubtpick.DoubtPickActivity
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.sharedquestion.SharedQuestionActivity
import com.welvodor.utils.OpenWebView
import com.welvodor.utils.PrefsHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Job 27: ask a doubt by photo; job 29: bookmark the question found. */
@RunWith(RobolectricTestRunner::class)
class DoubtTest {
    /**
     * The application's shadow is where permissions are granted, and it also records activities
     * started from the application context, such as the results screen.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Holds the signed-in user's JSON, whose user_id is matched against server log lines.
     */
    private lateinit var user: org.json.JSONObject

    @Before
    fun signIn() {
        user = TestServer.signedIn("Kabir")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun clearScene() {
        // Removes the photo text that photographed set, so a later test's capture doesn't see it.
        System.clearProperty("camera.scene")
    }

    /** Home's "Ask a doubt" entry opens the camera screen, once Home has stored the user's stream. */
    private fun camera(): DoubtPickActivity {
        val home = TestServer.openHome()
        // The stream stored in preferences must be present before the doubt entry is tapped.
        waitFor("the stream") { PrefsHelper.getInstance().getString(app, "selected_stream").isNotEmpty() }
        home.findViewById<View>(R.id.home_doubt).performClick()
        // The camera screen is built from the intent Home queued, not through a lookup, because
        // Home is expected to start it directly.
        return Robolectric.buildActivity(DoubtPickActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** The crops that [camera] asked for since last asked. */
    private fun croppers(camera: DoubtPickActivity) = generateSequence { shadowOf(camera).nextStartedActivityForResult?.intent }
        .filter { it.component?.className == CropImageActivity::class.java.name }

    /** A photo of a page holding [text] taken and cropped: the topic sheet that follows. */
    private fun photographed(text: String): com.google.android.material.bottomsheet.BottomSheetDialog {
        // Sets the text the capture will hold. The property is read when the photo is taken, so it
        // must be set before capture.
        System.setProperty("camera.scene", text)
        // The camera permission is granted before the screen opens, and answerPermissionRequests
        // then answers the request the screen sends.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = camera()
        TestServer.answerPermissionRequests(camera)
        // Idling the main looper runs the work the screen queued on opening, such as the camera
        // setup, before Capture is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        camera.findViewById<View>(R.id.captureButton).performClick()
        // Set from inside the waitFor condition by also, because that is where the crop request is
        // found.
        var crop: android.content.Intent? = null
        waitFor("the cropper") { croppers(camera).firstOrNull()?.also { crop = it } != null }
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop).setup().get()
        val view = cropper.findViewById<CropImageView>(R.id.cropImageView)
        // The crop is only tapped once the cropper shows both the photo's uri and its full bounds,
        // since before that there is nothing to crop.
        waitFor("the photo in the cropper") { view.imageUri != null && view.wholeImageRect != null }
        cropper.findViewById<View>(R.id.cropButton).performClick()
        waitFor("the crop") { cropper.isFinishing }
        // The cropper must have finished with RESULT_OK, which shows that the crop succeeded
        // before its result is passed on.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        // The cropper's result is delivered to the camera screen against the same request intent.
        // In the app the system would do this, and it makes the camera screen open its topic
        // sheet.
        shadowOf(camera).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).resultIntent)
        // The latest dialog is assumed to be the topic sheet, and any other dialog type would make
        // the cast throw.
        return ShadowDialog.getLatestDialog() as com.google.android.material.bottomsheet.BottomSheetDialog
    }

    /** A photo of a question's text: the results screen with the first page of matches. */
    private fun results(text: String = "The SI unit of force is"): DoubtResultsActivity {
        val sheet = photographed(text)
        val topics = sheet.findViewById<RecyclerView>(R.id.topics_recycler)!!
        // The sheet shows its main layout and chapter rows once the photo's text has been
        // recognised and matched.
        waitFor("the chapters") { sheet.findViewById<View>(R.id.main_layout)!!.isShown && topics.childCount > 0 }
        topics.getChildAt(0).findViewById<View>(R.id.card).performClick()
        // The results screen is started from the application context, so its intent is read from
        // the application's shadow, not from the camera screen's.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(DoubtResultsActivity::class.java.name, opened.component!!.className)

        val results = Robolectric.buildActivity(DoubtResultsActivity::class.java, opened).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.resultsList)
        waitFor("the matches") { list.isShown && list.childCount > 0 }
        // The first page of results holds five matches, and the other tests rely on that count.
        assertEquals("We have found 5 solutions for your question", count(results))
        return results
    }

    private fun count(results: DoubtResultsActivity) = results.findViewById<TextView>(R.id.resultsCountText).text.toString()

    /** The results' row at [position], scrolled into view. */
    private fun row(results: DoubtResultsActivity, position: Int): View {
        val list = results.findViewById<RecyclerView>(R.id.resultsList)
        // A row off screen has no view holder, so the list is scrolled first and the holder is
        // awaited before its view is returned.
        list.scrollToPosition(position)
        TestServer.waitAWhileFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A photo of a question's text: the matches found, the best one opened. */
    private fun bestMatchOpened(): SharedQuestionActivity {
        val results = results()
        row(results, 0).findViewById<View>(R.id.view_solution).performClick()
        // The best match's view_solution control starts the question screen, which is built from
        // that intent.
        val question = Robolectric.buildActivity(SharedQuestionActivity::class.java, shadowOf(results).nextStartedActivity).setup().get()
        // question stays null until the question has loaded from the server.
        waitFor("the question") { question.question != null }
        return question
    }

    @Test
    fun loadMoreAddsTheNextMatches() {
        val results = results()
        // Row 4 is the last of the first five matches and carries the load-more control.
        row(results, 4).findViewById<View>(R.id.load_more).performClick()
        waitFor("the next matches") { count(results) == "We have found 7 solutions for your question" }
        // The id set having seven entries shows that the two new matches were added to the list
        // without repeating any earlier one.
        assertEquals(7, results.adapter!!.resultList!!.map { it.getString("id") }.toSet().size)
    }

    /** The outside search reads the photo itself (drawn for real: native graphics), a full line sampled down as the app sends it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theWebSearchReadsThePhotoAndAResultOpensInTheWebView() {
        // Longer text is used here so that the web search has a full line to read.
        val results = results("What is the dimensional formula of velocity and of force?")
        row(results, 4).findViewById<View>(R.id.load_more_web).performClick()
        // An item count above five means web results were appended after the five matches, so row
        // 5 is the first web result.
        waitFor("the web results") { results.adapter!!.itemCount > 5 }
        row(results, 5).findViewById<View>(R.id.view_solution).performClick()
        val opened = shadowOf(results).nextStartedActivity
        // A web result opens in the in-app web view and is passed its address in the link extra.
        assertEquals(OpenWebView::class.java.name, opened.component!!.className)
        assertEquals("https://doubtnut.com/question-answer-physics/the-dimensional-formula-of-velocity-is-10102", opened.getStringExtra("link"))
    }

    @Test
    fun aPhotosTextFindsMatchingQuestionsAndOneOpens() {
        // The best match of the default question text is expected to be question 10101.
        assertEquals("10101", bestMatchOpened().question!!.postId)
    }

    @Test
    fun aQuestionBookmarkedOnItsScreenShowsInTheBookmarkList() {
        val question = bestMatchOpened()
        // The bookmark control is only shown once the question has loaded.
        waitFor("the question shown") { question.findViewById<View>(R.id.bookmark)?.isShown == true }
        question.findViewById<View>(R.id.bookmark).performClick()
        waitFor("the bookmark kept") {
            // The bookmark counts as kept only once the server log has an add_bookmark line for
            // this user that ended with a 200 reply.
            java.nio.file.Files.readAllLines(TestServer.log).any { it.contains("add_bookmark {") && it.contains("user_id=${user.getString("user_id")}") && it.endsWith("-> 200") }
        }

        val home = TestServer.openHome()
        home.findViewById<View>(R.id.home_bookmarks).performClick()
        val list = Robolectric.buildActivity(BookmarkListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitFor("the bookmark") { list.findViewById<RecyclerView>(R.id.bookmarksRecycler).let { it.isShown && it.childCount > 0 } }
        // The list's idBuilder holds the ids of the bookmarked questions it shows, here only the
        // one question just bookmarked.
        assertEquals("10101", list.idBuilder.toString())
    }

    @Test
    fun aPhotoWithNoTextAsksForAnotherPicture() {
        val sheet = photographed("")
        // The sheet's loading text tells the user that no text was found, and the main layout with
        // the chapters stays hidden.
        waitFor("the recognition") { sheet.findViewById<TextView>(R.id.loading_text)!!.text.startsWith("No Text") }
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.main_layout)!!.visibility)
    }

    @Test
    fun withTheCameraRefusedItExplainsWhyAndTakesNoPicture() {
        val camera = camera()
        // With no camera permission granted, the first intent the camera screen starts is taken to
        // be Dexter's request screen, and it is built to answer that request.
        val refused = Robolectric.buildActivity(com.karumi.dexter.DexterActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        val request = shadowOf(refused).lastRequestedPermission
        // Every permission in the request is denied, in a result array of the same length as the
        // request.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_DENIED })
        // Idling runs the denial callback, which shows the dialog explaining why the camera is
        // needed.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Camera permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        camera.findViewById<View>(R.id.captureButton).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Capturing without permission must not lead to any crop request, so the queue holds none.
        assertEquals(0, croppers(camera).count())
    }
}

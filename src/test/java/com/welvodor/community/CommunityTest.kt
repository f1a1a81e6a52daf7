/*
 * Robolectric tests of the profile picture, wallet, hall of fame, invites, personal mentor,
 * performance tab and news screens, each reached from Home for a user signed in before every test.
 * Data is seeded by posting straight to server endpoints, such as coin credits and speed test
 * answers; the screen under test is then driven by clicks. A screen Home starts is built with
 * Robolectric.buildActivity from the intent Home recorded, and waitFor holds each check until
 * asynchronous loads have arrived. PrefsHelper values such as the stored image and the api token
 * are read to check results or overwritten to set up a case.
 */
package com.welvodor.community

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.karumi.dexter.DexterActivity
import com.rd.PageIndicatorView
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.halloffame.HallOfFameActivity
import com.welvodor.home.HomeActivity
import com.welvodor.invitefriends.InviteFriendsActivity
import com.welvodor.melvanonews.MelvanoNewsActivity
import com.welvodor.personalmentor.PersonalMentorActivity
import com.welvodor.updateprofile.UpdateProfileActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.wallet.WalletActivity
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** Jobs 4, 30-32 and 35-37: profile, performance, coins, hall of fame, invites, mentor, news. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    /**
     * The Robolectric application, used for permissions, the clipboard, the content resolver and
     * PrefsHelper reads.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Set before each test; its user_id and Authorization sign every direct server post.
     */
    private lateinit var user: JSONObject

    @Before
    fun signIn() {
        user = TestServer.signedIn("Rohan")
    }

    /**
     * Opens Home through TestServer for the signed-in user.
     */
    private fun home(): HomeActivity = TestServer.openHome()

    /** The screen of type [type] that the Performance tab's entry [entryId] opens. */
    private fun <T : android.app.Activity> fromPerformanceTab(entryId: Int, type: Class<T>): T {
        val home = home()
        home.findViewById<View>(R.id.tab_performance).performClick()
        // The entry is found only after the tab has been switched, so the click waits until it is
        // shown.
        waitFor("the Performance tab's entry") { home.findViewById<View>(entryId).isShown }
        home.findViewById<View>(entryId).performClick()
        // nextStartedActivity takes Home's recorded intent, and setup runs the new screen through
        // create, start and resume.
        return Robolectric.buildActivity(type, shadowOf(home).nextStartedActivity).setup().get()
    }

    // ---------- job 4: the profile picture ----------

    /** Home's Profile entry opens the picture screen, its avatars loaded (Home's own permission request answered first). */
    private fun pictureScreen(): UpdateProfileActivity {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val home = home()
        home.findViewById<View>(R.id.home_profile).performClick()
        val screen = Robolectric.buildActivity(UpdateProfileActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Six avatar rows must be laid out before a test taps one by index.
        waitFor("the avatars") { screen.findViewById<RecyclerView>(R.id.rv_avatars).childCount == 6 }
        return screen
    }

    @Test
    fun anAvatarChosenBecomesTheProfilePicture() {
        val screen = pictureScreen()
        screen.findViewById<View>(R.id.btn_update).performClick() // nothing chosen yet
        assertEquals("Please select either image or avatar", screen.findViewById<TextView>(R.id.tv_error).text.toString())
        // Picks the third avatar, whose file then becomes the stored image.
        screen.findViewById<RecyclerView>(R.id.rv_avatars).getChildAt(2).performClick()
        screen.findViewById<View>(R.id.btn_update).performClick()
        waitFor("the update") { screen.isFinishing }
        // A finished update returns RESULT_OK and stores the chosen avatar's address under image.
        assertEquals(Activity.RESULT_OK to "https://media.example/app/avatars/Group_3.png",
            shadowOf(screen).resultCode to PrefsHelper.getInstance().getString(app, "image"))
    }

    @Test
    fun aGalleryPhotoIsUploadedOnlyOnceStorageIsAllowed() {
        val screen = pictureScreen()
        // The edit button asks for storage permission through Dexter, whose activity is built here
        // to answer the request.
        screen.findViewById<View>(R.id.iv_edit_image).performClick()
        val refused = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val request = shadowOf(refused).lastRequestedPermission
        // Denies every requested permission, which makes the screen show its storage permission
        // dialog.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("Storage permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        // Takes every intent started for a result and keeps only the choosers; each call uses up
        // the queue, so later calls see only new starts.
        val pickers = { generateSequence { shadowOf(screen).nextStartedActivityForResult?.intent }.filter { it.action == Intent.ACTION_CHOOSER }.toList() }
        assertEquals(0, pickers().size)

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Without a mounted external storage state, the picker would not be launched even with the
        // permission granted.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED) // the device's storage, where the picker writes
        screen.findViewById<View>(R.id.iv_edit_image).performClick()
        // Exactly one chooser after the permission is granted.
        val picker = pickers().single()
        val photo = byteArrayOf(1, 2, 3, 4, 5)
        val picked = Uri.parse("content://media/external/images/media/7")
        // Reading the picked content URI yields these five bytes, which are then uploaded.
        shadowOf(app.contentResolver).registerInputStream(picked, photo.inputStream())
        // Delivers the pick to the screen as if the chooser had returned the photo.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(picked))
        screen.findViewById<View>(R.id.btn_update).performClick()
        waitFor("the upload") { screen.isFinishing }
        val image = PrefsHelper.getInstance().getString(app, "image")
        // Fetches the stored image from the test server, whose address comes from the app.server
        // property, after dropping the public prefix from the stored path.
        val kept = java.net.URL(System.getProperty("app.server") + image.removePrefix("https://media.example")).readBytes()
        assertArrayEquals(photo, kept)
    }

    // ---------- job 32: the hall of fame ----------

    @Test
    fun theHallOfFameOpensFromThePerformanceTabWithItsFiveToppers() {
        val fame = fromPerformanceTab(R.id.home_hall_of_fame, HallOfFameActivity::class.java)
        val pager = fame.findViewById<ViewPager>(R.id.vpHallOfFame)
        // The pager adapter and the page indicator both hold five pages.
        assertEquals(5 to 5, pager.adapter!!.count to fame.findViewById<PageIndicatorView>(R.id.pageIndicatorViewTest).count)
        assertEquals("Arjun Verma", pager.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
        // Setting the page has to move the indicator too, which is checked on the next line.
        pager.currentItem = 2
        assertEquals(2, fame.findViewById<PageIndicatorView>(R.id.pageIndicatorViewTest).selection) // the dots follow the pages
    }

    // ---------- job 31: coins ----------

    /** Home's coins open the wallet; its balance and log once loaded. */
    private fun wallet(): WalletActivity {
        val home = home()
        home.findViewById<View>(R.id.home_coins).performClick()
        val wallet = Robolectric.buildActivity(WalletActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The balance text stays empty until the wallet's first answer arrives.
        waitFor("the balance") { wallet.findViewById<TextView>(R.id.coinsText).text.isNotEmpty() }
        return wallet
    }

    @Test
    fun coinsEarnedShowInTheWalletsBalanceAndLog() {
        // a shared question answered, as SharedQuestionActivity reports it
        TestServer.post("Learning_api/add_melvano_coins", mapOf("user_id" to user.getString("user_id"), "coin_value" to "100",
            "action" to "SHARED_QUESTION", "unique_id" to "10101"), user.getString("Authorization"))
        val wallet = wallet()
        val log = { wallet.findViewById<RecyclerView>(R.id.transaction_recycler) }
        // One credit gives exactly one log row.
        waitFor("the coin log") { log()?.childCount == 1 }
        // The SHARED_QUESTION action shows as the title "shared question" beside a balance of 100.
        assertEquals("100" to "shared question", wallet.findViewById<TextView>(R.id.coinsText).text.toString() to
            log().getChildAt(0).findViewById<TextView>(R.id.main_title).text.toString())
    }

    @Test
    fun aLongCoinLogIsPagedWhenItsFirstPageCameBeforeItsViewAndAgainAfterARefresh() {
        // Twenty-three separate one-coin credits, each with its own unique_id, so the log runs
        // past one page of 20.
        for (question in 1..23) TestServer.post("Learning_api/add_melvano_coins", mapOf("user_id" to user.getString("user_id"),
            "coin_value" to "1", "action" to "SHARED_QUESTION", "unique_id" to "$question"), user.getString("Authorization"))
        val home = home()
        home.findViewById<View>(R.id.home_coins).performClick()
        // Only create runs here, so the first page can arrive before the log's view exists.
        val opening = Robolectric.buildActivity(WalletActivity::class.java, shadowOf(home).nextStartedActivity).create()
        waitFor("the first page") { opening.get().logsFragment?.logs?.size == 20 } // before the log's view exists
        // The rest of the lifecycle then runs, and the list has to show the page that is already
        // loaded.
        val wallet = opening.start().resume().visible().get()
        val log = { wallet.findViewById<RecyclerView>(R.id.transaction_recycler) }
        // The first pass runs after opening; the second runs after a refresh, checking that paging
        // works again from a fresh first page.
        for (refreshed in listOf(false, true)) {
            waitFor("the first page shown") { log()?.adapter?.itemCount == 20 && log().childCount > 0 }
            // Scrolling to row 19, the last of the first page, loads the second page: 20 plus the
            // remaining 3 make 23.
            log().scrollToPosition(19)
            waitFor("the second page") { log().adapter!!.itemCount == 23 }
            if (refreshed) break
            log().scrollToPosition(0) // the last rows out of sight until the refreshed page is scrolled
            // Waits until row 0 is the first visible one, so the refreshed list starts at the top.
            waitFor("the top") { (log().layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition() == 0 }
            // SwipeRefreshLayout's listener sits in the private mListener field, which is read by
            // reflection and called, just as a pull to refresh would call it.
            val refresh = wallet.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.transaction_refresh)
            (refresh.javaClass.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
                as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh() // a pull to refresh
        }
    }

    @Test
    fun aNewUsersWalletHasNoCoinsAndAnEmptyLog() {
        val wallet = wallet()
        // The log may have no adapter yet, which counts as zero rows.
        assertEquals("0" to 0, wallet.findViewById<TextView>(R.id.coinsText).text.toString() to
            (wallet.findViewById<RecyclerView>(R.id.transaction_recycler)?.adapter?.itemCount ?: 0))
    }

    // ---------- job 35: invites ----------

    @Test
    fun theInviteScreenShowsTheUsersCodeToCopyAndShareAndAnEmptyHistory() {
        val home = home()
        home.findViewById<View>(R.id.home_invite).performClick()
        val invite = Robolectric.buildActivity(InviteFriendsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The invite code expected for this user is WEL followed by the user_id.
        val code = "WEL" + user.getString("user_id")
        waitFor("the invite code") { invite.findViewById<TextView>(R.id.tvInviteCode).text.toString() == code }
        assertEquals("0", invite.findViewById<TextView>(R.id.tvAffiliateBalance).text.toString())

        invite.findViewById<View>(R.id.ivCopyCode).performClick()
        val clipboard = app.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        invite.findViewById<View>(R.id.ivShare).performClick()
        // Sharing starts a chooser, and the share intent itself is wrapped in its EXTRA_INTENT.
        val shared = shadowOf(invite).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The code followed by a space, so a longer code starting with the same characters would
        // not match.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Use my invite code $code "))

        invite.findViewById<View>(R.id.llSecondTab).performClick()
        // The history page's list gets an adapter only once its data has loaded.
        waitFor("the history page") { invite.findViewById<RecyclerView>(R.id.historyList)?.adapter != null }
        assertEquals(0, invite.findViewById<RecyclerView>(R.id.historyList).adapter!!.itemCount)
    }

    /** A token the server refuses opens the session dialog, whose sign-in is the way on, not the network retry. */
    @Test
    fun anExpiredSessionOnTheInviteScreenOffersSignInInsteadOfARetry() {
        val home = home()
        // Overwritten after Home has opened, so only the invite screen's requests carry the
        // refused token.
        PrefsHelper.getInstance().putString(app, "api_tokenn", "expired")
        home.findViewById<View>(R.id.home_invite).performClick()
        val invite = Robolectric.buildActivity(InviteFriendsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Keeps only the dialogs whose base context is the invite screen, so dialogs shown by Home
        // are ignored.
        val shown = { ShadowDialog.getShownDialogs().filter { (it.context as android.content.ContextWrapper).baseContext === invite } }
        waitFor("the session dialog") { shown().any { it.findViewById<View>(R.id.tvLogin) != null } }
        assertTrue(shown().none { it.findViewById<View>(R.id.btnRetry) != null })
    }

    // ---------- job 36: a personal mentor ----------

    @Test
    fun aMentorSessionIsBookedOnceAndItsStatusShowsOnTheNextVisit() {
        val mentor = fromPerformanceTab(R.id.home_mentor, PersonalMentorActivity::class.java)
        mentor.findViewById<View>(R.id.btn_book_session).performClick()
        // The sheet's book button appears only after the sheet's content has loaded.
        waitFor("the booking sheet") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.book_session) != null }
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.book_session).performClick() // nothing chosen yet
        assertEquals("Please select both class and mode", ShadowToast.getTextOfLatestToast())
        // For each of the class and mode lists, its selector is opened, the options are awaited
        // and the second option is picked.
        for (list in listOf(R.id.class_recycler, R.id.prep_mode_recycler)) {
            sheet.findViewById<View>(if (list == R.id.class_recycler) R.id.selected_class else R.id.selected_prep_mode).performClick()
            waitFor("the options") { sheet.findViewById<RecyclerView>(list).childCount > 1 }
            sheet.findViewById<RecyclerView>(list).getChildAt(1).performClick()
        }
        sheet.findViewById<View>(R.id.book_session).performClick()
        waitFor("the booking") { ShadowToast.getTextOfLatestToast() == "Session booked successfully!" }

        // A fresh mentor screen is built with its own intent, and it has to learn the booking from
        // the server.
        val again = Robolectric.buildActivity(PersonalMentorActivity::class.java, Intent(app, PersonalMentorActivity::class.java)).setup().get()
        again.findViewById<View>(R.id.btn_book_session).performClick()
        waitFor("the booked status") { ShadowToast.getTextOfLatestToast() == "Session already booked!" }
    }

    // ---------- job 30: overall performance ----------

    /** [who]'s answers to speed test 701's first two questions (10101 is A, 10102 is B). */
    private fun speedTest(who: JSONObject, first: String, second: String) {
        // Answers for posts 10101 and 10102, in the order the test submits them.
        val answers = org.json.JSONArray().put(JSONObject().put("post_id", "10101").put("user_answer", first))
            .put(JSONObject().put("post_id", "10102").put("user_answer", second))
        TestServer.post("Learning_api_v2/submit_speed_test", mapOf("user_id" to who.getString("user_id"), "test_id" to "701",
            "questions" to answers.toString(), "total_time" to "00:01:10"), who.getString("Authorization"))
    }

    @Test
    fun thePerformanceTabCountsTheAnswersGivenInTestsAndRanksThemAmongUsers() {
        speedTest(TestServer.registerUser("Isha"), "A", "B") // both right
        speedTest(user, "A", "A") // one right, one wrong
        val home = home()
        home.findViewById<View>(R.id.tab_performance).performClick()
        // One right answer out of the user's two gives 50, shown with four decimals.
        waitFor("the overall accuracy") { home.findViewById<TextView>(R.id.tvAverageDate)?.text.toString() == "50.0000" }
        assertTrue(home.findViewById<TextView>(R.id.tlastExamDate).text.toString().toInt() >= 2) // Isha ranks above
        // The percentile is read after its % sign is removed, and it must be below 100 because
        // another user scored higher.
        assertTrue(home.findViewById<TextView>(R.id.tvBiologyPercantile).text.toString().removeSuffix("%").toDouble() < 100)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.weeklyBarChart).visibility) // today's percentile
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvMessage).visibility)
    }

    @Test
    fun theWeeksAttendanceShowsTodayOpenUntilItsActivityAndEarlierDaysMissed() {
        val home = home()
        home.findViewById<View>(R.id.tab_performance).performClick()
        val days = { home.findViewById<RecyclerView>(R.id.rvPlans) }
        // The attendance list has one row per day for the last seven days.
        waitFor("the week") { days()?.childCount == 7 }
        // The last row, index 6, is today; the row before it, index 5, is yesterday.
        val today = days().getChildAt(6)
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.tvDate).visibility)
        assertEquals(java.time.LocalDate.now().dayOfMonth.toString(), today.findViewById<TextView>(R.id.tvDate).text.toString())
        assertEquals(View.VISIBLE, days().getChildAt(5).findViewById<View>(R.id.ivCheck).visibility) // yesterday: missed
    }

    // ---------- job 37: news and exam updates ----------

    @Test
    fun theNewsScreenListsExamUpdatesAndTheNewsletterWithTheirArticlesTitles() {
        val home = home()
        home.findViewById<View>(R.id.home_news).performClick()
        // The news entry opens a dialog, and its all option starts the news screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.news_all).performClick()
        val news = Robolectric.buildActivity(MelvanoNewsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = { news.findViewById<RecyclerView>(R.id.newsList) }
        // Two exam updates come first on the default tab.
        waitFor("the exam updates") { list()?.childCount == 2 }
        assertEquals("New chapter tests for Class XII Physics", list().getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        news.findViewById<View>(R.id.newsletterTab).performClick()
        waitFor("the newsletter") {
            // The newsletter counts as shown once the pager is on page 1 and the first visible
            // title is no longer the first exam update.
            news.findViewById<ViewPager2>(R.id.newsPager).currentItem == 1 && list()?.getChildAt(0)?.findViewById<TextView>(R.id.title)?.text.toString() != "New chapter tests for Class XII Physics"
        }
    }
}

package com.welvodor.liveclass

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.filterliveclass.FilterLiveCLassActivity
import com.welvodor.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 25 and 26: browsing and subscribing to live classes, watching a lecture and commenting. */
@RunWith(RobolectricTestRunner::class)
class LiveClassesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        TestServer.signedIn("Anaya")
    }

    /** Home's Live tab, its ongoing classes loaded. */
    private fun liveTab(): Pair<HomeActivity, () -> RecyclerView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        TestServer.answerPermissionRequests(home)
        home.findViewById<View>(R.id.tab_live).performClick()
        val ongoing = { home.findViewById<RecyclerView>(R.id.ongoingCoursesRecycler) }
        waitFor("the ongoing class") { ongoing()?.childCount == 1 }
        return home to ongoing
    }

    // ---------- job 25: browse and subscribe ----------

    @Test
    fun aSubscriptionIsKeptByTheServerAndTheSubjectsClassesAreListed() {
        val (_, ongoing) = liveTab()
        ongoing().getChildAt(0).findViewById<View>(R.id.subscribe).performClick()
        waitFor("the server's message") { ShadowToast.getTextOfLatestToast() == "You are subscribed to this class" }

        val (home, again) = liveTab()
        assertEquals("Subscribed", again().getChildAt(0).findViewById<TextView>(R.id.subscribe_text).text.toString())
        home.findViewById<View>(R.id.ongoingFilterButton).performClick()
        val filter = Robolectric.buildActivity(FilterLiveCLassActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitFor("the ongoing Physics classes") { filter.findViewById<RecyclerView>(R.id.rv_live_classes)?.childCount == 1 }
        assertEquals("1", filter.findViewById<TextView>(R.id.tv_physics_total_enrolled).text.toString())
    }
}

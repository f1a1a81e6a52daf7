package com.welvodor.community

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.halloffame.HallOfFameActivity
import com.welvodor.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 4, 30-32 and 35-37: profile, performance, coins, hall of fame, invites, mentor, news. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        TestServer.signedIn("Rohan")
    }

    private fun home(): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
            .also { TestServer.answerPermissionRequests(it) }

    // ---------- job 32: the hall of fame ----------

    @Test
    fun theHallOfFameOpensFromThePerformanceTabWithItsFiveToppers() {
        val home = home()
        home.findViewById<View>(R.id.tab_performance).performClick()
        waitFor("the hall of fame entry") { home.findViewById<View>(R.id.home_hall_of_fame).isShown }
        home.findViewById<View>(R.id.home_hall_of_fame).performClick()
        val fame = Robolectric.buildActivity(HallOfFameActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val pager = fame.findViewById<ViewPager>(R.id.vpHallOfFame)
        assertEquals(5 to 5, pager.adapter!!.count to fame.findViewById<PageIndicatorView>(R.id.pageIndicatorViewTest).count)
        assertEquals("Arjun Verma", pager.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
    }
}

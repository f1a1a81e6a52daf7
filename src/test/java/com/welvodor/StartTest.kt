package com.welvodor

import android.content.Intent
import android.os.Looper
import com.welvodor.home.HomeActivity
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The launcher activity, run to the end of its splash, opens the screen the stored session calls for. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun runLauncher(): Intent {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun newUserLandsOnSignIn() {
        assertEquals(SignInActivity::class.java.name, runLauncher().component!!.className)
    }

    @Test
    fun storedUserWithTokenLandsOnHome() {
        val prefs = PrefsHelper.getInstance()
        prefs.putString(app, "id", "7")
        prefs.putString(app, "phone", "+919800000001")
        prefs.putString(app, "api_tokenn", "token")
        prefs.putString(app, "app_version", "1.0.0")
        assertEquals(HomeActivity::class.java.name, runLauncher().component!!.className)
    }
}

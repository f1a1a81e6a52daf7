/*
 * Each test seeds the preferences through PrefsHelper as a stored session would leave them, then
 * runs the manifest's launcher activity. It asserts which screen that activity started and what
 * stays stored. The shared stub server answers any token request made on the way.
 */
package com.welvodor

import android.content.Intent
import android.os.Looper
import com.welvodor.home.HomeActivity
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
    /**
     * Reading the object starts the shared server and sets app.server before any activity is
     * built.
     */
    private val server = TestServer
    private val app = RuntimeEnvironment.getApplication()

    private fun runLauncher(): Intent {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup()
        // Three seconds of looper time let the splash's delayed steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After that, there are up to 250 rounds of 20 ms, about 5 s of real time, for a network
        // answer to start the next screen. The peek leaves the intent in place.
        for (i in 0 until 250) {
            if (shadowOf(app).peekNextStartedActivity() != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Takes the started intent off the queue, so its component can be read.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun newUserLandsOnSignIn() {
        assertEquals(SignInActivity::class.java.name, runLauncher().component!!.className)
    }

    @Test
    fun storedUserWithTokenLandsOnHomeAcrossAPatchVersion() {
        // These are the keys the app reads, "api_tokenn" included as spelled. A stored 1.0.9 is
        // expected to be kept, while 1.1.0 in the next test is not.
        store("id" to "7", "phone" to "+919800000001", "api_tokenn" to "token", "app_version" to "1.0.9")
        assertEquals(HomeActivity::class.java.name, runLauncher().component!!.className)
        assertEquals("7", PrefsHelper.getInstance().getString(app, "id"))
    }

    @Test
    fun storedDataIsClearedWhenTheMinorVersionChanges() {
        store("id" to "7", "phone" to "+919800000001", "api_tokenn" to "token", "app_version" to "1.1.0")
        assertEquals(SignInActivity::class.java.name, runLauncher().component!!.className)
        // The cleared token reads back as the empty string.
        assertEquals("", PrefsHelper.getInstance().getString(app, "api_tokenn"))
    }

    @Test
    fun storedPhoneWithoutTokenFetchesOneThenLandsOnHome() {
        // The user is registered on the stub server, so the stored phone is known and a token can
        // be issued for it.
        val user = TestServer.registerUser("Meera")
        store("id" to user.getString("user_id"), "phone" to user.getString("phone"), "app_version" to "1.0.0")
        assertEquals(HomeActivity::class.java.name, runLauncher().component!!.className)
        assertTrue(PrefsHelper.getInstance().getString(app, "api_tokenn").isNotEmpty())
    }

    /** A stored phone the server does not know gets no token; the splash must still move on to Home, not stay open. */
    @Test
    fun storedPhoneTheServerDoesNotKnowStillLeavesTheSplashForHome() {
        // newPhone gives a number no registration has used yet, so the server has no user with it.
        store("id" to "7", "phone" to "+91" + TestServer.newPhone(), "app_version" to "1.0.0")
        assertEquals(HomeActivity::class.java.name, runLauncher().component!!.className)
    }

    private fun store(vararg values: Pair<String, String>) =
        values.forEach { (key, value) -> PrefsHelper.getInstance().putString(app, key, value) }
}

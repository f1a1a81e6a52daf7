/*
 * Robolectric tests that drive SignInActivity through its views against TestServer, taking each
 * SMS code or passcode from the text TestServer logs rather than from a phone. JUnit makes a new
 * instance for every test, so each test gets its own phone from TestServer.newPhone and its own
 * set-up activity, and no sign-up is shared between tests. requestCode types the phone number and
 * waits until a code for it appears in the log. createProfile builds on requestCode: it fills the
 * code boxes, waits for the profile step, registers and checks that HomeActivity was started. The
 * tests then read what sign-in saved through PrefsHelper.
 */
package com.welvodor.signin

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.waitFor
import com.welvodor.home.HomeActivity
import com.welvodor.utils.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 2 and 3: sign in by phone and code or passcode, and create a profile, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val phone = TestServer.newPhone()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup() takes the activity through create, start and resume while the test class is
     * constructed, so every test begins on a visible sign-in screen.
     */
    private val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * Gives false both when the id is missing from the layout (findViewById gives null) and when
     * the view or one of its ancestors is hidden.
     */
    private fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true

    /** The code the server stand-in sent to this phone, read from its log. */
    private fun lastCode(prefix: String): String? = TestServer.lastWordAfter(" $prefix+91$phone: ")

    /**
     * Puts character i of digits into box i, one per box, so digits must be at least as long as
     * ids or the indexing throws.
     */
    private fun type(ids: IntArray, digits: String) = ids.forEachIndexed { i, id -> view<EditText>(id).setText(digits[i].toString()) }

    /**
     * These boxes take the code sent after an SMS login; the passcode boxes on the next line
     * belong to the continue-button path that a returning user takes.
     */
    private val otpBoxes = intArrayOf(R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4)
    private val passcodeBoxes = intArrayOf(R.id.signInOtp1, R.id.signInOtp2, R.id.signInOtp3, R.id.signInOtp4)

    private fun requestCode(): String {
        view<EditText>(R.id.phoneNumberInput).setText(phone)
        view<View>(R.id.smsLoginButton).performClick()
        // The code comes in asynchronously, so the test waits until TestServer has logged one for
        // this phone.
        waitFor("the code") { lastCode("SMS to ") != null }
        return lastCode("SMS to ")!!
    }

    private fun landedOnHome() {
        // peekNextStartedActivity leaves the started intent in place; the next line's
        // nextStartedActivity then removes it while checking which activity it starts.
        waitFor("Home") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private fun createProfile(name: String) {
        type(otpBoxes, requestCode())
        // Waits for both the name field and at least one avatar item; a list with no adapter yet
        // counts as zero items.
        waitFor("the profile step with avatars") { shown(R.id.etName) && view<View>(R.id.rvAvatar).let { (it as androidx.recyclerview.widget.RecyclerView).adapter?.itemCount ?: 0 } > 0 }
        view<EditText>(R.id.etName).setText(name)
        // Picks the stream that the first test later expects to find saved as MEDICAL.
        view<View>(R.id.llMedical).performClick()
        view<View>(R.id.btnRegister).performClick()
        landedOnHome()
    }

    @Test
    fun newUserSignsInWithTheCodeFromTheLogAndCreatesAProfile() {
        createProfile("Asha")
        val prefs = PrefsHelper.getInstance()
        assertEquals("Asha", prefs.getString(app, "name"))
        assertEquals("MEDICAL", prefs.getString(app, "stream_name"))
        assertTrue(prefs.getString(app, "id").isNotEmpty())
        assertTrue(prefs.getString(app, "api_tokenn").isNotEmpty())
    }

    @Test
    fun oldUserSignsInWithPasscodeAndLandsOnHomeWithTheProfile() {
        createProfile("Ravi")
        // Clears the saved session so the second activity starts signed out; the passcode is still
        // read from TestServer's log afterwards.
        PrefsHelper.getInstance().clear()
        val passcode = TestServer.lastWordAfter(" Passcode for +91$phone: ")!!
        val again = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        again.findViewById<EditText>(R.id.phoneNumberInput).setText(phone)
        again.findViewById<View>(R.id.continueButton).performClick()
        passcodeBoxes.forEachIndexed { i, id -> again.findViewById<EditText>(id).setText(passcode[i].toString()) }
        waitFor("Home") { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        // Prefs were cleared before this sign-in, so the name here must have come back through the
        // passcode sign-in.
        assertEquals("Ravi", PrefsHelper.getInstance().getString(app, "name"))
        assertTrue(PrefsHelper.getInstance().getString(app, "api_tokenn").isNotEmpty())
    }

    @Test
    fun wrongCodeIsRefusedAndStaysOnSignIn() {
        val code = requestCode()
        // Adding 1 modulo 10000 and padding to four digits gives a wrong code that still fills all
        // four boxes: 0042 becomes 0043, and 9999 becomes 0000.
        type(otpBoxes, ((code.toInt() + 1) % 10000).toString().padStart(4, '0'))
        waitFor("the refusal") { shown(R.id.otpErrorText) }
        // Null means that no activity was started at all.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun shortPhoneNumberSendsNoCode() {
        // Five digits, too short to be accepted.
        view<EditText>(R.id.phoneNumberInput).setText("98765")
        view<View>(R.id.smsLoginButton).performClick()
        // The test only idles the main looper instead of waiting, because it expects a local
        // refusal with no server call; the next check confirms that no code was logged for the
        // phone.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown(R.id.invalidNumberText))
        assertNull(lastCode("SMS to "))
    }

    @Test
    fun daysLimitShowsTheServersRefusal() {
        // Five direct send_otp_new posts for this phone use up its allowance before the button is
        // pressed, so the app's own request is the one that gets refused.
        repeat(5) { TestServer.post("Api_controller/send_otp_new", mapOf("phone" to "+91$phone")) }
        view<EditText>(R.id.phoneNumberInput).setText(phone)
        view<View>(R.id.smsLoginButton).performClick()
        // Only checks that the latest toast contains "limit", ignoring case.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("limit", ignoreCase = true) == true }
    }
}

/*
 * These Robolectric tests drive the purchase screens end to end against TestServer, and cover a
 * locked chapter file that sends a user with no plan to the plans. Home is opened with the
 * show_plans extra to reach its plans sheet, which leads either to checkout (coupons, add-ons,
 * coins) or to the contact-details screen, and both end on PaymentActivity. Robolectric does not
 * launch the activities it records, so each screen is built or taken from the intent its caller
 * started. Dialogs are reached through ShadowDialog.getLatestDialog, so a dialog is read right
 * after the tap that shows it. Server-side effects are checked through the request log, a direct
 * post, or PrefsHelper.
 */
package com.welvodor.buying

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.TestServer
import com.welvodor.TestServer.next
import com.welvodor.TestServer.waitFor
import com.welvodor.checkout.CheckoutActivity
import com.welvodor.explorechapter.ExploreChapterActivity
import com.welvodor.home.HomeActivity
import app.explore.ExploreTestFragment
import com.google.android.material.tabs.TabLayout
import com.welvodor.coupons.CouponsActivity
import com.welvodor.payment.ActivityConfirmPayment
import com.welvodor.payment.PaymentActivity
import com.welvodor.paymentcompletion.PaymentCompletionActivity
import com.welvodor.utils.PrefsHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files

/**
 * Job 33: a plan bought from Home's plans through checkout, coupons, the details and the payment, which is never made.
 * Job 34: premium content without a plan offers the plans and stays locked; the server offers no trial.
 */
@RunWith(RobolectricTestRunner::class)
class BuyingTest {
    /**
     * The application context, used to grant permissions through its shadow and to read the
     * PrefsHelper values the screens write.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in signIn before each test, and read for the user_id and Authorization that direct posts
     * and the order-log search need.
     */
    private lateinit var user: JSONObject

    @Before
    fun signIn() {
        // The returned JSON supplies the user_id and token that the direct posts and the log
        // search use.
        user = TestServer.signedIn("arjun mehra")
        // Granted before any activity starts, so the screens find the notification permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Reads a TextView's text as a String; the view must exist in the activity, since a missing
     * one gives null and the text call throws a NullPointerException.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Home opened for its plans; the 6 months plan tapped opens checkout with the first add-on (Mock tests, Rs. 5 a day). */
    private fun checkout(): CheckoutActivity {
        // With show_plans, Home shows its plans sheet on start, and that sheet is then the latest
        // dialog.
        val home = TestServer.openHome(Intent().putExtra("show_plans", true))
        val sheet = ShadowDialog.getLatestDialog()
        // A lambda, so each check looks the recycler up again and sees its current children rather
        // than an empty early state.
        val plans = { sheet.findViewById<RecyclerView>(R.id.plans_list) }
        // Three plan rows are expected, and the tap goes to the second one, at index 1.
        waitFor("the plans") { plans().childCount == 3 }
        plans().getChildAt(1).performClick()
        // peekNextStartedActivity leaves the intent queued, so next can still take the checkout
        // start after the wait.
        waitFor("checkout") { shadowOf(home).peekNextStartedActivity()?.component?.className == CheckoutActivity::class.java.name }
        val checkout = next(home, CheckoutActivity::class.java)
        // Rs. 900 is the plan with its first add-on, before any coupon, coins or taxes; the totals
        // in the tests below are derived from it.
        waitFor("the cart's total") { text(checkout, R.id.subTotalText) == "Rs. 900 /-" }
        return checkout
    }

    /** Home's plans sheet: its selected plan (the first) paid alone opens the details screen. */
    private fun details(): ActivityConfirmPayment {
        val home = TestServer.openHome(Intent().putExtra("show_plans", true))
        val sheet = ShadowDialog.getLatestDialog()
        // No plan row is tapped: the pay button pays the sheet's preselected plan on its own, with
        // no add-on.
        waitFor("the plans") { sheet.findViewById<RecyclerView>(R.id.plans_list).childCount == 3 }
        sheet.findViewById<View>(R.id.plans_pay_plan).performClick()
        return next(home, ActivityConfirmPayment::class.java)
    }

    @Test
    fun aPlanWithAnAddOnAndACouponReachesThePaymentWhichLeavesThePlanInactive() {
        val checkout = checkout()

        checkout.findViewById<View>(R.id.couponLayout).performClick()
        // Taking the request removes it from the queue and keeps its request code, which
        // receiveResult needs later to route the coupon back to checkout.
        val request = shadowOf(checkout).nextStartedActivityForResult.intent
        // The coupons screen is built from that intent and taken through setup, because
        // Robolectric does not start it.
        val coupons = Robolectric.buildActivity(CouponsActivity::class.java, request).setup().get()
        val list = { coupons.findViewById<RecyclerView>(R.id.couponRecycler) }
        waitFor("the coupons") { list().childCount == 2 }
        // The tap on a row's apply view picks that coupon from the list; the test below types a
        // code into the input instead.
        list().getChildAt(0).findViewById<View>(R.id.apply).performClick() // SAVE10: 10% off from Rs. 500
        // The coupons screen finishes only after its check returns, so its result code and intent
        // are read after this wait.
        waitFor("the coupon's check") { coupons.isFinishing }
        // The coupons screen's own result is handed back under the original request, as the system
        // would deliver it.
        shadowOf(checkout).receiveResult(request, shadowOf(coupons).resultCode, shadowOf(coupons).resultIntent)
        waitFor("the discounted total") { text(checkout, R.id.totalText) == "Rs. 972 /-" } // 810 and 20% taxes
        // The discount line is 10% of the 900 subtotal: 900 less 90 is 810, and 810 with 20% taxes
        // is the 972 checked above.
        assertEquals("- Rs. 90 /-", text(checkout, R.id.discountText))

        checkout.findViewById<View>(R.id.payButton).performClick()
        val payment = next(checkout, PaymentActivity::class.java)
        // The nullable Dialog overload of text is used because the latest dialog may not hold
        // tvTitle until the payment answer arrives.
        waitFor("the payment's result") { text(ShadowDialog.getLatestDialog(), R.id.tvTitle) == "Payment Failed" }
        // The last order request carrying this user's id is taken from the server log; last throws
        // NoSuchElementException when no line matches, which fails the test.
        val order = Files.readAllLines(TestServer.log).last { it.contains("get_order_id") && it.contains("user_id=" + user.getString("user_id")) }
        // the cart: the plan, its add-on and the coupon
        for (field in listOf("amount=972.00", "description=6 Months", "addon_mock_test=YES", "coupon_code=SAVE10")) assertTrue(order, order.contains(field))

        // Closing the failure dialog brings up a feedback dialog, and the safe call tolerates the
        // latest dialog still being the old one while the wait runs.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvClose).performClick()
        waitFor("the reasons") { ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvFeedback)?.childCount == 4 }
        val feedback = ShadowDialog.getLatestDialog()
        // The second of the four reasons is chosen before submitting.
        feedback.findViewById<RecyclerView>(R.id.rvFeedback).getChildAt(1).performClick()
        feedback.findViewById<View>(R.id.btnSubmit).performClick()
        // The wait only peeks, so next below still finds the completion screen queued.
        waitFor("the failure screen") { shadowOf(payment).peekNextStartedActivity()?.component?.className == PaymentCompletionActivity::class.java.name }
        val done = next(payment, PaymentCompletionActivity::class.java)
        assertEquals("Payment Failed", text(done, R.id.tv_title))
        // The plan is asked about straight from the server with the user's token, so a failed
        // payment is shown to leave it inactive there as well as in the local flag.
        val plan = TestServer.post("Learning_api_v4/check_expiry_status", mapOf("user_id" to user.getString("user_id")), user.getString("Authorization"))
        assertFalse(plan.getBoolean("plan_status"))
        assertFalse(PrefsHelper.getInstance().getBoolean(app, "is_plan_active"))
    }

    @Test
    fun aCouponBelowItsMinimumCartValueIsRefused() {
        // The same cart as above, whose 900 subtotal is below the minimum that BIG20 needs.
        val checkout = checkout()
        checkout.findViewById<View>(R.id.couponLayout).performClick()
        val coupons = Robolectric.buildActivity(CouponsActivity::class.java, shadowOf(checkout).nextStartedActivityForResult.intent).setup().get()
        waitFor("the coupons") { coupons.findViewById<RecyclerView>(R.id.couponRecycler).childCount == 2 }
        // The code is typed into the input rather than picked from the list, so it goes through
        // the manual apply path.
        coupons.findViewById<EditText>(R.id.couponCodeInput).setText("BIG20") // from Rs. 5000
        coupons.findViewById<View>(R.id.applyButton).performClick()
        assertEquals("Cart value is not sufficient", ShadowToast.getTextOfLatestToast())
        // A refused code leaves the coupons screen open and returns nothing to checkout.
        assertFalse(coupons.isFinishing)
    }

    @Test
    fun coinsBeyondTheAmountPayThreeQuartersOfIt() {
        // The coins are added on the server before checkout opens, so checkout reads a balance of
        // 5000.
        TestServer.post("Learning_api/add_melvano_coins", mapOf("user_id" to user.getString("user_id"), "coin_value" to "5000",
            "action" to "DAILY_REWARD", "unique_id" to "1"), user.getString("Authorization"))
        val checkout = checkout()
        // 675 is three quarters of the 900 subtotal, the most the coins may cover although the
        // balance is larger.
        waitFor("the coins") { text(checkout, R.id.coinsAppliedText) == "675 Nova Coins Applied" }
        // 5000 less 675 leaves 4325, and the remaining 225 with 20% taxes is the 270 to pay.
        assertEquals("Remaining Balance: 4325" to "Pay Rs. 270", text(checkout, R.id.remainingBalanceText) to text(checkout, R.id.payButton))
    }

    /** An add-on added in checkout and removed again is not handed to the payment (its flag once stayed "YES"). */
    @Test
    fun anAddOnAddedAndRemovedAgainIsNotHandedToThePayment() {
        val checkout = checkout()
        val cart = { checkout.findViewById<RecyclerView>(R.id.cartRecycler) }
        // The first cart row's change button opens the plan and add-on sheet.
        cart().getChildAt(0).findViewById<View>(R.id.cart_item_change).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val addOns = { sheet.findViewById<RecyclerView>(R.id.plan_add_on_recycler) }
        // the plans come with the month buttons below the add-ons (whose rows have a bottom_layout of their own)
        waitFor("the add-ons and plans") { addOns().childCount >= 2 && sheet.findViewById<View>(R.id.minus_month).isShown }
        // Row 1 of the add-on list is tapped; row 0 is the add-on already in the cart.
        addOns().getChildAt(1).performClick() // Live classes, beside the Mock tests already in the cart
        sheet.findViewById<View>(R.id.checkout).performClick()
        // Returning from the sheet rebuilds the cart with the plan's two add-ons.
        waitFor("both add-ons in the cart") { cart().childCount == 2 }
        assertEquals("Live classes", cart().getChildAt(1).findViewById<TextView>(R.id.cart_item_name).text.toString())
        cart().getChildAt(1).findViewById<View>(R.id.cart_item_remove).performClick()
        waitFor("the live classes removed") { cart().childCount == 1 }
        // The server's answers to the removal are let in before paying, so the pay button works
        // from the cart that remains.
        TestServer.waitForEveryAnswer()

        checkout.findViewById<View>(R.id.payButton).performClick()
        // nextStartedActivity consumes the intent; only its extras are checked and the payment
        // screen is never built.
        val payment = shadowOf(checkout).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, payment.component!!.className)
        // The add-on kept reads YES and the one removed reads NO.
        assertEquals(listOf("YES", "NO"), listOf("mock_test_status", "addon_live_class").map { payment.getStringExtra(it) })
    }

    /** The month buttons step through the plans, cheapest first, and show the chosen plan's months. */
    @Test
    fun theMonthButtonsShowTheMonthsOfThePlanTheyReach() {
        val checkout = checkout()
        checkout.findViewById<RecyclerView>(R.id.cartRecycler).getChildAt(0).findViewById<View>(R.id.cart_item_change).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // The month buttons are shown once the plans under the add-ons have loaded.
        waitFor("the plans") { sheet.findViewById<View>(R.id.plus_month).isShown }
        // The first tap moves from where the sheet starts to the 6 months plan, and the next tap
        // reaches the 12 months plan.
        sheet.findViewById<View>(R.id.plus_month).performClick()
        assertEquals("6 Months", sheet.findViewById<TextView>(R.id.month_counter).text.toString())
        sheet.findViewById<View>(R.id.plus_month).performClick()
        assertEquals("12 Months", sheet.findViewById<TextView>(R.id.month_counter).text.toString())
    }

    @Test
    fun aPlanPaidAloneAsksForTheContactDetailsFirst() {
        val details = details()
        // Submitting with the email empty is refused before any screen starts.
        details.findViewById<View>(R.id.submitButton).performClick()
        assertEquals("Please enter email address", ShadowToast.getTextOfLatestToast())
        // peekNextStartedActivity is null, so the refused submit started nothing.
        assertNull(shadowOf(details).peekNextStartedActivity())

        details.findViewById<EditText>(R.id.emailEditText).setText("arjun@mail.example")
        details.findViewById<View>(R.id.submitButton).performClick()
        // With an email, the submit starts the payment screen, which is waited for by class name.
        waitFor("the payment screen") { shadowOf(details).peekNextStartedActivity()?.component?.className == PaymentActivity::class.java.name }
        val payment = shadowOf(details).nextStartedActivity
        // Plan 1 is the sheet's preselected plan; the mock-test flag is NO and the coupon extra is
        // blank, because nothing else was bought.
        assertEquals(listOf("1", "NO", ""), listOf("plan_id", "mock_test_status", "coupon_code").map { payment.getStringExtra(it) })
        assertEquals("arjun@mail.example", PrefsHelper.getInstance().getString(app, "payment_email")) // what the payment sends
    }

    @Test
    fun aLockedStudyPdfWithoutAPlanOffersThePlansAndNoTrial() {
        val home = TestServer.openHome()
        val chapters = { home.findViewById<RecyclerView>(R.id.rvTopics) }
        // The list may still be missing or empty, so a null count counts as zero.
        waitFor("the chapters") { (chapters()?.childCount ?: 0) > 0 }
        chapters().getChildAt(0).performClick()
        waitFor("the chapter screen") { shadowOf(home).peekNextStartedActivity() != null }
        val chapter = next(home, ExploreChapterActivity::class.java)
        // Tab 2 holds the chapter's study files.
        chapter.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        val files = { chapter.supportFragmentManager.fragments.filterIsInstance<ExploreTestFragment>().firstOrNull()
            ?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // The first row whose lock icon is visible, looked up again on each check because the rows
        // bind later.
        val locked = { files()?.let { list -> (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<View>(R.id.pdfLock)?.visibility == View.VISIBLE } } }
        waitFor("the formula sheet, locked") { locked() != null }

        locked()!!.performClick()
        // The dialog the locked file shows has a reminder button, which leads to the server's
        // trial check.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtRemind).performClick()
        // The trial check's answer is stored in prefs, and no_trial means no trial is offered.
        waitFor("the trial offer's answer") { PrefsHelper.getInstance().getString(app, "check_popup_status") == "no_trial" }
        // With no trial, the latest dialog has no claim button.
        assertNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnClaim))

        // A second tap on the locked file shows the offer again, and this time its subscribe
        // button is used.
        locked()!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()
        val plans = shadowOf(chapter).nextStartedActivity
        // Subscribing opens Home with the show_plans extra, the same entry that the purchase tests
        // use.
        assertEquals(HomeActivity::class.java.name to true, plans.component!!.className to plans.hasExtra("show_plans"))
        assertFalse(PrefsHelper.getInstance().getBoolean(app, "is_plan_active"))
    }

    /**
     * Returns null when the dialog lacks the view, so waits on dialogs that are still changing
     * simply retry.
     */
    private fun text(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id)?.text?.toString()
}

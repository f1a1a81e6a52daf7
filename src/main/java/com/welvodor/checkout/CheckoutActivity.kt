/*
 * Runs the checkout screen for a plan and its add-ons. It reads the cart as a JSON array from the
 * "selcted_plans" preference, where the first entry is the plan and the rest are add-ons, lists
 * the add-ons, and computes the bag total, a 20% tax and the amount to pay. Coupons chosen on the
 * coupons screen come back through an activity-result launcher and go to the server through
 * RewardPresenter. Server replies arrive through the CheckoutView callbacks, which rewrite
 * payableAmount and redraw the totals. Most cart or coupon changes end with a reward-points
 * request for the new amount. A bottom sheet picks another plan length and add-ons, saves them
 * under the same preference key and reloads the screen; paying forwards the amounts, coupon and
 * add-on flags to PaymentActivity.
 */
package com.welvodor.checkout

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.api2.RestApi
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.showAlignBottom
import cart.CartAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.coupons.CouponsActivity
import com.welvodor.home.workers.DiscountBannerWorker
import com.welvodor.payment.PaymentActivity
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.PlanAdapter
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import com.skydoves.balloon.Balloon
import contract.CheckoutView
import app.ids.ViewIds
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rewards.RewardPresenter
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The activity is also the CheckoutView handed to RewardPresenter in onCreate, so replies from the
 * presenter land in the overridden callbacks below.
 */
class CheckoutActivity : AppCompatActivity(), CheckoutView {
    /**
     * Created in onCreate; until then every request made through api?. is skipped.
     */
    private var api: RewardPresenter? = null
    /**
     * The first stored cart entry; its "plan_name" becomes the payment description.
     */
    private var selectedPlan: JSONObject? = null
    /**
     * After loadSelectedPlans this holds only the stored entries after the first one, and it is
     * the same list object the cart adapter shows.
     */
    var cartList: ArrayList<JSONObject>? = null
        private set
    /**
     * Whole-rupee amount before taxes. It starts as the cart total, is replaced by a successful
     * coupon's "payable_amount" and then by the reward reply's amount, and is the base for the 20%
     * tax in updateTotals.
     */
    var payableAmount = 0
    /**
     * Each add-on flag is the string "YES" or "NO", and is sent unchanged to PaymentActivity as an
     * extra.
     */
    var mentorStatus = "NO"
    var liveClassStatus = "NO"
    var reportsStatus = "NO"
    var shortNoteStatus = "NO"
    var exercisesStatus = "NO"
    var speedTestStatus = "NO"
    var mockTestStatus = "NO"
    var combinedStatus = "NO"
    /**
     * Set to true only by validateAndApplyCoupon and back to false when an entry is removed;
     * showCouponDialog shows its dialog only while this is true.
     */
    var couponApplied = false
    var cartAdapter: CartAdapter? = null
        private set
    /**
     * Comes from the coupons screen's "min_value" extra; a coupon is re-sent after a cart change
     * only while payableAmount is at least this value.
     */
    var minCouponValue = 0
        private set
    /**
     * Bound in onCreate before loadSelectedPlans runs, because loadSelectedPlans and the coupon
     * callbacks change its visibility.
     */
    lateinit var removeCoupon: ImageView
    private var coinsApplied = false
    /**
     * Both reward counters are written only by onRewardPointsApplied and are only read when
     * building the payment intent.
     */
    private var pendingRewardPoints = 0
    private var deductedRewardPoints = 0
    /**
     * Registered once; see the null check in loadSelectedPlans.
     */
    private var couponLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * This field and the plan-picker views below are rebound each time showPlansDialog builds a
     * new bottom sheet.
     */
    private var plansDialog: BottomSheetDialog? = null
    private var addOnAdapter: PlanAdapter? = null
    var addOnRecycler: RecyclerView? = null
        private set
    private var checkoutButton: Button? = null
    private var placeHolder: ShimmerFrameLayout? = null
    /**
     * Built by onCheckoutClick with the chosen plan at index 0, followed by the chosen add-ons,
     * which matches the order loadSelectedPlans expects.
     */
    private var selectedPlans: JSONArray? = null
    /**
     * Index into planList; the plus and minus month buttons move it and onCheckoutClick reads the
     * plan at this index.
     */
    private var currentPlanIndex = 0
    private var monthCounter: TextView? = null
    private var minusMonth: ImageView? = null
    private var plusMonth: ImageView? = null
    private var bottomLayout: RelativeLayout? = null
    var scrollHelper: LinearLayout? = null
        private set
    /**
     * Created lazily on the main looper, then reused for every delayed connection check.
     */
    private var handler: Handler? = null
    /**
     * Once this is set, showErrorDialog returns at once, so at most one error dialog is ever built
     * for this activity.
     */
    private var loginExpiryDialog: Dialog? = null
    private var addOnList: List<JSONObject>? = null
    private var planList: List<JSONObject>? = null
    /**
     * Rebuilt on every totalPriceOf call; it maps the id of each entry priced per day to "1", and
     * onAddOnsLoaded uses it to preselect add-ons already in the cart.
     */
    lateinit var addOnMap: ArrayMap<String, String>
    /**
     * Despite its name, this holds the formatted tax amount written by updateTotals;
     * proceedToPayment adds it to payableAmount.
     */
    private var discountAmount = ""
    private var couponDialog: Dialog? = null
    private var cancelDialog: Dialog? = null
    /**
     * The id of the first stored entry, sent with coupon, reward and payment requests.
     */
    var planId = ""
        private set
    /**
     * Backing store for findCachedView.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val dateFormat = SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH)
    /**
     * Formats the banner times stored in preferences by onCancelConfirmed.
     */
    private val dateTimeFormat = SimpleDateFormat("yyy-MM-dd kk:mm:ss", Locale.ENGLISH)
    /**
     * Set by totalPriceOf to the id of the last entry that has neither per-day price;
     * onPlansLoaded marks the plan with this id as selected.
     */
    private var discountedPlanId = ""
    private var rs = ""

    /**
     * Back never closes the screen directly; it always opens the cancel confirmation first.
     */
    override fun onBackPressed() {
        showCancelDialog()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
        rs = resources.getString(R.string.rs)
        (findCachedView(ViewIds.backButton) as ImageView?)?.setOnClickListener { view ->
            this.onBackClick(this, view)
        }

        // removeCoupon and the presenter must exist before loadSelectedPlans, which changes
        // removeCoupon's visibility and sends requests through api.
        removeCoupon = findViewById(R.id.remove_coupon)
        val prefs = PrefsHelper.getInstance()
        // The stored token and user id are passed straight to RestApi.create for every request
        // this screen makes.
        val apiTokenn = prefs.getString(this, "api_tokenn")
        val id = prefs.getString(this, "id")
        api = RewardPresenter(RestApi.create(apiTokenn, id), this)
        (findCachedView(ViewIds.couponCode) as TextView?)?.text = "Apply coupon"
        // The coupon field holds the placeholder at this point, so on a fresh start
        // loadSelectedPlans takes its no-coupon branch.
        loadSelectedPlans()
    }

    /**
     * The toolbar back button goes through onBackPressed, so it shows the same cancel dialog as
     * the system back key.
     */
    private fun onBackClick(activity: CheckoutActivity?, view: View) {
        onBackPressed()
    }

    /** Every add-on flag back to "NO", before the cart's add-ons raise theirs again. */
    private fun clearAddOnFlags() {
        mentorStatus = "NO"
        liveClassStatus = "NO"
        reportsStatus = "NO"
        shortNoteStatus = "NO"
        exercisesStatus = "NO"
        speedTestStatus = "NO"
        mockTestStatus = "NO"
        combinedStatus = "NO"
    }

    /**
     * Rebuilds the screen from the stored selection: it parses the cart, sets the add-on flags,
     * wires the adapter and listeners, and computes totals. It then re-sends the current coupon or
     * resets to no coupon, and either way requests reward points. It runs from onCreate and again
     * after the plans dialog saves a new selection.
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun loadSelectedPlans() {
        // The value must be a JSON array with at least one entry: malformed text makes JSONArray
        // throw JSONException, and an empty array fails at cartList!![0].
        val srcCart = PrefsHelper.getInstance().getString(this, "selcted_plans")

        val jArray = JSONArray(srcCart)
        // A fresh list on every call, so the adapter built below never shares a list with an
        // earlier cart.
        cartList = ArrayList()
        for (i in 0 until jArray.length()) {
            cartList!!.add(jArray.getJSONObject(i))
        }

        // The first stored entry is the plan itself, the rest are add-ons
        selectedPlan = cartList!![0]
        // From here cartList holds only the add-ons; the plan lives in selectedPlan and planId.
        cartList!!.removeAt(0)

        // Add-on flags are matched by case-insensitive name prefix, and only the first matching
        // prefix counts. Every flag starts at "NO", so a plan change drops the earlier cart's
        // add-ons. "combine" also raises the speed test, mock test, exercises and short note flags.
        clearAddOnFlags()
        if (cartList!!.size > 0) {
            for (i in cartList!!.indices) {
                // Every remaining entry gets "remove" = "1" before its name is matched.
                cartList!![i].put("remove", "1")
                val addOn = cartList!![i]
                // For example, an add-on named "Speed and Mock" matches "speed" first, so only
                // speedTestStatus becomes "YES" and the mock flag stays "NO".
                if (addOn.getString("add_on_name").startsWith("Live", ignoreCase = true)) {
                    liveClassStatus = "YES"
                } else if (addOn.getString("add_on_name").startsWith(
                        "Mentor",
                        ignoreCase = true
                    )
                ) {
                    mentorStatus = "YES"
                } else if (addOn.getString("add_on_name").startsWith(
                        "Report",
                        ignoreCase = true
                    )
                ) {
                    reportsStatus = "YES"
                } else if (addOn.getString("add_on_name")
                        .startsWith("Short", ignoreCase = true)
                ) {
                    shortNoteStatus = "YES"
                } else if (addOn.getString("add_on_name")
                        .startsWith("Exer", ignoreCase = true)
                ) {
                    exercisesStatus = "YES"
                } else if (addOn.getString("add_on_name")
                        .startsWith("speed", ignoreCase = true)
                ) {
                    speedTestStatus = "YES"
                } else if (addOn.getString("add_on_name")
                        .startsWith("mock", ignoreCase = true)
                ) {
                    mockTestStatus = "YES"
                } else if (addOn.getString("add_on_name")
                        .startsWith("combine", ignoreCase = true)
                ) {
                    combinedStatus = "YES"
                    speedTestStatus = "YES"
                    mockTestStatus = "YES"
                    exercisesStatus = "YES"
                    shortNoteStatus = "YES"
                }
            }
        }

        // Tooltip explaining how coins can be redeemed
        val balloon = Balloon.Builder(this)
            .setWidthRatio(0.6f)
            .setWidth(Int.MIN_VALUE)
            .setHeight(Int.MIN_VALUE)
            .setText("Up to 75% coins can be redeemed for plans with validity more than one month.")
            .setTextColorResource(R.color.timerGrey)
            .setTextSize(13f)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowSize(10)
            .setArrowPosition(0.5f)
            .setPadding(6)
            .setCornerRadius(8f)
            .setBackgroundColorResource(R.color.white)
            .setBalloonAnimation(BalloonAnimation.NONE)
            .build()

        // Tapping the coins info icon shows the tooltip built above, anchored under the icon.
        val info_question = findCachedView(ViewIds.coinsInfo) as ImageView?
        info_question?.setOnClickListener { view ->
            this.showBalloon(this, balloon, view)
        }
        // Read after the cart is parsed; a plan change replaces it on the next reload.
        planId = selectedPlan!!.getString("id")
        // The adapter is given cartList itself, so removals made on cartList below appear after
        // the notify calls.
        cartAdapter = CartAdapter(this, cartList!!)
        // The callback receives the adapter position of the entry to remove.
        cartAdapter!!.setOnRemoveListener(object : ValueCallback<Int> {
            @SuppressLint("NotifyDataSetChanged")
            override fun accept(o: Int) {
                val i = o
                // Removing the last remaining entry finishes the activity instead of leaving an
                // empty cart, and no result is set on this path.
                if (cartList!!.size == 1) {
                    finish()
                    return
                }
                // Cleared so that a coupon re-sent after the removal refreshes the totals without
                // popping the success dialog again.
                couponApplied = false
                cartList!!.removeAt(i)
                cartAdapter?.notifyItemRemoved(i)
                cartAdapter?.notifyDataSetChanged()
                // The flags are rebuilt from the entries that remain, using the same prefix
                // matching as in loadSelectedPlans.
                clearAddOnFlags()

                if (cartList!!.size > 0) {
                    for (j in cartList!!.indices) {
                        cartList!![j].put("remove", "1")
                        val addOn = cartList!![j]
                        if (addOn.getString("add_on_name")
                                .startsWith("Live", ignoreCase = true)
                        ) {
                            liveClassStatus = "YES"
                        } else if (addOn.getString("add_on_name").startsWith(
                                "Mentor",
                                ignoreCase = true
                            )
                        ) {
                            mentorStatus = "YES"
                        } else if (addOn.getString("add_on_name").startsWith(
                                "Report",
                                ignoreCase = true
                            )
                        ) {
                            reportsStatus = "YES"
                        } else if (addOn.getString("add_on_name").startsWith(
                                "Short",
                                ignoreCase = true
                            )
                        ) {
                            shortNoteStatus = "YES"
                        } else if (addOn.getString("add_on_name").startsWith(
                                "Exer",
                                ignoreCase = true
                            )
                        ) {
                            exercisesStatus = "YES"
                        } else if (addOn.getString("add_on_name").startsWith(
                                "Speed",
                                ignoreCase = true
                            )
                        ) {
                            speedTestStatus = "YES"
                        } else if (addOn.getString("add_on_name").startsWith(
                                "mock",
                                ignoreCase = true
                            )
                        ) {
                            mockTestStatus = "YES"
                        } else if (addOn.getString("add_on_name").startsWith(
                                "combine",
                                ignoreCase = true
                            )
                        ) {
                            combinedStatus = "YES"
                            speedTestStatus = "YES"
                            mockTestStatus = "YES"
                            exercisesStatus = "YES"
                            shortNoteStatus = "YES"
                        }
                    }
                }

                // Recomputed from the remaining entries; this call also rebuilds addOnMap and can
                // reset discountedPlanId.
                payableAmount = totalPriceOf(cartList!!).toInt()

                // With one entry left, a placeholder in the field is blanked. The empty text then
                // fails the length test below, and the else branch writes the placeholder back,
                // while a real code survives untouched.
                if (cartList!!.size == 1) {
                    if ((findCachedView(ViewIds.couponCode) as TextView?)!!.text.toString()
                            .equals("Apply coupon", ignoreCase = true)
                    ) {
                        (findCachedView(ViewIds.couponCode) as TextView?)!!.text = ""
                    }
                }

                // The coupon is re-sent only when the field holds a real code and the new amount
                // still meets minCouponValue. For example, with a minimum of 500 and a new total
                // of 450, the coupon is dropped and the field is reset.
                if (((findCachedView(ViewIds.couponCode) as TextView?)!!.text != "Apply coupon" && (findCachedView(
                        ViewIds.couponCode
                    ) as TextView?)!!.text.toString().trim().length > 0)
                    && (payableAmount >= minCouponValue)
                ) {
                    applyCoupon(
                        planId,
                        totalPriceOf(cartList!!),
                        (findCachedView(ViewIds.couponCode) as TextView?)!!.text.toString()
                    )
                } else {
                    // Only the first entry's "new_amount" is cleared on this path, and the list is
                    // redrawn only when it had one.
                    if (cartList!![0].has("new_amount")) {
                        cartList!![0].remove("new_amount")

                        cartAdapter?.updateList(cartList)
                        cartAdapter?.notifyDataSetChanged()
                    }
                    // Reward points are requested for the undiscounted amount, and the totals show
                    // a zero discount until the reply arrives.
                    applyRewardPoints(payableAmount.toString())
                    updateTotals("0")
                    (findCachedView(ViewIds.couponCode) as TextView?)?.text = "Apply coupon"
                    (findCachedView(ViewIds.couponCode) as TextView?)?.visibility = View.VISIBLE
                    (findCachedView(ViewIds.appliedCoupon) as TextView?)
                        ?.visibility = View.INVISIBLE
                    removeCoupon.visibility = View.GONE
                }
            }
        })
        // The change-plan action in a cart row opens the plan picker bottom sheet.
        cartAdapter?.setOnChangePlanListener(object : ValueCallback<String> {
            override fun accept(t: String) {
                showPlansDialog()
            }
        })

        // Html.fromHtml with a mode flag is used on API 24 and later; older devices get the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            (findCachedView(ViewIds.taxesLabel) as TextView?)
                ?.text = Html.fromHtml(
                "Taxes <br><small>(GST 18% + 2% Service fee)</small>",
                Html.FROM_HTML_MODE_LEGACY
            )
        } else if (Build.VERSION.SDK_INT < 24) {
            (findCachedView(ViewIds.taxesLabel) as TextView?)
                ?.text =
                Html.fromHtml("Taxes <br><small>(GST 18% + 2% Service fee)</small>")
        }
        (findCachedView(ViewIds.couponCode) as TextView?)?.setOnTouchListener { view, event ->
            this.onCouponFieldTouch(
                view,
                event
            )
        }
        (findCachedView(ViewIds.couponArrow) as ImageView?)?.setOnTouchListener { view, event ->
            this.onRemoveIconTouch(
                view,
                event
            )
        }

        // loadSelectedPlans runs again from the plans dialog while the activity is resumed, when
        // registerForActivityResult would throw; the null check keeps the first registration.
        if (couponLauncher == null) {
            couponLauncher =
                registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result ->
                    this.handleCouponResult(
                        this,
                        result
                    )
                }
        }
        (findCachedView(ViewIds.couponLayout) as ConstraintLayout?)?.setOnClickListener { view ->
            this.openCoupons(
                this,
                view
            )
        }
        (findCachedView(ViewIds.cartRecycler) as RecyclerView?)?.layoutManager = LinearLayoutManager(this)
        (findCachedView(ViewIds.cartRecycler) as RecyclerView?)?.adapter = cartAdapter
        // The coupon field, the arrow and the remove icon are all wired above; removing goes
        // through removeCouponClick.
        removeCoupon.setOnClickListener { view -> this.removeCouponClick(this, view) }
        // The starting payable amount is the undiscounted total of the entries in cartList.
        payableAmount = totalPriceOf(cartList!!).toInt()
        updateTotals("0")

        (findCachedView(ViewIds.payButton) as Button?)?.setOnClickListener { view ->
            this.proceedToPayment(
                this,
                view
            )
        }
        (findCachedView(ViewIds.whatsappButton) as ImageView?)?.setOnClickListener { view ->
            this.openWhatsApp(
                this,
                view
            )
        }
        // Same single-entry blanking as in the remove listener, so both paths decide about the
        // coupon in the same way.
        if (cartList!!.size == 1) {
            if ((findCachedView(ViewIds.couponCode) as TextView?)!!.text.toString()
                    .equals("Apply coupon", ignoreCase = true)
            ) {
                (findCachedView(ViewIds.couponCode) as TextView?)!!.text = ""
            }
        }

        if (((findCachedView(ViewIds.couponCode) as TextView?)!!.text != "Apply coupon" && (findCachedView(ViewIds.couponCode) as TextView?)!!.text.toString()
                .trim().length > 0)
            && (payableAmount >= minCouponValue)
        ) {
            applyCoupon(
                planId,
                totalPriceOf(cartList!!),
                (findCachedView(ViewIds.couponCode) as TextView?)!!.text.toString()
            )
            // This reward request goes out at once with the undiscounted total, alongside the
            // coupon request.
            applyRewardPoints(totalPriceOf(cartList!!))
        } else {
            if (cartList!![0].has("new_amount")) {
                cartList!![0].remove("new_amount")

                cartAdapter?.updateList(cartList)
                cartAdapter?.notifyDataSetChanged()
            }
            updateTotals("0")
            (findCachedView(ViewIds.couponCode) as TextView?)?.text = "Apply coupon"
            (findCachedView(ViewIds.couponCode) as TextView?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.appliedCoupon) as TextView?)?.visibility = View.INVISIBLE
            removeCoupon.visibility = View.GONE
            // The no-coupon branch also ends with a reward request for the undiscounted total.
            applyRewardPoints(totalPriceOf(cartList!!))
        }
    }

    /**
     * Acts only on RESULT_OK with a "coupon_code" extra. A non-numeric "min_value" makes toInt
     * throw; the chosen code is written into the field before it is validated and sent.
     */
    private fun handleCouponResult(activity: CheckoutActivity, result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val resultIntent = result.data
            if (resultIntent != null && resultIntent.getStringExtra("coupon_code") != null) {
                if (resultIntent.hasExtra("min_value")) {
                    minCouponValue = resultIntent.getStringExtra("min_value")!!.toInt()
                }
                (findCachedView(ViewIds.couponCode) as TextView?)?.text =
                    resultIntent.getStringExtra("coupon_code")

                activity.validateAndApplyCoupon()
            }
        }
    }

    /**
     * Passes the current code as "applied_coupon" unless the field starts with the placeholder,
     * and sends the undiscounted total twice, as "bag_total" and "cart_value".
     */
    private fun openCoupons(activity: CheckoutActivity, view: View?) {
        val intent = Intent(activity, CouponsActivity::class.java)
        val total = totalPriceOf(cartList!!)

        if (!(findCachedView(ViewIds.couponCode) as TextView?)?.text!!.toString()
                .startsWith("apply coupon", ignoreCase = true)
        ) {
            intent.putExtra(
                "applied_coupon",
                (findCachedView(ViewIds.couponCode) as TextView?)?.text!!.toString()
            )
        }
        intent.putExtra("bag_total", total)
        intent.putExtra("cart_value", total)
        intent.putExtra("plan_id", planId)
        couponLauncher?.launch(intent)
    }

    /**
     * The balloon is always anchored to the coins info view, whatever view is passed in.
     */
    private fun showBalloon(activity: CheckoutActivity, balloon: Balloon, view: View?) {
        (findCachedView(ViewIds.coinsInfo) as ImageView?)?.showAlignBottom(balloon)
    }

    /**
     * Returning false leaves the touch unconsumed, so normal click handling still runs.
     */
    private fun onRemoveIconTouch(view: View?, event: MotionEvent?): Boolean {
        return false
    }

    /**
     * Resets to no coupon: it clears the per-entry discount fields, restores payableAmount to the
     * undiscounted total, redraws with a zero discount and requests reward points again for that
     * total.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun removeCouponClick(activity: CheckoutActivity, view: View) {
        removeCoupon.visibility = View.GONE
        (findCachedView(ViewIds.appliedCoupon) as TextView?)?.visibility = View.GONE
        (findCachedView(ViewIds.couponCode) as TextView?)?.text = "Apply coupon"
        (findCachedView(ViewIds.couponCode) as TextView?)?.visibility = View.VISIBLE
        clearNewAmounts()
        cartAdapter?.updateList(cartList)
        cartAdapter?.notifyDataSetChanged()
        discountAmount = ""
        payableAmount = totalPriceOf(cartList!!).toInt()
        updateTotals("0")
        applyRewardPoints(payableAmount.toString())
    }

    /**
     * For each entry it removes "new_amount", or removes "note" only when there is no
     * "new_amount"; an entry with both keeps its "note".
     */
    private fun clearNewAmounts() {
        for (i in cartList!!.indices) {
            if (cartList!![i].has("new_amount")) {
                cartList!![i].remove("new_amount")
            } else if (cartList!![i].has("note")) {
                cartList!![i].remove("note")
            }
        }
    }

    /**
     * The parameter shadows the field of the same name; whatever string the caller passes is sent
     * as "cart_value" with the user id and planId under the "apply_reward_points" action.
     */
    private fun applyRewardPoints(payableAmount: String) {
        val par: MutableMap<String, String> = ArrayMap()
        par["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        par["cart_value"] = payableAmount
        par["plan_id"] = planId
        api?.submitPayment("apply_reward_points", par)
    }

    /**
     * Returning false leaves the touch unconsumed, so the coupon field's taps are not blocked.
     */
    private fun onCouponFieldTouch(view: View?, event: MotionEvent?): Boolean {
        return false
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCouponResponse(jResp: JSONObject) {
        (findCachedView(ViewIds.couponProgress) as ProgressBar?)?.visibility = View.GONE
        if (jResp.getString("status").equals("true", ignoreCase = true)) {
            (findCachedView(ViewIds.couponArrow) as ImageView?)?.visibility = View.GONE
            Log.e(
                "checkout",
                "actual:" + payableAmount + " after discount: " + jResp.getString("payable_amount")
            )
            clearNewAmounts()
            // Taken from the server, so the discount is whatever the server applied;
            // showCouponDialog derives the saved amount from it.
            payableAmount = jResp.getString("payable_amount").toInt()

            cartAdapter?.updateList(cartList)
            cartAdapter?.notifyDataSetChanged()

            removeCoupon.visibility = View.VISIBLE
            (findCachedView(ViewIds.couponProgress) as ProgressBar?)?.visibility = View.GONE
            (findCachedView(ViewIds.couponError) as TextView?)?.visibility = View.GONE
            // Runs before the reward request so the totals first show the coupon discount; the
            // reward reply then replaces payableAmount again.
            showCouponDialog()
            applyRewardPoints(payableAmount.toString())
        } else {
            (findCachedView(ViewIds.couponCode) as TextView?)?.text = ""
            (findCachedView(ViewIds.couponError) as TextView?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.couponError) as TextView?)?.text = jResp.getString("message")
            (findCachedView(ViewIds.couponCode) as TextView?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.appliedCoupon) as TextView?)?.visibility = View.INVISIBLE
            removeCoupon.visibility = View.GONE
            // On failure the undiscounted total is restored before the totals and the reward
            // request.
            payableAmount = totalPriceOf(cartList!!).toInt()
            updateTotals("0")
            applyRewardPoints(payableAmount.toString())
        }
    }

    @SuppressLint("DefaultLocale")
    private fun showCouponDialog() {
        // A new dialog is built on every success. requestFeature is called before setContentView
        // because the window feature has to be set before content is added.
        couponDialog = Dialog(this, R.style.DialogStyle)
        couponDialog!!.setCancelable(true)
        couponDialog!!.setCanceledOnTouchOutside(true)
        couponDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        couponDialog!!.window!!.setGravity(Gravity.CENTER)
        couponDialog!!.setContentView(R.layout.coupon_dialog)
        couponDialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // A transparent background inset by 40 dp on every side keeps the dialog clear of the
        // screen edges.
        val drawable: Drawable = ColorDrawable(Color.TRANSPARENT)
        val inset = AppController.getInstance().dpToPx(40f).toInt()

        val insetDrawable =
            InsetDrawable(drawable, inset)
        couponDialog!!.window!!.setBackgroundDrawable(insetDrawable)
        val appliedText: TextView? = couponDialog!!.findViewById(R.id.coupon_applied_text)
        val savedAmount: TextView? = couponDialog!!.findViewById(R.id.saved_amount)
        val ok: Button? = couponDialog!!.findViewById(R.id.ok)

        appliedText?.text =
            "'" + (findCachedView(ViewIds.couponCode) as TextView?)?.text + "' coupon applied!"

        resources?.getString(R.string.rs)
        // This is the amount saved, not a price before discount: for example, a total of 1000
        // minus a payable amount of 850 gives 150.
        val before_discount = totalPriceOf(cartList!!).toInt() - payableAmount
        Log.e(
            "checkout",
            "before discount: " + totalPriceOf(cartList!!) + " final: " + payableAmount
        )
        // The totals are redrawn with the saved amount as the discount line, and the tax is taken
        // from the discounted payableAmount.
        updateTotals(before_discount.toString())
        savedAmount?.text = "Rs. $before_discount /-"
        (findCachedView(ViewIds.appliedCoupon) as TextView?)?.text =
            "'" + (findCachedView(ViewIds.couponCode) as TextView?)?.text + "' coupon applied!"
        (findCachedView(ViewIds.couponCode) as TextView?)?.visibility = View.INVISIBLE
        (findCachedView(ViewIds.couponProgress) as ProgressBar?)?.visibility = View.GONE
        (findCachedView(ViewIds.appliedCoupon) as TextView?)?.visibility = View.VISIBLE
        ok?.setOnClickListener { view -> this.onCouponDialogOk(this, view) }
        // The dialog and the totals are updated on every success, but the dialog is only shown
        // when the user has just applied a coupon.
        if (couponApplied) {
            couponDialog?.show()
        }
    }

    private fun onCouponDialogOk(activity: CheckoutActivity?, view: View?) {
        couponDialog?.dismiss()
    }

    /**
     * Sums the entries and also rebuilds addOnMap. An entry with "discounted_price_per_day" costs
     * that price times "plan_validity", truncated, so 2.99 for 30 days gives 89. With
     * "price_per_day", 4 for 30 days gives 120. Any other entry uses its integer
     * "discounted_price" and sets discountedPlanId. The sum is returned as a string, for example
     * "209".
     */
    private fun totalPriceOf(list: List<JSONObject>): String {
        addOnMap = ArrayMap()
        var total = 0
        var subTotal: Int
        for (i in list.indices) {
            val obj = list[i]
            var price_per_day: Int
            if (obj.has("discounted_price_per_day")) {
                addOnMap[obj.getString("id")] = "1"
                price_per_day =
                    (obj.getString("discounted_price_per_day").toDouble()
                            * obj.getString("plan_validity").toInt()).toInt()
            } else if (list[i].has("price_per_day")) {
                addOnMap[obj.getString("id")] = "1"
                val pricePerDay = obj.getString("price_per_day").toInt()
                price_per_day = obj.getString("plan_validity").toInt() * pricePerDay
            } else {
                discountedPlanId = obj.getString("id")
                price_per_day = obj.getString("discounted_price").toInt()
            }
            subTotal = price_per_day
            total += subTotal
        }
        return total.toString()
    }


    private fun updateTotals(discount: String) {
        val subTotal = totalPriceOf(cartList!!)
        (findCachedView(ViewIds.subTotalText) as TextView?)?.text = "Rs. $subTotal /-"
        (findCachedView(ViewIds.discountText) as TextView?)?.text = "- Rs. $discount /-"
        // Taxes are 20% of the payable amount
        val taxes = (payableAmount.toDouble() / 100) * 20
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.FLOOR
        val right2point = df.format(taxes)
        discountAmount = right2point.replace(",", ".")
        (findCachedView(ViewIds.taxesText) as TextView?)?.text = "Rs. $discountAmount /-"

        val finalAmount = df.format(payableAmount + discountAmount.toDouble())

        (findCachedView(ViewIds.totalText) as TextView?)?.text = "Rs. $finalAmount /-"
        (findCachedView(ViewIds.payButton) as Button?)?.text = "Pay Rs. $finalAmount"
        Log.e("checkout", "finalamount :$payableAmount")
    }

    /**
     * The amount sent is payableAmount plus the tax as a Double string, padded to two decimals.
     * For example, 1000 plus 200.0 gives "1200.0", which becomes "1200.00".
     */
    private fun proceedToPayment(activity: CheckoutActivity, view: View) {
        val intent =
            Intent(activity, PaymentActivity::class.java)
        var amount = (payableAmount + discountAmount.toDouble()).toString()
        if (amount.contains(".")) {
            if (amount.split(".")[1].length == 1) {
                amount += "0"
            }
        }
        intent.putExtra("amount", amount)
        // The coupon code below is empty whenever the field still holds the placeholder.
        intent.putExtra("description", selectedPlan?.getString("plan_name"))
        intent.putExtra("plan_id", planId)

        // Any field text starting with "apply", in any case, is the placeholder and means no
        // coupon.
        val couponCode: String = if ((findCachedView(ViewIds.couponCode) as TextView?)?.text.toString()
                .startsWith("apply", ignoreCase = true)
        ) {
            ""
        } else {
            (findCachedView(ViewIds.couponCode) as TextView?)?.text.toString()
        }
        intent.putExtra("coupon_code", couponCode)

        // Each add-on flag goes out as its own "YES" or "NO" extra.
        intent.putExtra("addon_mentor", mentorStatus)
        intent.putExtra("addon_reports", reportsStatus)
        intent.putExtra("addon_short_note", shortNoteStatus)
        intent.putExtra("addon_live_class", liveClassStatus)
        intent.putExtra("exercises_status", exercisesStatus)
        intent.putExtra("speed_test_status", speedTestStatus)
        intent.putExtra("mock_test_status", mockTestStatus)
        intent.putExtra("combined_status", combinedStatus)

        // Both extras carry the pre-tax payableAmount, after the coupon and reward replies have
        // been applied.
        intent.putExtra("discount_price", payableAmount.toString())
        intent.putExtra("payable_amount", payableAmount.toString())
        intent.putExtra("pending_reward_points", pendingRewardPoints.toString())
        // This flag is always sent as "1", whatever the reward reply was.
        intent.putExtra(
            "is_reward_applied", "1"

        )
        intent.putExtra(
            "deducted_reward_points",
            deductedRewardPoints.toString()
        )
        // The undiscounted total of cartList, so the payment screen gets both the base price and
        // the payable amount.
        intent.putExtra("plan_plus_addon_price", totalPriceOf(cartList!!))
        Log.e("checkout", "checkout coupon: " + intent.getStringExtra("coupon_code"))
        // After the payment screen starts, this activity returns RESULT_OK with "payment_cancel"
        // set to "0" and closes.
        startActivity(intent)
        intent.putExtra("payment_cancel", "0")
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Opens a support chat link with ACTION_VIEW; if no installed app can handle it, startActivity
     * throws ActivityNotFoundException and a toast is shown instead.
     */
    private fun openWhatsApp(activity: CheckoutActivity?, view: View?) {
        try {
            val url = "http://chat.example/support"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                this@CheckoutActivity,
                "No suitable app available in your device",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Throws(JSONException::class)
    override fun onAddOnsLoaded(addOnsist: List<JSONObject>) {
        if (cartList!!.size > 1) {
            for (i in addOnsist.indices) {
                if (addOnMap.containsKey(addOnsist[i].getString("id"))) {
                    addOnsist[i].put(
                        "selected", "1"
                    )
                }
            }
        }
        addOnsist[0].put("selected", "1")
        addOnList = addOnsist
        addOnAdapter?.setPlans(addOnsist)
        addOnAdapter?.notifyDataSetChanged()
        scrollHelper?.visibility = View.VISIBLE
    }

    @SuppressLint("NotifyDataSetChanged")
    @Throws(JSONException::class)
    override fun onPlansLoaded(planList: List<JSONObject>) {
        placeHolder?.visibility = View.GONE
        for (i in planList.indices) {
            if (planList[i].getString("id") == discountedPlanId) {
                planList[i].put(
                    "selected", "1"
                )
            }
        }
        this.planList = AppController.getInstance().sortJsonList(planList as ArrayList<JSONObject>, "discounted_price")
        this.planList =
            AppController.getInstance().assignPlanColors(planList)
        // The month controls become visible only here, after the plans have arrived.
        bottomLayout?.visibility = View.VISIBLE
    }

    /**
     * Steps to the next plan when one exists and shows its validity in whole months by integer
     * division, so 90 days shows 3 and 365 shows 12. Only a tap made on the last plan dims and
     * disables the button.
     */
    private fun onPlusMonthClick(activity: CheckoutActivity, view: View) {
        if (planList!!.size > currentPlanIndex + 1) {
            minusMonth?.alpha = 1F
            minusMonth?.isEnabled = true
            currentPlanIndex++
            val validityInDays = planList!![currentPlanIndex].getString("plan_validity").toInt()
            val months = validityInDays / 30
            monthCounter?.text = "$months Months"
        } else {
            plusMonth?.alpha = 0.4f
            plusMonth?.isEnabled = false
        }
    }


    /**
     * The mirror of onPlusMonthClick: it steps back one plan, and only a tap made on the first
     * plan dims and disables the minus button.
     */
    private fun onMinusMonthClick(activity: CheckoutActivity?, view: View?) {
        if ((currentPlanIndex - 1) >= 0) {
            plusMonth?.alpha = 1f
            plusMonth?.isEnabled = true
            currentPlanIndex--
            val validityInDays = planList!![currentPlanIndex].getString("plan_validity").toInt()
            val months = validityInDays / 30
            monthCounter?.text = "$months Months"
        } else {
            minusMonth?.alpha = 0.4f
            minusMonth?.isEnabled = false
        }
    }

    /**
     * Needs at least one non-null selected add-on. The saved array holds the plan at
     * currentPlanIndex first, then each add-on with its "plan_validity" overwritten by the plan's,
     * so per-day pricing follows the chosen length: 4 a day on a 90-day plan gives 360. The screen
     * is then rebuilt from the saved array.
     */
    private fun onCheckoutClick(activity: CheckoutActivity, view: View) {
        val selectedAddOns = addOnAdapter?.getSelectedPlans()!!.filterNotNull()
        if (selectedAddOns.isEmpty()) {
            Toast.makeText(activity, "Please select at least one plan", Toast.LENGTH_SHORT).show()
        } else {
            selectedPlans = JSONArray()
            selectedPlans!!.put(planList!![currentPlanIndex])
            for (j in selectedAddOns.indices) {
                selectedAddOns[j].put(
                    "plan_validity", selectedPlans?.getJSONObject(0)!!.getString("plan_validity")
                )
                selectedPlans?.put(selectedAddOns[j])
            }
            Log.e("plans", "selected plans length: " + selectedPlans?.length())
            // The array always holds at least the plan here, so the selection is saved before the
            // reload.
            if (selectedPlans!!.length() > 0) {
                val scArr = selectedPlans!!.toString()
                PrefsHelper.getInstance().putString(activity, "selcted_plans", scArr)
            }
            plansDialog?.dismiss()
            loadSelectedPlans()
        }
    }

    /**
     * Removes the stored selection before the sheet opens; only onCheckoutClick writes it back.
     */
    fun showPlansDialog() {
        selectedPlans = JSONArray()
        PrefsHelper.getInstance().remove(this@CheckoutActivity, "selcted_plans")
        plansDialog = BottomSheetDialog(this)
        // The window feature is requested before setContentView, because it has to be set before
        // content is added.
        plansDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        plansDialog!!.window!!.setGravity(Gravity.BOTTOM)
        plansDialog!!.setCanceledOnTouchOutside(true)
        plansDialog!!.setContentView(R.layout.plans_dialog)

        plansDialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )


        // The show listener expands the sheet once it is laid out.
        plansDialog!!.setOnShowListener(PlansDialogShowListener())
        addOnRecycler = plansDialog!!.findViewById(R.id.plan_add_on_recycler)
        addOnAdapter = PlanAdapter(this, ArrayList())
        placeHolder = plansDialog!!.findViewById(R.id.place_holder)
        scrollHelper = plansDialog!!.findViewById(R.id.scroll_helper)
        // The hint scrolls to the last add-on; addOnList is only set by onAddOnsLoaded, which is
        // also what makes the hint visible.
        scrollHelper?.setOnClickListener { addOnRecycler?.smoothScrollToPosition(addOnList!!.size - 1) }

        addOnRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Hide the scroll hint at the bottom, show it again at the top
                if (!addOnRecycler?.canScrollVertically(1)!!) {
                    scrollHelper?.visibility = View.GONE
                } else if (!addOnRecycler?.canScrollVertically(-1)!!) {
                    scrollHelper?.visibility = View.VISIBLE
                }
            }
        })
        // The adapter is switched to add-on mode before it is attached.
        addOnAdapter?.setMode("add_on_mode")

        addOnRecycler?.layoutManager = LinearLayoutManager(this)
        addOnRecycler?.adapter = addOnAdapter
        checkoutButton?.isEnabled = false
        checkoutButton?.visibility = View.VISIBLE

        bottomLayout = plansDialog!!.findViewById(R.id.bottom_layout)
        // Stays hidden until onPlansLoaded, so the month controls cannot be used before the plans
        // are known.
        bottomLayout?.visibility = View.INVISIBLE

        monthCounter = plansDialog!!.findViewById(R.id.month_counter)
        minusMonth = plansDialog!!.findViewById(R.id.minus_month)
        plusMonth = plansDialog!!.findViewById(R.id.plus_month)

        plusMonth?.setOnClickListener { view: View ->
            onPlusMonthClick(this, view)
        }

        minusMonth?.setOnClickListener { view ->
            onMinusMonthClick(this, view)
        }

        checkoutButton = plansDialog!!.findViewById(R.id.checkout)
        checkoutButton?.setOnClickListener { view: View ->
            this.onCheckoutClick(this, view)
        }
        // Both requests go out before the sheet is shown; their replies fill it through
        // onPlansLoaded and onAddOnsLoaded.
        fetchPlans()
        fetchAddOns()
        plansDialog?.show()
    }

    /**
     * Sends the app's long version code, read with PackageInfoCompat, together with the user id
     * under the "get_add_ons_list" action through loadHistory.
     */
    fun fetchAddOns() {
        val par: MutableMap<String, String> = ArrayMap()
        par["version_code"] = PackageInfoCompat.getLongVersionCode(
            packageManager.getPackageInfo(
                packageName, 0
            )
        ).toString()
        par["appv5"] = "1"
        par["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        api?.loadHistory("get_add_ons_list", par)
    }

    /**
     * Requests the plan list for the current user under the "get_plan_list" action.
     */
    fun fetchPlans() {
        val par: MutableMap<String, String> = ArrayMap()
        par["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        api?.loadPlans("get_plan_list", par)
    }

    /**
     * A nested class without inner, so it holds no reference to the activity. It only works on
     * dialogs that are BottomSheetDialog, since any other type fails the cast.
     */
    class PlansDialogShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface?) {
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet: FrameLayout? = bottomSheetDialog
                .findViewById(R.id.design_bottom_sheet)

            // The sheet's parent is cast to CoordinatorLayout; that parent's own parent is relaid
            // out at the end so the changes take effect.
            val parent = bottomSheet!!.parent as CoordinatorLayout

            val behaviour = BottomSheetBehavior.from(
                bottomSheet
            )

            bottomSheet.setBackgroundResource(R.color.transparent)
            // The peek height is set to the sheet's current measured height, after the state
            // change and the transparent background.
            behaviour.state = 3

            behaviour.peekHeight = bottomSheet.height
            parent.parent.requestLayout()
        }
    }

    /**
     * Sets couponApplied before the request so that a successful reply shows the dialog. Empty
     * text only shows a toast; otherwise the progress bar appears and the code is sent when the
     * cart is not empty.
     */
    private fun validateAndApplyCoupon() {
        couponApplied = true
        val couponText = (findCachedView(ViewIds.couponCode) as TextView?)?.text!!
        if (couponText.isEmpty()) {
            Toast.makeText(this, "Enter valid coupon code", Toast.LENGTH_LONG).show()
        } else {
            (findCachedView(ViewIds.couponProgress) as ProgressBar?)?.visibility = View.VISIBLE
            if (cartList!!.size > 0) {
                applyCoupon(
                    planId,
                    totalPriceOf(cartList!!),
                    (findCachedView(ViewIds.couponCode) as TextView?)!!.text.toString()
                )
            }
        }
    }

    /**
     * "cart_value" is the amount passed in and "bag_total" is recomputed here; every caller passes
     * totalPriceOf(cartList!!), so the two are equal. The request goes out under
     * "apply_new_coupon" through loadRewards.
     */
    private fun applyCoupon(planId: String, amount: String, code: String) {
        val par: MutableMap<String, String> = ArrayMap()
        par["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        par["plan_id"] = planId
        par["cart_value"] = amount
        par["bag_total"] = totalPriceOf(cartList!!)
        par["coupon_code"] = code
        api?.loadRewards("apply_new_coupon", par)
    }

    /**
     * An empty payAmount leaves everything unchanged. Otherwise the reward counts are stored,
     * payableAmount takes the new amount, and the discount line shows the total minus the amount
     * before coins. For example, with a total of 1000 and a coupon amount of 850, a reply of "700"
     * shows 150 off, a tax of 140 and a total of 840.
     */
    override fun onRewardPointsApplied(
        payAmount: String,
        pendingRewards: Int,
        deductedRewards: String,
        sError: String
    ) {
        if (payAmount.isNotEmpty()) {
            pendingRewardPoints = pendingRewards
            // deductedRewards must be an integer string, or toInt throws.
            deductedRewardPoints = deductedRewards.toInt()
            (findCachedView(ViewIds.coinsDeductedText) as TextView?)?.text = "-$deductedRewards"
            (findCachedView(ViewIds.remainingBalanceText) as TextView?)?.text =
                "Remaining Balance: $pendingRewards"
            (findCachedView(ViewIds.coinsAppliedText) as TextView?)?.text =
                "$deductedRewards Nova Coins Applied"
            coinsApplied = true
            val prevAmount = payableAmount
            payableAmount = payAmount.toInt()
            // While the field holds the placeholder no coupon is in play, so the discount line
            // shows zero.
            if ((findCachedView(ViewIds.couponCode) as TextView?)?.text!!
                    .startsWith("Apply", ignoreCase = true)
            ) {
                updateTotals("0")
            } else {
                updateTotals((totalPriceOf(cartList!!).toInt() - prevAmount).toString())
            }
        }
    }

    /**
     * The message is ignored; after 3 seconds the connection dialog may appear, and repeated calls
     * reuse one handler and can queue several checks.
     */
    override fun scheduleConnectionCheck(message: String) {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        handler?.postDelayed({ this.checkConnectionAgain(this) }, 3000)
    }

    /**
     * Skips the dialog when the activity is no longer at least STARTED, for example when the user
     * left during the 3-second wait.
     */
    private fun checkConnectionAgain(activity: CheckoutActivity?) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            showErrorDialog("Please check your internet connection.")
        }
    }

    @SuppressLint("NonConstantResourceId")
    fun showErrorDialog(message: String) {
        if (loginExpiryDialog != null) return
        try {
            loginExpiryDialog = Dialog(this, R.style.DialogStyle)
            loginExpiryDialog!!.setCancelable(true)
            loginExpiryDialog!!.setCanceledOnTouchOutside(true)
            loginExpiryDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            loginExpiryDialog!!.window!!.setGravity(Gravity.BOTTOM)
            loginExpiryDialog!!.setContentView(R.layout.login_expiry_dialog)
            loginExpiryDialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val img: ImageView? = loginExpiryDialog!!.findViewById(R.id.img)
            val title: TextView? = loginExpiryDialog!!.findViewById(R.id.title)
            val sub_title: TextView? = loginExpiryDialog!!.findViewById(R.id.sub_title)
            val login_again: Button? = loginExpiryDialog!!.findViewById(R.id.login_again)
            if (message == "Please check your internet connection.") {
                img?.setImageResource(R.drawable.connection_error)
                title?.text = "Connection Error"
                sub_title?.text =
                    "Seems like you've lost your internet connection. Please check" + "and try again."
                login_again?.text = "Retry"
            }
            // Captured by both listeners, so a dismiss caused by the login button is not handled a
            // second time.
            var loginagainClicked = false
            login_again?.setOnClickListener {
                if (message == "session_error") {
                    loginagainClicked = true
                    val prefs = PrefsHelper.getInstance()
                    val value = prefs.getString(this, "app_version")
                    // Clearing preferences wipes the stored token and id; "app_version" is read
                    // first and written back afterwards.
                    prefs.clear()
                    prefs.putString(this, "app_version", value)
                    loginExpiryDialog?.dismiss()
                    startActivity(
                        Intent(
                            applicationContext,
                            SignInActivity::class.java
                        )
                    )
                    finish()
                } else {
                    loginExpiryDialog?.dismiss()
                    finishAffinity()
                }
            }
            // Closing the dialog by back or an outside tap does the same as pressing its button.
            loginExpiryDialog?.setOnDismissListener {
                // A dismiss caused by the button itself is already handled
                if (loginagainClicked) {
                    return@setOnDismissListener
                }
                if (message == "session_error") {
                    val prefs = PrefsHelper.getInstance()
                    val value = prefs.getString(this, "app_version")
                    prefs.clear()
                    prefs.putString(this, "app_version", value)
                    startActivity(
                        Intent(
                            applicationContext,
                            SignInActivity::class.java
                        )
                    )
                    finish()
                } else {
                    loginExpiryDialog?.dismiss()
                    finishAffinity()
                }
            }
            loginExpiryDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Caches only views that are found, so a missing id is looked up again on every call. Lookups
     * go through findViewById on the activity, so views that live only inside dialogs are not
     * found here.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * A new dialog is built on every back press. The "cancel" button confirms leaving checkout,
     * while "proceed" only closes the dialog.
     */
    @SuppressLint("SetTextI18n")
    private fun showCancelDialog() {
        cancelDialog = Dialog(this, R.style.DialogStyle)
        cancelDialog!!.setCancelable(true)
        cancelDialog!!.setCanceledOnTouchOutside(true)
        cancelDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        cancelDialog!!.window!!.setGravity(Gravity.BOTTOM)
        cancelDialog!!.setContentView(R.layout.cancel_transaction_dialog)
        cancelDialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val main_title: TextView? = cancelDialog!!.findViewById(R.id.main_title)
        val des: TextView? = cancelDialog!!.findViewById(R.id.des)
        val cancel: Button? = cancelDialog!!.findViewById(R.id.cancel)
        val proceed: Button? = cancelDialog!!.findViewById(R.id.proceed)


        main_title?.text = "Cancel Transaction"
        des?.text = "Do you wish to cancel the ongoing transaction?"
        cancel?.setOnClickListener { view : View->
            onCancelConfirmed(this, view)
        }
        proceed?.setOnClickListener { view : View ->
            onCancelDismissed(this,view)
        }
        cancelDialog?.show()
    }

    /**
     * When "banner_showed" is "banner_hidden", it stores a banner date two days ahead and a start
     * time one minute ahead, then queues DiscountBannerWorker to run once after that gap. Either
     * way it returns RESULT_OK with "payment_cancel" set to "1".
     */
    private fun onCancelConfirmed(activity: CheckoutActivity, view: View) {
        cancelDialog?.dismiss()
        val intent = Intent()
        val prefs = PrefsHelper.getInstance()
        if (prefs.getString(this, "banner_showed") == "banner_hidden") {
            val cal: Calendar = Calendar.getInstance()

            val date_v1 = AppController.getInstance().addDays(cal.time, 2)
            val formattedDate: String = dateTimeFormat.format(date_v1)

            val settingsAlarmT1 = AppController.getInstance().addMinutes(cal.time, 1)
            val formattedSettingsAlarmT:String = dateTimeFormat.format(settingsAlarmT1)
            // Both times come from the same cal instance, so the delay is exactly the gap between
            // the start time and now.
            val timeInterval: Long = settingsAlarmT1.time - cal.time.time
            prefs.putString(this, "banner_start_time", formattedSettingsAlarmT)
            prefs.putString(this, "banner_date", formattedDate)
            // Schedule the discount banner for later
            val request = OneTimeWorkRequestBuilder<DiscountBannerWorker>()
                .setInitialDelay(timeInterval, TimeUnit.MILLISECONDS)
                .build()
            WorkManager.getInstance(applicationContext).enqueue(request)

        }
        intent.putExtra("payment_cancel", "1")
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Only closes the dialog, so checkout continues unchanged.
     */
    private fun onCancelDismissed(activity: CheckoutActivity, view: View) {
        cancelDialog?.dismiss()
    }
}

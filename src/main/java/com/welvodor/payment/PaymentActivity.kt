/*
 * Drives one paid checkout from fetching the key to a result screen. Each step goes through
 * PaymentPresenter and is answered by a contract callback on this activity. onCreate copies the
 * plan and addon choices from the intent extras, then requests the key. onPaymentCreated stores
 * the key pair and builds the order. onPaymentDetailsLoaded either settles a COINS order at once
 * or opens Razorpay Checkout, whose result leads to a payment lookup, a status update and, on
 * success, a plan re-check that refreshes stored subscription data. Fields such as orderId,
 * paymentId, paymentStatus and statusInfo are shared across these callbacks, so each step relies
 * on earlier ones having filled them.
 */
package com.welvodor.payment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.home.workers.DiscountBannerWorker
import com.welvodor.payment.contracts.PaymentActivityContract
import com.welvodor.paymentcompletion.PaymentCompletionActivity
import com.welvodor.utils.PrefsHelper
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONObject

import adapters.BenefitsAdapter
import app.api2.RestApi
import app.dummy.DummyModel
import payment.presenter.PaymentPresenter

import analytics.Analytics as AnalyticsLogger
import com.welvodor.utils.AppUtils
import com.welvodor.utils.AppUtils.showProgressDialog

class PaymentActivity : AppCompatActivity(),
        PaymentActivityContract.View,
        PaymentResultWithDataListener {
    /**
     * Shared by the banner scheduling code for both the start-time and date strings. The kk
     * pattern prints hours from 1 to 24, and Locale.ENGLISH keeps the digits ASCII.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyy-MM-dd kk:mm:ss", Locale.ENGLISH)

    lateinit var logger: AnalyticsLogger

    private var description: String = ""
    private var statusDialog: Dialog? = null
    private var feedbackDialog: Dialog? = null
    private var amount: String = ""
    private var phone: String = ""
    private var orderId: String = ""
    private var paymentId: String = ""
    private var planId: String = ""
    /**
     * Starts as "initiated". It becomes "fail" in onPaymentError, or "credit" when a captured
     * payment or a COINS order is seen. updatePaymentStatus sends whatever value it holds at that
     * moment.
     */
    private var paymentStatus: String = "initiated"
    private var statusInfo: String = ""
    private var razorpayKey: String = ""
    private var razorpaySecret: String = ""
    private var email: String = ""
    private var couponCode: String = ""
    /**
     * These "NO" defaults are replaced in onCreate by the extra, or by an empty string when the
     * extra is missing, so only addonCombined keeps "NO".
     */
    private var addonMentor = "NO"
    private var addonLiveClass = "NO"
    private var addonReports = "NO"
    private var addonShortNote = "NO"
    private var addonCombined = "NO"
    private var speedTestStatus = "NO"
    private var mockTestStatus = "NO"
    private var exercisesStatus = "NO"
    private var discountPrice = ""
    private var planPlusAddonPrice = ""
    private var pendingRewardPoints = ""
    private var deductedRewardPoints = ""
    private var currentSelectedPlan: String = ""

    lateinit var presenter: PaymentPresenter
    lateinit var progressDialog: Dialog
    /**
     * The intent extras must be present, since the double-bang on intent and extras throws
     * otherwise. The presenter is built before any request, and fetchPaymentKey runs last so that
     * every field the later steps read is already set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        logger = AnalyticsLogger

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val bundle = intent!!.extras!!
        presenter = PaymentPresenter(RestApi.create(PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")), this)
        currentSelectedPlan = bundle.getString("current_selected_plan") ?: ""
        amount = bundle.getString("amount") ?: ""
        Log.e("current_amount", amount)
        description = bundle.getString("description") ?: ""
        phone = PrefsHelper.getInstance().getString(this, "phone")
        planId = bundle.getString("plan_id") ?: ""
        couponCode = bundle.getString("coupon_code") ?: ""
        addonMentor = bundle.getString("addon_mentor") ?: ""
        addonReports = bundle.getString("addon_reports") ?: ""
        speedTestStatus = bundle.getString("speed_test_status") ?: ""
        mockTestStatus = bundle.getString("mock_test_status") ?: ""
        exercisesStatus = bundle.getString("exercises_status") ?: ""
        addonShortNote = bundle.getString("addon_short_note") ?: ""
        addonLiveClass = bundle.getString("addon_live_class") ?: ""
        discountPrice = bundle.getString("discount_price") ?: ""
        planPlusAddonPrice = bundle.getString("plan_plus_addon_price") ?: ""
        // addonCombined is never read from the extras and is always sent as "NO".
        addonCombined = "NO"
        deductedRewardPoints = bundle.getString("deducted_reward_points") ?: ""
        pendingRewardPoints = bundle.getString("pending_reward_points") ?: ""
        // Warms up Razorpay Checkout ahead of the later openCheckout call.
        Checkout.preload(this)
        email = PrefsHelper.getInstance().getString(this, "payment_email")
        fetchPaymentKey()
    }

    /**
     * Builds the order request from stored profile values and the extras. amount is sent both as
     * amount and as payable_amount, the app versionName goes in as device_info, and coupon_code is
     * added only when a coupon was passed in. The blocking progress dialog shown here is dismissed
     * in onPaymentDetailsLoaded.
     */
    private fun createOrder() {
        showProgress("Please wait and do not press back...")
        val params = HashMap<String, String>()
        params["name"] = PrefsHelper.getInstance().getString(this, "name")
        params["email"] = email
        params["amount"] = amount
        params["phone"] = PrefsHelper.getInstance().getString(this, "payment_phone")
        params["description"] = description
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["plan_id"] = planId
        params["addon_reports"] = addonReports
        params["addon_short_note"] = addonShortNote
        params["addon_combined"] = addonCombined
        params["addon_mentor"] = addonMentor
        params["addon_exercises"] = exercisesStatus
        params["addon_speed_test"] = speedTestStatus
        params["addon_mock_test"] = mockTestStatus
        params["addon_live_class"] = addonLiveClass
        params["current_selected_plan"] = currentSelectedPlan
        params["payable_amount"] = amount
        params["pending_reward_points"] = pendingRewardPoints
        params["is_reward_applied"] = "1"
        params["deducted_reward_points"] = deductedRewardPoints
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        val version = pInfo.versionName
        params["device_info"] = version
        if (couponCode.isNotEmpty()) {
            params["coupon_code"] = couponCode
        }
        Log.e("check_payment_options", "create order: ${Gson().toJson(params)}")
        presenter.fetchPaymentMethods("get_order_id", params)
    }

    /**
     * Creates a fresh non-cancelable dialog on every call and assigns it to progressDialog.
     * onPaymentDetailsLoaded and onPaymentStatusUpdated dismiss it, so one of them must follow
     * each call. Any exception while building it becomes a toast rather than a crash.
     */
    private fun showProgress(msg: String) {
        try {
            progressDialog = Dialog(this)
            progressDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog.setContentView(R.layout.progress_dialog)
            val textView = progressDialog.findViewById<TextView>(R.id.message)
            textView.text = msg
            textView.setTextColor(Color.WHITE)
            progressDialog.setCancelable(false)
            // Showing a dialog while the activity is finishing is skipped, because its window may
            // already be going away.
            if (!isFinishing) {
                progressDialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * First request of the flow, and also the retry path from the failure dialog; only the user id
     * is sent.
     */
    private fun fetchPaymentKey() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        presenter.fetchPaymentReceipt("get_key", params)
    }

    /**
     * Needs orderId from onPaymentDetailsLoaded and the key pair from onPaymentCreated, so it runs
     * only after Checkout has been opened for a known order.
     */
    private fun verifyPayment() {
        val params = ArrayMap<String, String>()
        params["order_id"] = orderId
        params["key"] = razorpayKey
        params["secret"] = razorpaySecret
        presenter.loadPayments(params)
    }

    /**
     * The chosen reason lives in the local title, which the adapter click handler writes and the
     * submit button reads. Submit requires a selection, and for "Others" also a typed message.
     * Every other choice is sent as its own label text.
     */
    private fun showFeedbackDialog() {
        var title = ""
        val adapter by lazy { BenefitsAdapter() }

        feedbackDialog = Dialog(this)
        feedbackDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        feedbackDialog?.setCancelable(true)
        feedbackDialog?.setCanceledOnTouchOutside(false)
        feedbackDialog?.setContentView(R.layout.dialog_payment_feedback)
        feedbackDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val rvFeedback = feedbackDialog?.findViewById<RecyclerView>(R.id.rvFeedback)
        val btnSubmit = feedbackDialog?.findViewById<Button>(R.id.btnSubmit)
        val etMessage = feedbackDialog?.findViewById<EditText>(R.id.etMessage)
        feedbackDialog?.findViewById<TextView>(R.id.txtClose)?.setOnClickListener {
            feedbackDialog?.dismiss()
        }
        btnSubmit?.setOnClickListener {
            if (title == "") {
                Toast.makeText(this, "Please select reason", Toast.LENGTH_SHORT).show()
            } else if (title == "Others") {
                if (etMessage?.text?.trim().toString().isNotEmpty()) {
                    submitFailReason(etMessage?.text.toString())
                } else {
                    Toast.makeText(this, "Please enter reason", Toast.LENGTH_SHORT).show()
                }
            } else {
                submitFailReason(title)
            }
        }
        adapter.replaceItems(listOf(DummyModel("Technical issue with the bank", false),
                DummyModel("I was just exploring the app", false),
                DummyModel("Desired payment option missing", false),
                DummyModel("Others", false)))
        rvFeedback?.adapter = adapter
        (rvFeedback?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvFeedback?.itemAnimator = null
        // Marks only the tapped row as selected, then redraws the list. Picking "Others" reveals
        // the message field, and any other row hides it again.
        adapter.clickHandler = (object : BenefitsAdapter.OnBenefitClickListener {
            override fun onItemClick(item: DummyModel, position: Int) {
                title = item.text
                if (item.text == "Others") {
                    etMessage?.visibility = View.VISIBLE
                } else {
                    etMessage?.visibility = View.GONE
                }
                for (item in 0 until adapter.items.size) {
                    adapter.items[item].isSelected = position == item
                }
                adapter.notifyDataSetChanged()
            }
        })
        // Every way this dialog closes ends here: the close text, a back press, or onPaymentFailed
        // after a submit. Each opens the completion screen with status "failed" and finishes this
        // activity.
        feedbackDialog?.setOnDismissListener {
            startActivity(Intent(this, PaymentCompletionActivity::class.java)
                    .putExtra("order_id", orderId).putExtra("status", "failed"))
            finish()
        }
        feedbackDialog?.show()
    }

    /**
     * Shows the shared AppUtils progress dialog, not progressDialog, which is why onPaymentFailed
     * closes it through AppUtils.dismissDialog.
     */
    fun submitFailReason(reason: String) {
        showProgressDialog()
        Log.e("check_submit_feedback", "callSubmitFeedback reason $reason, orderId $orderId")
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["order_id"] = orderId
        params["fail_reason"] = reason
        presenter.fetchPaymentInfo("submit_payment_fail_reason", params)
    }

    /**
     * Called only from onPaymentStatusUpdated when the update reports a true status. It asks for
     * the user's current plan state with check_expiry_status.
     */
    fun checkPlanExpiry() {
        val param = ArrayMap<String, String>()
        param["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        presenter.fetchPaymentDetails("check_expiry_status", param)
    }

    /**
     * Full-screen result dialog keyed on the exact string "Success"; any other value takes the
     * failure branch. On success the close text is hidden, and dismissing leads to the completion
     * screen. On failure, dismissing opens the feedback dialog.
     */
    fun showPaymentStatus(status: String) {
        statusDialog = Dialog(this)
        statusDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        statusDialog?.setContentView(R.layout.dialog_payment_status_full_screen)
        statusDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        statusDialog?.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val tvTitle = statusDialog?.findViewById<TextView>(R.id.tvTitle)
        val ivPaymentStatus = statusDialog?.findViewById<ImageView>(R.id.ivAdsBackground)
        val tvDescription = statusDialog?.findViewById<TextView>(R.id.tvDescription)
        val tvButton = statusDialog?.findViewById<TextView>(R.id.tvButton)
        val tvClose = statusDialog?.findViewById<TextView>(R.id.tvClose)
        tvClose?.setOnClickListener {
            statusDialog?.dismiss()
        }
        if (status == "Success") {
            logger.logEvent("payment_success")
            tvTitle?.text = "Payment Successful"
            ivPaymentStatus?.setImageResource(R.drawable.ic_payment_status_success)
            tvDescription?.text = "Your payment for order ID $orderId is successful. Kindly contact customer support support@app.example for any queries"
            tvButton?.text = "Okay"
            tvClose?.visibility = View.GONE
        } else {
            logger.logEvent("payment_fail")
            tvTitle?.text = "Payment Failed"
            ivPaymentStatus?.setImageResource(R.drawable.ic_payment_status_failed)
            tvDescription?.text = "Looks like your payment for order ID $orderId wasn't successful. Kindly contact our customer support support@app.example for any queries"
            tvButton?.text = "Retry Payment"
            tvClose?.visibility = View.VISIBLE
        }
        // On failure, the button both restarts the whole flow through fetchPaymentKey and, by
        // dismissing, brings up the feedback dialog through the listener below.
        tvButton?.setOnClickListener {
            statusDialog?.dismiss()
            if (status == "Success") {
                finish()
            } else {
                fetchPaymentKey()
            }
        }
        statusDialog?.setOnDismissListener {
            if (status == "Success") {
                startActivity(Intent(this, PaymentCompletionActivity::class.java)
                        .putExtra("order_id", orderId).putExtra("status", "success"))
                finish()
            } else {
                showFeedbackDialog()
            }
        }
        statusDialog?.show()
    }

    /**
     * Even after Checkout reports an error, the order is still checked through verifyPayment.
     * paymentStatus stays "fail" unless that lookup finds a captured payment. A null response is
     * stored as the literal text "null". paymentId is not set here, so it keeps its previous
     * value.
     */
    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        Log.e("payment", "onPaymentError: $response")
        paymentStatus = "fail"
        statusInfo = response ?: "null"
        showProgress("Please wait and do not press back")
        verifyPayment()
    }

    /**
     * paymentData must be non-null. The payment id is kept for updatePaymentStatus, while
     * paymentStatus keeps its current value until onPaymentsLoaded sees a captured entry.
     */
    override fun onPaymentSuccess(orderId: String?, paymentData: PaymentData?) {
        showProgress("Please wait and do not press back")
        paymentId = paymentData!!.paymentId
        verifyPayment()
    }

    /**
     * A single entry with status "captured", in any letter case, marks the order as credit. For
     * example, a failed attempt followed by a captured one yields "credit". With no captured
     * entry, or an empty list, the status left by the Checkout callback is sent unchanged, such as
     * "fail" after onPaymentError.
     */
    override fun onPaymentsLoaded(list: List<JSONObject>) {
        for (index in list.indices) {
            val status = list[index].getString("status")
            if (status.equals("captured", ignoreCase = true)) {
                paymentStatus = "credit"
                statusInfo = "credit"
                updatePaymentStatus()
                return
            }
        }
        Log.e("payment", "onPaymentsLoaded: $list")
        updatePaymentStatus()
    }

    /**
     * A reply without an id ends the activity with a toast. For a COINS currency no Checkout is
     * opened: the order is reported as credit at once with an empty paymentId. Any other currency
     * opens Checkout, using the amount from the extras rather than from this reply.
     */
    override fun onPaymentDetailsLoaded(data: JSONObject) {
        Log.e("check_create_order", "onOrderIdCreated $data")
        progressDialog.dismiss()
        if (!data.has("id")) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        orderId = data.getString("id")
        val currency = data.getString("currency")
        if (currency.equals("COINS", true)) {
            showProgress("Please wait and do not press back")
            paymentStatus = "credit"
            statusInfo = "credit"
            paymentId = ""
            updatePaymentStatus()
        } else
            openCheckout("Example Academy", description, amount, orderId)
    }

    /**
     * Both key and secret_key must be in the reply, since JSONObject.getString throws when a name
     * is missing, and in that case no order is created.
     */
    override fun onPaymentCreated(data: JSONObject) {
        razorpayKey = data.getString("key")
        razorpaySecret = data.getString("secret_key")
        createOrder()
    }

    /**
     * Razorpay takes the amount in the smallest currency unit, so amount "499" becomes 499.0 times
     * 100 and is sent as "49900.0". A blank or non-numeric amount throws inside the try and is
     * only logged, which leaves Checkout unopened after the progress dialog was already dismissed.
     * Prefill reads the same stored keys that createOrder sent.
     */
    private fun openCheckout(name: String, description: String, amount: String,
                             orderId: String) {
        val checkout = Checkout()
        checkout.setKeyID(razorpayKey)
        // The logo drawable is chosen by API level, with a separate asset for level N and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            checkout.setImage(R.drawable.ic_melvano_logo_small_new)
        } else {
            checkout.setImage(R.drawable.ic_melvano_logo_small)
        }
        try {
            val options = JSONObject()
            options.put("name", name)
            options.put("description", description)
            options.put("order_id", orderId)
            options.put("currency", "INR")
            options.put("amount", (amount.toDouble() * 100).toString())
            val preFill = JSONObject()
            preFill.put("name", PrefsHelper.getInstance().getString(this, "name"))
            preFill.put("email", PrefsHelper.getInstance().getString(this, "payment_email"))
            preFill.put("contact", PrefsHelper.getInstance().getString(this, "payment_phone"))
            options.put("prefill", preFill)
            Log.e("check_payment_options", options.toString())
            checkout.open(this, options)
        } catch (e: Exception) {
            Log.e("PaymentAct", "Error in starting Razorpay Checkout", e)
        }
    }

    /**
     * Dismisses the feedback dialog, whose dismiss listener then opens the completion screen with
     * status "failed" and finishes. It also closes the AppUtils progress dialog that
     * submitFailReason showed.
     */
    override fun onPaymentFailed(response: JSONObject) {
        Log.e("check_submit_feedback", response.toString())
        feedbackDialog?.dismiss()
        AppUtils.dismissDialog()
        Toast.makeText(this, "Thanks for your feedback", Toast.LENGTH_SHORT).show()
    }

    /**
     * Stores the returned plan fields in preferences, writing an empty string for any that are
     * missing, then shows the success dialog.
     */
    override fun onPaymentSucceeded(result: JSONObject) {
        Log.e("home", "expiry checked: $result")
        // An explicit JSON null for amount_paid is treated the same as a missing field.
        if (result.has("amount_paid") && !result.isNull("amount_paid")) {
            val planAmount = result.getString("amount_paid")
            PrefsHelper.getInstance().putString(this, "plan_price", planAmount)
        } else {
            PrefsHelper.getInstance().putString(this, "plan_price", "")
        }
        if (result.has("start_date")) {
            val startDate = result.getString("start_date")
            PrefsHelper.getInstance().putString(this, "start_date", startDate)
        } else {
            PrefsHelper.getInstance().putString(this, "start_date", "")
        }
        if (result.has("end_date")) {
            val planEnd = result.getString("end_date")
            PrefsHelper.getInstance().putString(this, "end_date", planEnd)
        } else {
            PrefsHelper.getInstance().putString(this, "end_date", "")
        }
        // plan_status drives both the stored flag and the in-memory AppController.isSubscribed.
        // The paid flag is set to true only for the listed validity values and is left as it was
        // for any other value. When plan_status is absent, both stored flags and isSubscribed are
        // cleared.
        if (result.has("plan_status")) {
            val key = result.getBoolean("plan_status")
            PrefsHelper.getInstance().putBoolean(this, "is_plan_active", key)
            AppController.isSubscribed = key
            if (result.has("plan_validity")) {
                when (result.getString("plan_validity")) {
                    "30" -> {
                        PrefsHelper.getInstance().putBoolean(this, "is_paid_plan_active", true)
                        PrefsHelper.getInstance().putString(this, "plan_validity_new", "30")
                    }
                    "360" -> {
                        PrefsHelper.getInstance().putBoolean(this, "is_paid_plan_active", true)
                        PrefsHelper.getInstance().putString(this, "plan_validity_new", "360")
                    }
                    "180" -> {
                        PrefsHelper.getInstance().putBoolean(this, "is_paid_plan_active", true)
                        PrefsHelper.getInstance().putString(this, "plan_validity_new", "180")
                    }
                    "90" -> {
                        PrefsHelper.getInstance().putBoolean(this, "is_paid_plan_active", true)
                        PrefsHelper.getInstance().putString(this, "plan_validity_new", "90")
                    }
                    "720" -> {
                        PrefsHelper.getInstance().putBoolean(this, "is_paid_plan_active", true)
                        PrefsHelper.getInstance().putString(this, "plan_validity_new", "720")
                    }
                }
            }
        } else {
            AppController.isSubscribed = false
            PrefsHelper.getInstance().putBoolean(this, "is_plan_active", false)
            PrefsHelper.getInstance().putBoolean(this, "is_paid_plan_active", false)
        }
        // Maps the validity string to a display name; for example, "180" gives "6 Months". An
        // unlisted value such as "45" stores an empty name.
        if (result.has("plan_validity")) {
            val planName = when (result.getString("plan_validity")) {
                "30" -> {
                    "1 Month"
                }
                "1800" -> {
                    "Lifetime"
                }
                "1" -> {
                    "1 Day"
                }
                "180" -> {
                    "6 Months"
                }
                "7" -> {
                    "1 Week"
                }
                "360" -> {
                    "1 Year"
                }
                "90" -> {
                    "3 Months"
                }
                else -> ""
            }
            PrefsHelper.getInstance().putString(this, "current_plan_name", planName)
        } else {
            PrefsHelper.getInstance().putString(this, "current_plan_name", "")
        }
        result.has("plan_name")
        showPaymentStatus("Success")
    }

    /**
     * Closes the progress dialog shown before the update. A true status clears the stored banner
     * state and moves on to checkPlanExpiry, so the success dialog appears only after the plan
     * data is refreshed. A false status goes to the failure dialog.
     */
    override fun onPaymentStatusUpdated(data: JSONObject) {
        progressDialog.dismiss()
        if (data.getBoolean("status")) {
            PrefsHelper.getInstance().putString(this, "show_payment_dialog", "1")
            PrefsHelper.getInstance().putString(this, "banner_showed", "")
            PrefsHelper.getInstance().putString(this, "banner_date", "")
            PrefsHelper.getInstance().putString(this, "banner_start_time", "")
            checkPlanExpiry()
        } else {
            // A hidden discount banner is scheduled to show again a minute from now
            if (PrefsHelper.getInstance().getString(this, "banner_showed") == "banner_hidden") {
                val cal = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH)
                // banner_date comes from addDays with 2 and is formatted with the shared
                // dateFormat, not with the date-only sdf.
                val dayAfterTwo: Date = AppController.getInstance().addDays(cal.time, 2)
                val oneMinAhead: Date = AppController.getInstance().addMinutes(cal.time, 1)
                val startTime: String = dateFormat.format(oneMinAhead)
                PrefsHelper.getInstance().putString(this, "banner_start_time", startTime)
                val dateString: String = dateFormat.format(dayAfterTwo)
                PrefsHelper.getInstance().putString(this, "banner_date", dateString)
                // Both times come from the same Calendar instant, so the delay is exactly the
                // offset that addMinutes applied, and the worker runs at the moment stored in
                // banner_start_time.
                val differenceInMilli = oneMinAhead.time - cal.time.time
                val uploadWorkRequest = OneTimeWorkRequest.Builder(DiscountBannerWorker::class.java).setInitialDelay(differenceInMilli, TimeUnit.MILLISECONDS).build()
                WorkManager.getInstance(applicationContext).enqueue(uploadWorkRequest)
            }
            showPaymentStatus("Failed")
        }
    }

    override fun showError(message: String) {

    }

    /**
     * Reports the final outcome for the order. paymentId is empty for COINS orders. statusInfo
     * holds the Checkout error text, "credit", or an empty string when nothing set it.
     */
    private fun updatePaymentStatus() {
        val params = HashMap<String, String>()
        params["order_id"] = orderId
        params["payment_id"] = paymentId
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["plan_id"] = planId
        params["status"] = paymentStatus
        params["is_reward_applied"] = "1"
        params["deducted_reward_points"] = deductedRewardPoints
        params["status_info"] = statusInfo
        presenter.checkPaymentStatus("update_payment_status", params)
    }
}

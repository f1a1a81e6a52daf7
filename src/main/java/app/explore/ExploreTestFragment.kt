/*
 * Shows the study materials for one topic and decides, for each tapped file, whether it opens
 * directly, opens after a rewarded ad, or leads to a subscription or free-trial offer; it also
 * starts mock tests and performance screens behind another rewarded ad. refreshTopics reads the
 * saved topic_id and sends a request through TestPresenter, and the result comes back in
 * showRewards, which fills the adapter; the adapter reports row taps to onFileClick. Two rewarded
 * ads are shared through static AppController fields: selectCallback holds the ad in front of PDFs
 * and successCallback the ad in front of tests, and each is filled by its load callback class and
 * set back to null after use. Whether a plan is active is read afresh from the "is_plan_active"
 * preference on each check, and showTotals rewrites that preference and then redraws the list.
 * exploreTestPresenter exists only after onViewCreated, so no request method may run before it.
 */
package app.explore

import com.welvodor.utils.AppUtils.showProgressDialog
import com.welvodor.utils.AppUtils
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.explorechapter.ExploreChapterActivity
import com.welvodor.explorechapter.NewPdfActivity
import com.welvodor.home.HomeActivity
import com.welvodor.performance.PerformanceActivity
import com.welvodor.test.TestActivity
import com.welvodor.utils.PrefsHelper
import app.ids.ViewIds
import app.api2.RestApi
import swipe.OnSwipeTouchListener
import explore.ExploreTestAdapter
import material.MaterialResponse
import presenters.TestPresenter
import views.ProgressView
import views.RewardView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Implements the presenter's RewardView and ProgressView callbacks and the adapter's click
 * listener, so server results and row taps both land in this class.
 */
class ExploreTestFragment : Fragment(), RewardView, ProgressView,
        ExploreTestAdapter.AdapterListener {
    /**
     * Assigned in onViewCreated; every request helper uses it, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var exploreTestPresenter: TestPresenter
    /**
     * Read only with safe calls, so when it is null the test_id extra is null and the saved test
     * name is empty.
     */
    private var testJson: JSONObject? = null
    /**
     * Set to true by onTrialRewardEarned and read by the PDF ad's dismiss callback, which opens
     * the PDF only when this is true.
     */
    var isRewardEarned: Boolean = false
        private set
    /**
     * Chooses between opening PerformanceActivity with performanceId and opening the mock test
     * once the test ad closes or is unavailable.
     */
    var isPerformanceMode: Boolean = false
        private set
    /**
     * A snapshot taken in onViewCreated; the other checks call isPlanActive() each time so they
     * see later changes to the preference.
     */
    private var planActive = false
    var performanceId: String = ""
        private set
    /**
     * onFileClick sets this and materialFileName before any dialog or ad appears, because the ad
     * callbacks take no arguments and open the PDF from these fields later.
     */
    var materialUrl: String = ""
        private set
    var materialFileName: String = ""
        private set

    private var currentTopic: String = ""

     /**
      * A new Dialog is created and stored here on every showPremiumDialog call; its click and
      * dismiss listeners act on whatever this field holds.
      */
     lateinit var premiumDialogNew: Dialog

     /**
      * Exists only after the first trial offer, so every use outside showFreeTrialDialog first
      * checks isInitialized.
      */
     lateinit var freeTrialDialog: Dialog
    /**
     * Cleared before each refill in showRewards, so a refresh replaces the rows instead of adding
     * to them.
     */
    private var categories = ArrayList<MaterialResponse.Data>()
    /**
     * One adapter instance lives for the whole fragment; refreshTopics attaches the same object
     * again and keeps its listener and items.
     */
    private val adapter: ExploreTestAdapter by lazy {
        ExploreTestAdapter()
    }

    // Load fresh data for the current topic
    private fun loadMaterialList(topicId: String) {
        // Request parameters are the stored user "id" and the given topic; the reply is expected
        // in showRewards.
        val map: MutableMap<String, String> = ArrayMap()
        map["user_id"] = PrefsHelper.getInstance().getString(requireActivity(), "id")
        map["topic_id"] = topicId
        exploreTestPresenter.loadMaterials("get_material_list", map)
    }

    /**
     * Loading is asynchronous: TrialAdCallback puts the ad into successCallback later, so a show
     * attempt right after this call can still find the slot empty.
     */
    private fun loadTrialAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
                requireContext(),
                "YOUR_TRIAL_AD_UNIT_ID",
                adRequest,
                TrialAdCallback()
        )
    }

    /**
     * Only attaches the full-screen callbacks to the PDF ad in selectCallback; the ad itself is
     * shown by showRewardAdOrOpenMaterial. When no ad is loaded nothing is attached.
     */
    private fun showInterstitialAd() {
        val mediumAd = AppController.selectCallback
        if (mediumAd != null) {
            mediumAd.fullScreenContentCallback = object : FullScreenContentCallback() {

                override fun onAdImpression() {} // Called when an impression is recorded for an ad.

                override fun onAdShowedFullScreenContent() {} // Called when ad is shown.

                // The user still gets the PDF when the ad cannot be shown, and clearing the slot
                // lets loadRewardAd fetch a new ad, since it loads only when the slot is null.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show.
                    launchPdfActivity(materialUrl, materialFileName)
                    AppController.selectCallback = null
                }

                // If the ad is closed before the reward was earned, the PDF stays closed. The slot
                // is cleared first so that loadRewardAd, which skips loading while an ad is held,
                // loads the next one.
                override fun onAdDismissedFullScreenContent() {
                    // Called when ad dismissed
                    AppController.selectCallback = null
                    // Set the ad reference to null to indicate ad was dismissed
                    if (isRewardEarned) {
                        launchPdfActivity(materialUrl, materialFileName)
                    }
                    loadRewardAd()

                }
            }
        }
    }

    /**
     * Shows a bottom-anchored trial offer that back or an outside tap cannot close; any earlier
     * copy is dismissed first so only one is on screen. It closes on a left or right swipe, and
     * the claim button starts claimTrialPlan.
     */
    private fun showFreeTrialDialog(validityText: String) {
        if (this::freeTrialDialog.isInitialized && freeTrialDialog.isShowing) {
            freeTrialDialog.dismiss()
        }
        freeTrialDialog = Dialog(requireContext(), R.style.CustomDialogTrial)
        freeTrialDialog.requestWindowFeature(1/* Window.FEATURE_NO_TITLE */)
        freeTrialDialog.setCancelable(false)
        freeTrialDialog.setCanceledOnTouchOutside(false)
        freeTrialDialog.setContentView(R.layout.dialog_claim_trial_bottom)

        freeTrialDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        freeTrialDialog.window!!.setBackgroundDrawableResource(R.color.transparent)
        val window = freeTrialDialog.window
        val windowLayoutParams = window!!.attributes
        windowLayoutParams.gravity = Gravity.BOTTOM
        // With BOTTOM gravity, y moves the window up from the bottom edge by 200 pixels.
        windowLayoutParams.y = 200
        window.attributes = windowLayoutParams
        val tv_valid = freeTrialDialog.findViewById<TextView>(R.id.tvTrialDays)
        val btnClaim = freeTrialDialog.findViewById<TextView>(R.id.btnClaim)
        btnClaim.setOnClickListener {
            claimTrialPlan()
        }
        // Only horizontal swipes close the offer; vertical swipes are just logged and the dialog
        // stays.
        freeTrialDialog.findViewById<ConstraintLayout>(R.id.clClaimView)
            .setOnTouchListener(object : OnSwipeTouchListener(requireContext()) {
                override fun onSwipeLeft() {
                    super.onSwipeLeft()
                    Log.e("check_swipe_listner", "onSwipeLeft")
                    freeTrialDialog.dismiss()
                }

                override fun onSwipeRight() {
                    super.onSwipeRight()
                    Log.e("check_swipe_listner", "onSwipeRight")
                    freeTrialDialog.dismiss()
                }

                override fun onSwipeBottom() {
                    super.onSwipeBottom()
                    Log.e("check_swipe_listner", "onSwipeBottom")
                }

                override fun onSwipeTop() {
                    super.onSwipeTop()
                    Log.e("check_swipe_listner", "onSwipeTop")
                }
            })
        // validityText is the server's "trial_plan_validity" value as passed in by showCoupon.
        tv_valid.text = "Free $validityText Trial of Studora+"
        freeTrialDialog.show()
    }

    /**
     * When the test ad is loaded it is shown, and the test opens later from showTestAd's dismiss
     * callback. When it is not loaded, the ad is skipped and the performance screen or the mock
     * test opens at once.
     */
    private fun showRewardedAdThenTest() {
        val mediumAd = AppController.successCallback

        if (mediumAd != null) {
            mediumAd.show(requireActivity()) { rewardItem ->
                onRewardEarned(rewardItem)
            }
        } else {
            Log.e("check_admob_view", "The rewarded ad wasn't ready yet.")
            hideLoading()
            if (isPerformanceMode) {
                val pIntent = Intent(requireActivity(), PerformanceActivity::class.java)
                pIntent.putExtra("id", performanceId)
                startActivity(pIntent)
            } else {
                // getString throws JSONException if the object has no "test_id" key.
                val testId = testJson?.getString("test_id")
                val intent = Intent(requireActivity(), TestActivity::class.java)
                intent.putExtra("test_id", testId)
                // Saves the chosen test's name under the key "Take a Mock Test" before launching;
                // the cast needs the host activity to be ExploreChapterActivity and throws
                // ClassCastException otherwise.
                PrefsHelper.getInstance().putString(
                    requireActivity(),
                    "Take a Mock Test",
                    testJson?.getString("test_name") ?: ""
                )
                (requireActivity() as ExploreChapterActivity).mockTestLauncher.launch(intent)

            }
        }
    }

    /**
     * Logs the reward, and for users without an active plan also shows the interstitial held in
     * AppController.interstitialAdLoader; the safe call does nothing when none is loaded.
     */
    private fun onRewardEarned(rewardItem: RewardItem) {
        val rewardAmount = rewardItem.amount
        val rewardType = rewardItem.type
        Log.e("check_admob_view", "User earned the reward. $rewardAmount $rewardType")
        if (!PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active")) {
            AppController.interstitialAdLoader?.show(requireActivity()) { }
        }
    }

    /**
     * A missing PDF ad never blocks the file: without an ad the PDF opens at once. With an ad,
     * opening waits for the dismiss callback set in showInterstitialAd.
     */
    private fun showRewardAdOrOpenMaterial() {
        val mediumAd = AppController.selectCallback

        if (mediumAd != null) {
            mediumAd.show(requireActivity()) { rewardItem ->
                onTrialRewardEarned(rewardItem)
            }
        } else {
            launchPdfActivity(materialUrl, materialFileName)
        }
    }

    /**
     * Marks the reward so the dismiss callback opens the PDF. At this point selectCallback still
     * holds the ad being shown, so the loadRewardAd call finds the slot full and loads nothing.
     */
    private fun onTrialRewardEarned(rewardItem: RewardItem) {
        val rewardAmount = rewardItem.amount
        val rewardType = rewardItem.type
        isRewardEarned = true
        loadRewardAd()
    }

    /**
     * Offers only subscribing, for files that cannot be unlocked by an ad. isRemindClick starts as
     * true, so closing the dialog by back, by an outside tap or by "remind" all count as remind;
     * only subscribing sets it to false.
     */
    private fun showLockPremiumDialog() {
        var isRemindClick = true
        // Each time the dialog is shown, a trigger event is reported to the server.
        sendTriggerEvent()
        val dialog: Dialog
        dialog = Dialog(requireContext())
        dialog.requestWindowFeature(1/* Window.FEATURE_NO_TITLE */)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.dialog_lock_premium_features)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnSubscribe = dialog.findViewById<Button>(R.id.btnSubscribe)
        val txtRemind = dialog.findViewById<TextView>(R.id.txtRemind)
        txtRemind.setOnClickListener {
            isRemindClick = true
            dialog.dismiss()
        }

        btnSubscribe.setOnClickListener {
            isRemindClick = false
            dialog.dismiss()
            openHomeActivity()
        }
        dialog.setOnDismissListener {
            if (isRemindClick) {
                // Asks for the trial popup unless the stored popup status is already
                // "popup_claimed", which showBalance writes after a claim.
                if (PrefsHelper.getInstance()
                        .getString(requireContext(), "check_popup_status") != "popup_claimed"
                ) {
                    requestTrialPopup()
                }
            }
        }
        dialog.show()

    }

    /**
     * Without an active plan, isFree == 1 opens the dialog that offers watching an ad, and any
     * other value opens the subscribe-only lock dialog. For example, isFree = 0 with no plan shows
     * the lock dialog. With a plan, the PDF opens directly.
     */
    override fun onFileClick(data: MaterialResponse.Data.File, position: Int) {
        materialUrl = data.pdfFile
        materialFileName = data.pdfName
        if (!isPlanActive()) {
            if (data.isFree == 1) {
                showPremiumDialog()
            } else {
                showLockPremiumDialog()
            }
        } else {
            launchPdfActivity(data.pdfFile, data.pdfName)
        }
    }

    /**
     * Opens HomeActivity with a "show_plans" extra and finishes the host activity, so back does
     * not return to this list.
     */
    fun openHomeActivity() {
        val intent = Intent(requireContext(), HomeActivity::class.java)
        intent.putExtra("show_plans", "")
        requireActivity().startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Starts loading the PDF ad before the dialog appears, giving it time to be ready when "watch
     * ads" is pressed. isDismissed stays true for watch ads, back and outside taps, so all of
     * these may lead to the trial popup; only subscribing skips it.
     */
    fun showPremiumDialog() {
        var isDismissed = true
        loadRewardAd()
        sendTriggerEvent()
        premiumDialogNew = Dialog(requireContext())
        premiumDialogNew.requestWindowFeature(1/* Window.FEATURE_NO_TITLE */)
        premiumDialogNew.setCancelable(true)
        premiumDialogNew.setCanceledOnTouchOutside(true)
        premiumDialogNew.setContentView(R.layout.dialog_watch_premium_feature)
        premiumDialogNew.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnSubscribe = premiumDialogNew.findViewById<Button>(R.id.btnSubscribe)
        val btnWatchAds = premiumDialogNew.findViewById<Button>(R.id.btnWatchAds)
        btnSubscribe.setOnClickListener {
            isDismissed = false
            premiumDialogNew.dismiss()
            openHomeActivity()
        }
        // The plan is checked again here because it may have changed while the dialog was open.
        btnWatchAds.setOnClickListener {
            isDismissed = true
            premiumDialogNew.dismiss()
            if (!isPlanActive()) {
                loadAllAds()
            }
        }
        premiumDialogNew.setOnDismissListener {
            if (isDismissed) {
                if (PrefsHelper.getInstance()
                        .getString(requireContext(), "check_popup_status") != "popup_claimed"
                ) {
                    requestTrialPopup()
                }
            }
        }
        premiumDialogNew.show()

    }

    /**
     * Attaches the test ad's callbacks. When the ad is dismissed, the performance screen or the
     * mock test opens, chosen by isPerformanceMode.
     */
    private fun showTestAd() {
        val mediumAd = AppController.successCallback

        if (mediumAd != null) {
            mediumAd.fullScreenContentCallback = object : FullScreenContentCallback() {

                override fun onAdImpression() {
                    Log.e(
                        "check_admob_view",
                        "Ad recorded an impression."
                    )
                } // Called when an impression is recorded for an ad.

                override fun onAdShowedFullScreenContent() {
                    Log.e("check_admob_view", "Ad showed fullscreen content.")
                } // Called when ad is shown.

                // successCallback is cleared on failure too, but no test is opened from here.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.e(
                        "check_admob_view",
                        "Ad failed to show fullscreen content."
                    )
                    // Called when ad fails to show.
                    AppController.successCallback = null
                }

                // Clearing successCallback lets hideLoading and onResume load a fresh trial ad next
                // time.
                override fun onAdDismissedFullScreenContent() {
                    // Called when ad dismissed
                    AppController.successCallback = null

                    if (isPerformanceMode) {
                        val pIntent = Intent(requireActivity(), PerformanceActivity::class.java)
                        pIntent.putExtra("id", performanceId)
                        startActivity(pIntent)
                    } else {
                        openMockTest()
                    }
                }
            }
        }
    }

    /**
     * Sends the "trigger_event_count" action with the user id; the reply only reaches showHeader,
     * which logs it.
     */
    private fun sendTriggerEvent() {
        val map: MutableMap<String, String> = ArrayMap()
        map["user_id"] = PrefsHelper.getInstance().getString(requireActivity(), "id")
        exploreTestPresenter.loadProfile("trigger_event_count", map)
    }

    /**
     * Shows a progress dialog before the "show_trail_popup_v3" request; it stays until a callback
     * that calls AppUtils.dismissDialog runs.
     */
    private fun requestTrialPopup() {
        requireActivity().showProgressDialog()
        val map: MutableMap<String, String> = ArrayMap()
        map["user_id"] = PrefsHelper.getInstance().getString(requireContext(), "id")
        exploreTestPresenter.loadHistory("show_trail_popup_v3", map)
    }

    /**
     * Asks the server for the current plan state with the "check_expiry_status" action; the
     * progress dialog shown here is closed by AppUtils.dismissDialog in a result callback.
     */
    private fun checkExpiryStatus() {
        Log.e("check_expiry_status", "checkExpiryStatus()")
        requireActivity().showProgressDialog()
        val map: MutableMap<String, String> = ArrayMap()
        map["user_id"] = PrefsHelper.getInstance().getString(requireContext(), "id")
        exploreTestPresenter.loadAnswers("check_expiry_status", map)
    }

    /**
     * Claims the trial plan with a fixed plan_id of "18" and the stored user id, under a progress
     * dialog.
     */
    private fun claimTrialPlan() {
        requireActivity().showProgressDialog()
        val map: MutableMap<String, String> = ArrayMap()
        map["user_id"] = PrefsHelper.getInstance().getString(requireContext(), "id")
        map["plan_id"] = "18"
        exploreTestPresenter.claimTrial("claim_trail_plan", map)
    }

    /**
     * Order matters: a load is started only if the slot is empty, the ad is then shown or the PDF
     * opened directly, and then the callbacks that decide what happens on close are attached.
     */
    private fun loadAllAds() {

        loadRewardAd()
        showRewardAdOrOpenMaterial()
        showInterstitialAd()

    }

    /**
     * The spinner is switched on first and switched off in showRewards. requireActivity would
     * throw when detached, so the work runs only while attached. The refresh listener keeps the
     * topicId read here, so pull-to-refresh reloads that topic until refreshTopics runs again.
     */
    fun refreshTopics() {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing =
            true
        if (activity != null && isAdded) {
            val topicId = PrefsHelper.getInstance().getString(requireActivity(), "topic_id")

            view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.layoutManager =
                LinearLayoutManager(requireActivity())
            view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter = adapter
            view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.isNestedScrollingEnabled = false
            view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.setHasFixedSize(false)
            view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
                ?.setOnRefreshListener {
                    loadMaterialList(
                        topicId
                    )
                }
            loadMaterialList(topicId)

        }
    }

    /**
     * Replaces the rows with the new result and passes the current plan state, so the adapter can
     * mark which files are locked.
     */
    override fun showRewards(rewards: List<MaterialResponse.Data>) {
        Log.e("check_test_fragment", rewards.toString())
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing =
            false
        categories.clear()
        categories.addAll(rewards)
        adapter.updateItems(categories, isPlanActive())
    }
     /**
      * Loads a new PDF ad only when the slot is empty, so repeated calls from onResume,
      * onViewCreated and the dialogs do not start duplicate loads.
      */
     fun loadRewardAd() {
        if (AppController.selectCallback == null) {
            val adRequest = AdRequest.Builder().build()

            RewardedAd.load(
                requireContext(),
                "YOUR_PDF_AD_UNIT_ID",
                adRequest,
                RewardedAdCallback()
            )

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_explore_test, container, false)
    }

    /**
     * Pushes the current plan flag to the adapter and redraws every row, since a plan change can
     * affect any row's lock state.
     */
    fun refreshAdapter() {
        adapter.setPlanActive(isPlanActive())
        adapter.notifyDataSetChanged() // force refresh with new plan status
    }

    /**
     * Logs an analytics event named after this class each time the fragment is detached.
     */
    override fun onDetach() {
        super.onDetach()
        AppController.getInstance().logAnalyticsEvent(javaClass.simpleName)
    }

    /**
     * When the fragment is shown again after a hide, the topic list reloads, because the saved
     * topic_id may have changed meanwhile.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {

            refreshTopics()
        }
    }

    /**
     * The trigger-event reply is only logged.
     */
    override fun showHeader(plan: JSONObject) {
        Log.e("check_event_count", "$plan")
    }

    /**
     * Copies the plan fields from the reply into preferences and then redraws the list. A missing
     * or JSON-null amount_paid and a missing start_date or end_date are stored as empty strings.
     */
    override fun showTotals(coupon: JSONObject) {
        AppUtils.dismissDialog()
        Log.e("check_expiry_status", coupon.toString())
        val prefs = PrefsHelper.getInstance()

        if (coupon.has("amount_paid") && !coupon.isNull("amount_paid")) {
            prefs.putString(requireContext(), "plan_price", coupon.getString("amount_paid"))
        } else {
            prefs.putString(requireContext(), "plan_price", "")
        }

        if (coupon.has("start_date")) {
            prefs.putString(requireContext(), "start_date", coupon.getString("start_date"))
        } else {
            prefs.putString(requireContext(), "start_date", "")
        }

        if (coupon.has("end_date")) {
            prefs.putString(requireContext(), "end_date", coupon.getString("end_date"))
        } else {
            prefs.putString(
                requireContext(), "end_date", ""
            )
        }

        if (coupon.has("plan_status")) {
            val isActive = coupon.getBoolean("plan_status")

            // Other screens read the plan state from this preference, and isPlanActive reads it
            // here too, so it must be written before refreshAdapter runs.
            prefs.putBoolean(requireContext(), "is_plan_active", isActive)

            // AppController shortcut
            AppController.isSubscribed = isActive

            // The learning screens read the plan state from "is_plan_active", stored above.

            // Check for trial plan
            if (coupon.has("plan_name")) {
                if (coupon.getString("plan_name") == "Trial Plan") {
                    // When plan_name is present, is_trial_plan is true only for exactly "Trial
                    // Plan"; without plan_name the stored flag keeps its old value.
                    prefs.putBoolean(requireContext(), "is_trial_plan", true)

                    val dateString = coupon.getString("end_date")
                    Calendar.getInstance().timeInMillis
                    val endDate = SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.getDefault()
                    ).parse(dateString)!!.time + 86400000
                    val remaining = endDate - Calendar.getInstance().timeInMillis
                    TimeUnit.MILLISECONDS.toDays(remaining)
                } else {
                    prefs.putBoolean(requireContext(), "is_trial_plan", false)
                }
            }

            // Only the validities 30, 90, 180, 360 and 720 mark a paid plan. Any other value, such
            // as "7", leaves is_paid_plan_active and plan_validity_new as they were.
            if (coupon.has("plan_validity")) {
                val planValidity = coupon.getString("plan_validity")
                when (planValidity) {
                    "30", "90", "180", "360", "720" -> {
                        prefs.putBoolean(requireContext(), "is_paid_plan_active", true)
                        prefs.putString(requireContext(), "plan_validity_new", planValidity)
                    }
                }
            }


        } else {
            // A reply without plan_status counts as no plan: both plan flags are cleared.
            AppController.isSubscribed = false
            prefs.putBoolean(requireContext(), "is_plan_active", false)
            prefs.putBoolean(requireContext(), "is_paid_plan_active", false)
        }
        // Converts plan_validity into a readable name. Listed values map directly, for example
        // "90" becomes "3 Months" and "1800" becomes "Lifetime". Unlisted values fall through to
        // the generic form, so "720" becomes "720 Days" and "14" becomes "14 Days".
        if (coupon.has("plan_validity")){

            val planValidityDays = coupon.getString("plan_validity")
                val planDisplayName = when (planValidityDays) {
                    "1" -> "1 Day"
                    "2" -> "2 Days"
                    "7" -> "1 Week"
                    "30" -> "1 Month"
                    "90" -> "3 Months"
                    "180" -> "6 Months"
                    "360" -> "1 Year"
                    "1800" -> "Lifetime"
                    else -> if (planValidityDays == "1") "$planValidityDays Day" else "$planValidityDays Days"
                }

                // Save the formatted name to prefs
                prefs.putString(requireContext(), "current_plan_name", planDisplayName)

        }else{
            // Without plan_validity the stored plan name is cleared.
            prefs.putString(requireContext(), "current_plan_name", "")

        }
        refreshAdapter()
    }

    /**
     * After a claim succeeds, it fetches the plan state again, marks the popup as claimed so that
     * closing a dialog stops requesting the trial offer, and closes the trial dialog if one
     * exists.
     */
    override fun showBalance(coupon: JSONObject) {
        AppUtils.dismissDialog()
        checkExpiryStatus()
        PrefsHelper.getInstance().putString(requireContext(), "check_popup_status", "popup_claimed")
        if (this::freeTrialDialog.isInitialized) {
            freeTrialDialog.dismiss()
        }

    }

    /**
     * For users without a plan, both ads are fetched in advance whenever the screen returns. The
     * list is redrawn because the plan may have changed in another screen, for example after
     * subscribing from HomeActivity.
     */
    override fun onResume() {
        super.onResume()
        if (!PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active")) {
            if (AppController.successCallback == null) {
                loadTrialAd()
            }
        }
        if (!isPlanActive()) {
            loadRewardAd()
        }
        refreshAdapter()

    }

    /**
     * Stores the server's popup_status when present and shows the trial offer only when "status"
     * is true; getBoolean throws JSONException if "status" is missing.
     */
    override fun showCoupon(coupon: JSONObject) {
        AppUtils.dismissDialog()
        if (coupon.has("popup_status")) {
            PrefsHelper.getInstance().putString(
                requireContext(),
                "check_popup_status",
                coupon.getString("popup_status")
            )
        }
        if (coupon.getBoolean("status")) {
            showFreeTrialDialog(coupon.getString("trial_plan_validity"))
        }

    }

    /**
     * Sends the same test id as both the "test_id" extra and the "position" extra, and saves the
     * test name before launching through the host's mockTestLauncher.
     */
    fun openMockTest() {
        val testId = testJson?.getString("test_id")
        val intent = Intent(requireActivity(), TestActivity::class.java)
        intent.putExtra("test_id", testId)
        intent.putExtra("position", testId)
        PrefsHelper.getInstance()
            .putString(requireActivity(), "Take a Mock Test", testJson?.getString("test_name") ?: "")

        (requireActivity() as ExploreChapterActivity).mockTestLauncher.launch(intent)
    }

    /**
     * The API client is built from the stored token (key "api_tokenn") and user id. The presenter
     * and the adapter listener must be set before refreshTopics, because that call sends a request
     * and fills rows at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val token = PrefsHelper.getInstance().getString(requireActivity(), "api_tokenn")
        val userId = PrefsHelper.getInstance().getString(requireActivity(), "id")
        val api = RestApi.create(token, userId)

        exploreTestPresenter = TestPresenter(api, this)
        adapter.setAdapterListener(this)
        refreshTopics()

        planActive = isPlanActive()
        if (!isPlanActive()) {
            loadRewardAd()
        }

    }

    /**
     * hideLoading starts loading the test ad if none is held; that load finishes later, so the
     * show step that follows uses only an ad that was already loaded. The test ad's close
     * callbacks are attached after the show call.
     */
    override fun showLoading() {
        hideLoading()
        showRewardedAdThenTest()
        showTestAd()
    }

    /**
     * Keeps a test ad loading for users without a plan, so one may be ready for the next test.
     */
    override fun hideLoading() {
        if (!isPlanActive()) {
            if (AppController.successCallback == null) {
                loadTrialAd()
            }
        }
    }

    /**
     * An empty result changes nothing, so the current rows and the refresh spinner stay as they
     * are.
     */
    override fun showEmpty() {
    }

    /**
     * Reads the preference on every call; requireContext throws when the fragment is detached, so
     * this must run only while attached.
     */
    fun isPlanActive(): Boolean {
        return PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active")
    }

    companion object {

        fun newInstance(): ExploreTestFragment {
            return ExploreTestFragment()
        }

    }

    /**
     * Fills the shared PDF ad slot. A failed load leaves it null, so the next loadRewardAd call
     * tries again.
     */
    private class RewardedAdCallback : RewardedAdLoadCallback() {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            AppController.selectCallback = rewardedAd
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            AppController.selectCallback = null
        }
    }

    /**
     * The trial-ad slot is successCallback, separate from the PDF ad kept in selectCallback.
     */
    private class TrialAdCallback : RewardedAdLoadCallback() {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            AppController.successCallback = rewardedAd
            Log.e(
                "check_admob_view",
                "Ad was loaded."
            )

        }

        /**
         * A failed trial ad load is logged and leaves the slot empty.
         */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Log.e(
                "check_admob_view",
                loadAdError.toString()
            )
            AppController.successCallback = null
        }

    }

    /**
     * The new file name is the text after the first "material_pdf/" in the URL, up to the next one
     * if there is another. For example, ".../material_pdf/ch1.pdf" gives "ch1.pdf". A URL without
     * that marker throws IndexOutOfBoundsException here.
     */
    private fun launchPdfActivity(stringUrl: String, fileName: String) {

        val fName = stringUrl.split("material_pdf/")[1]
        Log.e("check_test_fragment", "intent stringUrl $stringUrl -- fileName $fileName -- fName $fName")


        val intent = Intent(requireActivity(), NewPdfActivity::class.java)
        intent.putExtra("link", stringUrl)  // Pass the file name
        intent.putExtra("fileName", fileName)  // Pass the file name
        intent.putExtra("newFileName", fName)  // Pass the file name
        requireActivity().startActivity(intent)
    }

}

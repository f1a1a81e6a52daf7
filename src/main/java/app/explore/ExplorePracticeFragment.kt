/*
 * Shows a topic's practice summary and mock-test list, and gates tests and reports behind a stored
 * plan flag, a one-day new-user window, premium dialogs and rewarded ads. Requests go through
 * TrialPresenter, which answers through the ProfileView and ProgressView callbacks here; those
 * write plan state into PrefsHelper, which isPlanActive and the adapter then read. When a locked
 * item is chosen, isSubmitted, submittedTestId and mockTestJson record the pending report or test,
 * so the ad path (onWatchAdsClicked, showLoading, showAdThenStartTest, showInterstitialAd) can
 * resume it after the ad. The cached ad lives in AppController.rewardedAdLoader: loadAd fills it,
 * and it is cleared once shown or failed. Closing a premium dialog without subscribing offers the
 * free-trial popup unless it was already claimed.
 */
package app.explore

import com.welvodor.utils.AppUtils.showProgressDialog
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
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
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.api2.RestApi
import swipe.OnSwipeTouchListener
import explore.MockTestAdapter
import app.mocktest.MockTestSelectListener
import app.plan.PlanStatusHolder
import presenters.TrialPresenter
import views.ProfileView
import views.ProgressView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd as RewardedAd
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.explorechapter.ExploreChapterActivity
import com.welvodor.performance.PerformanceActivity
import com.welvodor.questionbank.QuestionBankActivity
import com.welvodor.test.TestActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Must be hosted by ExploreChapterActivity, because test launches and the premium prompt cast
 * requireActivity() to it and would throw ClassCastException otherwise.
 */
class ExplorePracticeFragment : Fragment(), ProfileView, ProgressView {

    lateinit var explorePracticePresenter: TrialPresenter
    lateinit var freeTrialDialog: Dialog
    lateinit var premiumDialogNew: Dialog
    private var mockTestAdapter: MockTestAdapter? = null
    /**
     * Item last tapped in the mock-test list; read again after an ad is dismissed to start that
     * test.
     */
    var mockTestJson: JSONObject? = null
    /**
     * Id from the last result callback; it is opened in PerformanceActivity after an ad when
     * isSubmitted is true.
     */
    var submittedTestId = ""
    /**
     * Chooses what resumes after an ad: true after a result tap opens the report, and false after
     * a test tap starts the test.
     */
    var isSubmitted = false
    private var lastTopicId = ""

    private val df = DecimalFormat("##.##")

    companion object {

        // Set to the most recently created fragment in onViewCreated and used by the watch-ads
        // button to start the ad flow; reading it before any fragment reaches onViewCreated
        // throws.
        lateinit var exploreAdMobListener: ProgressView

        fun newInstance(): ExplorePracticeFragment {
            return ExplorePracticeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_explore_practice, container, false)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("check_screen", "ExplorePracticeFragment")
        Log.e("check_topic_id", "ExplorePracticeFragment")
        // The key is read as spelled here and must match the key under which the token was saved.
        val apiToken = PrefsHelper.getInstance().getString(requireActivity(), "api_tokenn")
        val restApi = RestApi.create(
            apiToken,
            PrefsHelper.getInstance().getString(requireActivity(), "id")
        )
        // The presenter answers through the ProfileView and ProgressView overrides below.
        explorePracticePresenter = TrialPresenter(restApi, this)
        exploreAdMobListener = this
        setupPracticeViews()
        // Preload only for users without an active plan, so an ad is ready if they later choose to
        // watch one.
        if (!isPlanActive()) {
            loadAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        Log.e("check_close_pop", "onDestroy")
        // The trial dialog is created only when first shown, so this check avoids an
        // UninitializedPropertyAccessException.
        if (::freeTrialDialog.isInitialized) {
            freeTrialDialog.dismiss()
        }
    }

    /**
     * Reports to the backend that a premium prompt was triggered; both premium dialogs call this
     * before they are built.
     */
    private fun trackTriggerEventCount() {
        val map: MutableMap<String, String> = ArrayMap()

        map["user_id"] = PrefsHelper.getInstance().getString(requireActivity(), "id")
        explorePracticePresenter.loadUserData("trigger_event_count", map)
    }

    /**
     * Returns true when at least one full day has passed since local midnight of the sign-up day,
     * or when no sign-up date is stored. The round trip through "dd MMM yyyy" drops the time of
     * day: signing up at 23:00 and checking at 08:00 next morning gives 32 hours since midnight,
     * so toDays yields 1 and the user counts as old, while at 18:00 the same day it yields 0.
     */
    fun isOldUser(): Boolean {
        Log.e("check_old_user", "checkOldUser")
        val prefsHelper = PrefsHelper.getInstance()
        val signUpDate = prefsHelper.getString(requireContext(), "sign_up_date")
        if (signUpDate.isNotEmpty()) {
            val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            val date = sdf1.parse(signUpDate)
            val sdf2 = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val finalDate = date?.let { sdf2.format(it) }
            val startDate: Date = sdf2.parse(finalDate)

            val endDate: Long = Calendar.getInstance().timeInMillis

            val diffInMillies: Long = endDate - startDate.time
            val diff = TimeUnit.MILLISECONDS.toDays(diffInMillies).toInt()
            return diff >= 1
        }
        return true
    }

    /**
     * Asks the server whether to offer the free-trial popup; the progress dialog opened here is
     * closed by the callbacks below that call AppUtils.dismissDialog.
     */
    private fun showTrailPopup() {
        requireActivity().showProgressDialog()
        val map: MutableMap<String, String> = ArrayMap()

        map["user_id"] = PrefsHelper.getInstance().getString(requireContext(), "id")
        explorePracticePresenter.loadReports("show_trail_popup_v3", map)
    }

    /**
     * Requests the current plan state; showDetails calls this so the stored plan flags, and the
     * adapter after them, are brought up to date.
     */
    private fun checkExpiryStatus() {
        requireActivity().showProgressDialog()
        val map: MutableMap<String, String> = ArrayMap()

        map["user_id"] = PrefsHelper.getInstance().getString(requireContext(), "id")
        explorePracticePresenter.loadSettings("check_expiry_status", map)
    }

    /**
     * Reads the flag that showSummary writes; the gates in this fragment rely on this stored value
     * rather than asking the server.
     */
    fun isPlanActive(): Boolean {
        return PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active")
    }

    /**
     * Entry point of the ad flow, reached from the watch-ads button through exploreAdMobListener:
     * it tops up the ad cache if needed, shows the cached ad or goes straight on, then attaches
     * the dismissal callback that resumes the pending test or report.
     */
    override fun showLoading() {
        hideLoading()
        showAdThenStartTest()
        showInterstitialAd()
    }

    /**
     * Copies plan fields from the response into PrefsHelper and AppController, then redraws the
     * list so its locks match the new plan state.
     */
    override fun showSummary(response: JSONObject) {
        try {
            AppUtils.dismissDialog()
            Log.e("check_expiry_status", response.toString())
            val prefsHelper = PrefsHelper.getInstance()
            // A missing or JSON-null amount stores an empty price rather than the text "null".
            if (response.has("amount_paid") && !response.isNull("amount_paid")) {
                prefsHelper.putString(requireContext(), "plan_price", response.getString("amount_paid"))
            } else {
                prefsHelper.putString(requireContext(), "plan_price", "")
            }
            if (response.has("start_date")) {
                prefsHelper.putString(requireContext(), "start_date", response.getString("start_date"))
            } else prefsHelper.putString(requireContext(), "start_date", "")
            if (response.has("end_date")) {
                prefsHelper.putString(requireContext(), "end_date", response.getString("end_date"))
            } else prefsHelper.putString(requireContext(), "end_date", "")
            // When plan_status is present, is_plan_active and AppController.isSubscribed follow
            // its value. When it is absent, the else branch clears both plan flags and hides the
            // plan status holder.
            if (response.has("plan_status")) {
                val status = response.getBoolean("plan_status")
                val prefsHelper = PrefsHelper.getInstance()
                prefsHelper.putBoolean(requireContext(), "is_plan_active", status)
                AppController.isSubscribed = status

                if (response.has("plan_name")) {
                    // Only the exact name "Trial Plan" sets the trial flag; any other name clears
                    // it, and a missing plan_name leaves the stored flag as it was.
                    if (response.getString("plan_name") == "Trial Plan") {
                        val prefsHelper = PrefsHelper.getInstance()
                        prefsHelper.putBoolean(requireContext(), "is_trial_plan", true)
                        val endDate = response.getString("end_date")

                        val startDate: Long = Calendar.getInstance().timeInMillis

                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        val out = sdf.parse(endDate)
                        val endDate1: Long = out!!.time + 24 * 60 * 60 * 1000

                        val diffInMillies = endDate1 - startDate
                        val getNoOfDay: Long = TimeUnit.MILLISECONDS.toDays(diffInMillies)
                    } else {
                        prefsHelper.putBoolean(requireContext(), "is_trial_plan", false)
                    }
                }
                // Only the validities 30, 90, 180, 360 and 720 set is_paid_plan_active and
                // plan_validity_new; any other value, such as "7", leaves both as previously
                // stored.
                if (response.has("plan_validity")) {
                    val planValidity = response.getString("plan_validity")
                    when (planValidity) {
                        "30" -> {
                            prefsHelper.putBoolean(requireContext(), "is_paid_plan_active", true)
                            prefsHelper.putString(requireContext(), "plan_validity_new", planValidity)
                        }
                        "90" -> {
                            prefsHelper.putBoolean(requireContext(), "is_paid_plan_active", true)
                            prefsHelper.putString(requireContext(), "plan_validity_new", planValidity)
                        }
                        "180" -> {
                            prefsHelper.putBoolean(requireContext(), "is_paid_plan_active", true)
                            prefsHelper.putString(requireContext(), "plan_validity_new", planValidity)
                        }
                        "360" -> {
                            prefsHelper.putBoolean(requireContext(), "is_paid_plan_active", true)
                            prefsHelper.putString(requireContext(), "plan_validity_new", planValidity)
                        }
                        "720" -> {
                            prefsHelper.putBoolean(requireContext(), "is_paid_plan_active", true)
                            prefsHelper.putString(requireContext(), "plan_validity_new", planValidity)
                        }
                    }
                }
            } else {
                AppController.isSubscribed = false
                val prefsHelper = PrefsHelper.getInstance()
                prefsHelper.putBoolean(requireContext(), "is_plan_active", false)
                prefsHelper.putBoolean(requireContext(), "is_paid_plan_active", false)
                PlanStatusHolder.getInstance().setLoading(false)
                PlanStatusHolder.getInstance().setVisible(false)
            }
            if (response.has("plan_validity")) {
                val planValidity = response.getString("plan_validity")
                // Maps a validity in days to a label: "90" gives "3 Months", and an unlisted value
                // such as "45" gives "45 Days".
                val planName = when (planValidity) {
                    "1" -> "1 Day"
                    "2" -> "2 Days"
                    "7" -> "1 Week"
                    "30" -> "1 Month"
                    "90" -> "3 Months"
                    "180" -> "6 Months"
                    "360" -> "1 Year"
                    "1800" -> "Lifetime"
                    else -> if (planValidity == "1") "$planValidity Day" else planValidity + " Days"
                }
                prefsHelper.putString(requireContext(), "current_plan_name", planName)
            } else {
                prefsHelper.putString(requireContext(), "current_plan_name", "")
            }

            // Redraw so the locked and unlocked rows reflect the flags just written.
            refreshMockTestAdapter()
        } catch (e: Exception) {
            throw e
        }
    }


    /**
     * Saves the server's popup state and, when status is true, shows the trial offer with the
     * given validity text.
     */
    override fun showStatus(response: JSONObject) {
        AppUtils.dismissDialog()
        if(response.has("popup_status")) {
            val prefsHelper = PrefsHelper.getInstance()
            prefsHelper.putString(
                requireContext(),
                "check_popup_status",
                response.getString("popup_status")
            )
        }
        // The status field must be present, because getBoolean throws when it is missing.
        if (response.getBoolean("status")) {
            showFreeTrialDialog(response.getString("trial_plan_validity"))
        }
    }

    /**
     * Marks the trial popup as claimed so later dialog dismissals don't offer it again, then
     * refreshes plan state and closes the trial dialog.
     */
    override fun showDetails(response: JSONObject) {
        AppUtils.dismissDialog()
        checkExpiryStatus()

        val prefsHelper = PrefsHelper.getInstance()
        prefsHelper.putString(
            requireContext(),
            "check_popup_status",
            "popup_claimed"
        )

        if (::freeTrialDialog.isInitialized) {
            freeTrialDialog.dismiss()
        }
    }

    /**
     * Runs from the claim button on the trial dialog; the plan id is fixed in code.
     */
    private fun claimTrialPlan() {
        requireActivity().showProgressDialog()
        val map: MutableMap<String, String> = ArrayMap()

        map["user_id"] = PrefsHelper.getInstance().getString(requireContext(), "id")
        map["plan_id"] = "18"
        explorePracticePresenter.claimTrial("claim_trail_plan", map)
    }

    /**
     * Confirms wiping the question bank; confirming opens QuestionBankActivity with start_over set
     * to "1", and cancelling only closes the dialog.
     */
    private fun showEraseDataDialog() {
        val dialog = Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_erase_question_bank_data)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            findViewById<Button>(R.id.btnErase)?.setOnClickListener {
                dismiss()
                val intent = Intent(this@ExplorePracticeFragment.requireActivity(), QuestionBankActivity::class.java)
                intent.putExtra("start_over", "1")
                startActivity(intent)
            }

            findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
                dismiss()
            }
        }
        dialog.show()
    }


    /**
     * Requests the topic's mock tests; setupMockTestList creates the adapter first, and showPlans
     * fills it.
     */
    private fun fetchMockTestList(topicId: String) {
        val map: MutableMap<String, String> = ArrayMap()

        map["user_id"] = PrefsHelper.getInstance().getString(requireActivity(), "id")
        map["topic_id"] = topicId
        explorePracticePresenter.loadMockTests("get_new_mock_test_test_list", map)
    }


    /**
     * Requests the topic's practice details for the summary counters.
     */
    private fun fetchPracticeDetails(topicId: String) {
        Log.e("check_topic_id", "getPracticeDetails topicId $topicId")
        val map: MutableMap<String, String> = ArrayMap()

        map["user_id"] = PrefsHelper.getInstance().getString(requireActivity(), "id")
        map["topic_id"] = topicId
        explorePracticePresenter.submitReport("get_practice_details", map)

    }

    /**
     * Loads asynchronously: AdLoadCallback stores the ad in AppController.rewardedAdLoader or
     * clears it on failure, so a later load replaces any cached ad.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            requireContext(),
            "ca-app-pub-0000000000000000/0000000000",
            adRequest,
            AdLoadCallback()
        )
    }

    /**
     * Builds a fresh adapter with its select and result handlers and attaches it to the list with
     * an empty list, which showPlans later replaces.
     */
    private fun setupMockTestList(topicId: String) {
        mockTestAdapter = MockTestAdapter()
        mockTestAdapter!!.setOnItemClickListener(object : MockTestSelectListener<JSONObject, Int> {
            // Records the chosen item and clears isSubmitted, so an ad shown later resumes this
            // test and not a report.
            override fun onSelect(item: JSONObject, position: Int) {
                AppController.getInstance().logAnalyticsEvent("mel_mock_test_started")
                isSubmitted = false
                mockTestJson = item
                Log.e("check_mock_test", "start 1")

                // With an active plan any test starts. Without one, only positions 0 and 1 are
                // open, and only inside the new-user window; position 2 onward shows the
                // locked-feature dialog.
                if (isPlanActive()) {
                    Log.e("check_mock_test", "start 2")
                    val testId = item.getString("test_id")
                    val intent = Intent(requireActivity(), TestActivity::class.java)
                    intent.putExtra("test_id", testId)
                    PrefsHelper.getInstance().putString(
                        requireActivity(), "Take a Mock Test",
                        item.getString("test_name")
                    )
                    (requireActivity() as ExploreChapterActivity).mockTestLauncher.launch(intent)
                } else {
                    Log.e("check_mock_test", "start 3")
                    if (position == 0 || position == 1) {
                        // Old users get the host activity's premium prompt instead of the test.
                        if (isOldUser()) {
                            Log.e("check_mock_test", "start 4")
                            (requireActivity() as ExploreChapterActivity).showPremiumDialog("restrict_mock_test")
                        } else {
                            Log.e("check_mock_test", "start 5")
                            val testId = item.getString("test_id")
                            val intent = Intent(requireActivity(), TestActivity::class.java)
                            intent.putExtra("test_id", testId)
                            PrefsHelper.getInstance().putString(
                                requireActivity(), "Take a Mock Test",
                                item.getString("test_name")
                            )
                            (requireActivity() as ExploreChapterActivity).mockTestLauncher.launch(
                                intent
                            )
                        }
                    } else {
                        openPremiumFeatureDialog()
                    }
                }
            }
        })

        mockTestAdapter!!.setOnResultCallback(object : ValueCallback<JSONObject> {
            // Records the submitted id and sets isSubmitted, so that if an ad is watched, its
            // dismissal opens this report.
            override fun accept(data: JSONObject) {
                isSubmitted = true
                if (data.has("submitted_test_id")) {
                    submittedTestId = data.getString("submitted_test_id")
                }

                if (data.has("position")) {
                    Log.e("check_mock_test", "report 1")
                    // A result at position 0 or below, or any result with an active plan, opens
                    // its report. Later positions without a plan open only for new users; old
                    // users see the watch-ad dialog.
                    if (((data.getInt("position")) <= 0) || isPlanActive()) {
                        Log.e("check_mock_test", "report 7")
                        val intent = Intent(requireActivity(), PerformanceActivity::class.java)
                        intent.putExtra("id", data.getString("submitted_test_id"))
                        startActivity(intent)
                    } else {
                        Log.e("check_mock_test", "report 2")
                        if (isPlanActive()) {
                            Log.e("check_mock_test", "report 3")
                            val intent = Intent(requireActivity(), PerformanceActivity::class.java)
                            intent.putExtra("id", data.getString("submitted_test_id"))
                            startActivity(intent)
                        } else {
                            Log.e("check_mock_test", "report 4")
                            if (isOldUser()) {
                                Log.e("check_mock_test", "report 5")
                                showPremiumDialogNew()
                            } else {
                                Log.e("check_mock_test", "report 6")
                                val intent = Intent(requireActivity(), PerformanceActivity::class.java)
                                intent.putExtra("id", data.getString("submitted_test_id"))
                                startActivity(intent)
                            }
                        }
                    }
                } else {
                    // Without a position, the report needs an active plan; otherwise the watch-ad
                    // dialog is shown.
                    Log.e("check_mock_test", "report 8")
                    if (isPlanActive()) {
                        Log.e("check_mock_test", "report 9")
                        val intent = Intent(requireActivity(), PerformanceActivity::class.java)
                        intent.putExtra("id", data.getString("submitted_test_id"))
                        startActivity(intent)
                    } else {
                        Log.e("check_mock_test", "report 10")
                        showPremiumDialogNew()
                    }
                }
            }
        })
        // Start empty, so items from an earlier topic are not shown before showPlans delivers the
        // new list.
        mockTestAdapter!!.submitList(ArrayList())
        view?.findViewById<RecyclerView>(R.id.rvMockTest)?.apply {
            layoutManager = LinearLayoutManager(requireActivity())
        }
        view?.findViewById<RecyclerView>(R.id.rvMockTest)?.adapter = mockTestAdapter
    }

    /**
     * Swipe-refresh handler: it returns the topic controls to their dimmed, disabled starting
     * state, then rebuilds and refetches the list for the topic id captured when the listener was
     * set.
     */
    private fun resetTopicViews(topicId: String) {

        Log.e("check_retake", "333333333")

        view?.findViewById<ImageView?>(R.id.ivCurrentTopicReplay)?.alpha = 0.4f
        view?.findViewById<ImageView?>(R.id.ivCurrentTopicReplay)?.isEnabled = false
        view?.findViewById<TextView?>(R.id.tvLearnNext)?.isEnabled = false
        view?.findViewById<TextView?>(R.id.tvLearnNext)?.alpha = 0.4f
        view?.findViewById<ImageView?>(R.id.ivMoreNextTopic)?.alpha = 0.4f
        view?.findViewById<TextView?>(R.id.tvMoreNextTopic)?.alpha = 0.4f
        view?.findViewById<ImageView?>(R.id.ivMoreNextTopic)?.isEnabled = false
        view?.findViewById<TextView?>(R.id.tvMoreNextTopic)?.isEnabled = false
        view?.findViewById<TextView?>(R.id.tvCurrentTopicName)?.text = "Start"
        view?.findViewById<LinearLayout?>(R.id.llCurrentTopic)?.isEnabled = false
        view?.findViewById<LinearLayout?>(R.id.llCurrentTopic)?.alpha = 0.4f
        setupMockTestList(topicId)
        fetchPracticeDetails(topicId)
        fetchMockTestList(topicId)

    }

    /**
     * Replaces any showing trial dialog with a new bottom sheet that ignores back and outside
     * taps; a left or right swipe, showDetails, onResume and onDestroy close it.
     */
    private fun showFreeTrialDialog(trialDays: String) {
        if (::freeTrialDialog.isInitialized && freeTrialDialog.isShowing) {
            freeTrialDialog.dismiss()
        }
        freeTrialDialog = Dialog(requireContext(), R.style.CustomDialogTrial)

        freeTrialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        freeTrialDialog.setCancelable(false)
        freeTrialDialog.setCanceledOnTouchOutside(false)
        freeTrialDialog.setContentView(R.layout.dialog_claim_trial_bottom)
        freeTrialDialog.window!!.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        freeTrialDialog.window!!.apply {
            setBackgroundDrawableResource(R.color.transparent)
            val wlp = attributes
            wlp.gravity = Gravity.BOTTOM
            // With bottom gravity, y lifts the sheet 200 pixels above the bottom edge.
            wlp.y = 200
            attributes = wlp
        }

        // Up and down swipes only log; left and right swipes close the dialog.
        freeTrialDialog.findViewById<ConstraintLayout>(R.id.clClaimView).setOnTouchListener(object : OnSwipeTouchListener(requireContext()) {
            override fun onSwipeBottom() {
                super.onSwipeBottom()
                Log.e("check_swipe_listner","onSwipeBottom")
            }

            override fun onSwipeTop() {
                super.onSwipeTop()
                Log.e("check_swipe_listner","onSwipeTop")
            }

            override fun onSwipeRight() {
                super.onSwipeRight()
                Log.e("check_swipe_listner","onSwipeRight")
                freeTrialDialog.dismiss()
            }

            override fun onSwipeLeft() {
                super.onSwipeLeft()
                Log.e("check_swipe_listner","onSwipeLeft")
                freeTrialDialog.dismiss()
            }
        })

        val tvTrialDays = freeTrialDialog.findViewById(R.id.tvTrialDays) as TextView
        // Claiming opens the progress dialog and sends the claim through the presenter.
        freeTrialDialog.findViewById<TextView>(R.id.btnClaim).setOnClickListener {
            claimTrialPlan()
        }


        tvTrialDays.text = "Free $trialDays Trial of Brightlearn+"

        freeTrialDialog.show()

    }

    /**
     * show returns Unit, so the elvis branch runs only when no ad is cached; the ad case resumes
     * later through the callback that showInterstitialAd attaches.
     */
    private fun showAdThenStartTest() {
        val rewarded = AppController.rewardedAdLoader

        // Without a loaded ad, go straight to the report or the test
        rewarded?.show(requireActivity()) { rewardItem -> onRewardEarned(rewardItem) }
            ?: run {
                // Request a fresh ad for next time, both here and on the registered listener,
                // before continuing.
                hideLoading()
                exploreAdMobListener.hideLoading()
                if (isSubmitted){
                    val intent = Intent(requireActivity(), PerformanceActivity::class.java)
                    intent.putExtra("id", submittedTestId)
                    startActivity(intent)
                }else{
                    // mockTestJson stays null until a test row is tapped; in that case a null test
                    // id is passed on.
                    val testId =mockTestJson?.getString("test_id")
                    val intent = Intent(requireActivity(), TestActivity::class.java)
                    intent.putExtra("test_id", testId)
                    PrefsHelper.getInstance().putString(
                        requireActivity(), "Take a Mock Test",
                        mockTestJson?.getString("test_name") ?: ""
                    )
                    (requireActivity() as ExploreChapterActivity).mockTestLauncher.launch(intent)
                }
            }
    }



    /**
     * Only logs the reward; the test or report is opened from the ad's dismissal callback, not
     * here.
     */
    private fun onRewardEarned(rewardItem: RewardItem) {
        val rewardAmount = rewardItem.amount
        val rewardType = rewardItem.type
        Log.e("check_admob_view", "User earned the reward. ${rewardAmount} ${rewardType}")
    }

    /**
     * Both next-topic controls only notify the host activity's listener.
     */
    private fun openExploreChapterIcon(view: View) {
        ExploreChapterActivity.exploreChapterListner.onDataCleared()
    }

    private fun openExploreChapterText(view: View) {
        ExploreChapterActivity.exploreChapterListner.onDataCleared()
    }

    private fun onQuestionBankIconClicked(view: View) {
        AppController.getInstance().logAnalyticsEvent("mel_practice_question_bank")
        showEraseDataDialog()
    }


    private fun onQuestionBankTextClicked(view: View) {
        AppController.getInstance().logAnalyticsEvent("mel_practice_question_bank")
        showEraseDataDialog()
    }

    /**
     * Ignores clicks once the fragment is detached, when requireActivity would throw.
     */
    private fun onTopicLayoutClicked(activity: Activity?, view: View) {
        if (activity != null && isAdded) {
            AppController.getInstance().logAnalyticsEvent("mel_practice_question_bank")
            requireActivity().startActivity(Intent(Intent(requireActivity(), QuestionBankActivity::class.java)))
        }
    }

    /**
     * Subscribing hands control to the host activity's listener; show is set false first, so the
     * dismissal offers no trial popup.
     */
    private fun onPremiumSubscribeClicked(view: View) {
        premiumDialogNew.dismiss()
        ExploreChapterActivity.exploreChapterListner.onDataLoaded()
    }

    /**
     * The dialog closes before the ad flow starts; that flow runs through the static listener,
     * which points to the latest fragment instance.
     */
    private fun onWatchAdsClicked(view: View) {
        premiumDialogNew.dismiss()
        if (!isPlanActive()) {
            exploreAdMobListener.hideLoading()
            exploreAdMobListener.showLoading()
        }
    }

    /**
     * Launches the pending test chosen in onSelect; it runs after the ad is dismissed when
     * isSubmitted is false.
     */
    private fun startTestDirectly() {
        val testId = mockTestJson?.getString("test_id")
        val intent = Intent(requireActivity(), TestActivity::class.java).apply {
            putExtra("test_id", testId)
            putExtra("position", testId)
        }

        PrefsHelper.getInstance().putString(
            requireActivity(), "Take a Mock Test",
            mockTestJson?.getString("test_name") ?: ""
        )
        (requireActivity() as ExploreChapterActivity).mockTestLauncher.launch(intent)
    }

    private fun onSubscribeClicked(dialog: Dialog, view: View) {
        dialog.dismiss()
        ExploreChapterActivity.exploreChapterListner.onDataLoaded()
    }

    private fun onRemindLaterClicked(dialog: Dialog, view: View) = dialog.dismiss()


    // Offers the trial popup when a premium dialog closes without the user choosing to subscribe
    private fun onPremiumDialogClosed(show: Boolean, di: DialogInterface) {
        // show is false only after a subscribe tap; back, outside taps, remind-later and watch-ads
        // all leave it true.
        if (show) {
            val prefsHelper = PrefsHelper.getInstance()
            if (prefsHelper.getString(requireContext(), "check_popup_status") != "popup_claimed") {
                showTrailPopup()
            }
        }
    }

    /**
     * Watch-ad prompt for locked reports: it records the trigger, preloads an ad for users without
     * a plan, and tracks through show whether the user chose to subscribe, so the dismissal can
     * decide on the trial popup.
     */
    fun showPremiumDialogNew() {
        Log.e("check_event_count", "showPremiumDialogNew()")
        trackTriggerEventCount()
        if (!isPlanActive()) {
            loadAd()
        }
        var show = true
        premiumDialogNew = Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_watch_premium_feature)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val btnSubscribe = findViewById<Button>(R.id.btnSubscribe)
            val btnWatchAds = findViewById<Button>(R.id.btnWatchAds)

            btnSubscribe.setOnClickListener {
                show = false
                onPremiumSubscribeClicked(it)
            }
            btnWatchAds.setOnClickListener {
                show = true
                onWatchAdsClicked(it)
            }

            // Runs on every dismissal, including the dismiss calls made inside both button
            // handlers.
            setOnDismissListener { onPremiumDialogClosed(show, it) }
        }
        premiumDialogNew.show()


    }

    /**
     * Locked-feature prompt for mock tests beyond the free positions: subscribe or remind later,
     * with the same trial-popup rule on dismissal.
     */
    private fun openPremiumFeatureDialog() {
        trackTriggerEventCount()
        var show = true
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.dialog_lock_premium_features)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnSubscribe = dialog.findViewById<Button>(R.id.btnSubscribe)
        dialog.findViewById<TextView>(R.id.txtRemind).setOnClickListener {
            show = true
            onRemindLaterClicked(dialog, it)
        }
        btnSubscribe.setOnClickListener {
            show = false
            onSubscribeClicked(dialog, it)
        }
        dialog.setOnDismissListener { onPremiumDialogClosed(show, it) }
        dialog.show()
    }

    override fun onPause() {
        super.onPause()
        Log.e("check_close_pop", "onPause")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Logs the class name as an analytics event each time the fragment detaches.
        AppController.getInstance().logAnalyticsEvent(javaClass.simpleName)
    }

    /**
     * Runs on view creation and whenever the fragment is shown again. It rewires the click
     * handlers, resets the topic controls to dimmed and disabled, shows the refresh spinner that
     * showPlans later stops, and reloads the topic's data.
     */
    fun setupPracticeViews() {
        val activity: Activity? = this.activity

        view?.findViewById<ImageView?>(R.id.ivCurrentTopicReplay)
            ?.setOnClickListener { onQuestionBankIconClicked(it) }

        view?.findViewById<TextView?>(R.id.tvLearnNext)
            ?.setOnClickListener { onQuestionBankTextClicked(it) }

        view?.findViewById<LinearLayout?>(R.id.llCurrentTopic)
            ?.setOnClickListener { onTopicLayoutClicked(activity, it) }

        view?.findViewById<ImageView?>(R.id.ivMoreNextTopic)
            ?.setOnClickListener { openExploreChapterIcon(it) }

        view?.findViewById<TextView?>(R.id.tvMoreNextTopic)
            ?.setOnClickListener { openExploreChapterText(it) }


        Log.e("check_retake", "4444444")

        // An alpha of 0.4 together with isEnabled false marks each control as unavailable.
        view?.findViewById<ImageView?>(R.id.ivCurrentTopicReplay)?.alpha = 0.4f
        view?.findViewById<ImageView?>(R.id.ivCurrentTopicReplay)?.isEnabled = false
        view?.findViewById<TextView?>(R.id.tvLearnNext)?.isEnabled = false
        view?.findViewById<TextView?>(R.id.tvLearnNext)?.alpha = 0.4f
        view?.findViewById<ImageView?>(R.id.ivMoreNextTopic)?.alpha = 0.4f
        view?.findViewById<TextView?>(R.id.tvMoreNextTopic)?.alpha = 0.4f
        view?.findViewById<ImageView?>(R.id.ivMoreNextTopic)?.isEnabled = false
        view?.findViewById<TextView?>(R.id.tvMoreNextTopic)?.isEnabled = false
        view?.findViewById<TextView?>(R.id.tvCurrentTopicName)?.text = "Start"
        view?.findViewById<LinearLayout?>(R.id.llCurrentTopic)?.isEnabled = false
        view?.findViewById<LinearLayout?>(R.id.llCurrentTopic)?.alpha = 0.4f
        view?.findViewById<SwipeRefreshLayout?>(R.id.swipe)?.isRefreshing = true
        // The topic id is read from preferences now, so the swipe listener keeps using it until
        // the views are set up again.
        if (activity != null && isAdded) {
            val topicId = PrefsHelper.getInstance().getString(requireActivity(), "topic_id")

            view?.findViewById<SwipeRefreshLayout?>(R.id.swipe)
                ?.setOnRefreshListener { resetTopicViews(topicId) }

            setupMockTestList(topicId)
            fetchPracticeDetails(topicId)
            fetchMockTestList(topicId)
        }
    }


    /**
     * Shows "attempted/total" and the marks of the first current_test entry, or "-" when that
     * array is empty. A missing total, attempted or current_test leaves both views unchanged,
     * because the exception is only printed.
     */
    override fun showHistory(response: JSONObject) {

        Log.e("check_ques_data", "onPracticeDetailsLoaded $response")
        try {
            val total = response.getString("total")
            val attempted = response.getString("attempted")
            val testArray = response.getJSONArray("current_test")

            view?.findViewById<GradientTextView?>(R.id.tvMemoryTestAttamted)?.text = attempted + "/" + total


            var marks = "-"
            if (testArray.length() > 0) {
                marks = testArray.getJSONObject(0).getString("marks")
            }

            view?.findViewById<GradientTextView?>(R.id.tvMemoryTestMarks)?.text = marks


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showProfile(response: JSONObject) {
        Log.e("check_event_count", response.toString())
    }

    /**
     * Offers the trial popup unless it was already claimed.
     */
    override fun showEmpty() {
        val prefsHelper = PrefsHelper.getInstance()
        if (!prefsHelper.getString(
                requireContext(),
                "check_popup_status"
            ).equals("popup_claimed")
        ) {
            showTrailPopup()
        }
    }

    override fun onStop() {
        super.onStop()
        Log.e("check_close_pop", "onDestroy")
    }

    /**
     * Rebuilds the views only when the fragment becomes visible while resumed, so hiding or
     * removal triggers no requests.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && !isDetached && !isRemoving && isResumed) {
            setupPracticeViews()
        }
    }

    /**
     * Only refills the ad cache: it loads an ad when there is no active plan and none is cached,
     * which avoids a duplicate load.
     */
    override fun hideLoading() {
        val prefsHelper = PrefsHelper.getInstance()
        if ((!prefsHelper.getBoolean(requireContext(), "is_plan_active"))
            && AppController.rewardedAdLoader == null
        ) {
            loadAd()
        }
    }

    /**
     * Attaches the dismissal callback to the cached ad; with no cached ad it does nothing.
     */
    private fun showInterstitialAd() {
        val mInterstitialAd = AppController.rewardedAdLoader
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            // Reload for the next prompt, drop the used ad, then resume the report or test
            // recorded before the ad.
            override fun onAdDismissedFullScreenContent() {
                // Code to be executed when the ad is dismissed.
                if (!isPlanActive()) {
                    loadAd()
                }
                // The load above completes on a later callback, so clearing the slot here does not
                // discard the new ad.
                AppController.rewardedAdLoader = null
                if (isSubmitted){
                    val intent = Intent(requireActivity(), PerformanceActivity::class.java)
                    intent.putExtra("id", submittedTestId)
                    startActivity(intent)
                }else{
                    startTestDirectly()
                }
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Code to be executed when the ad fails to show.
                Log.e("check_admob_view", "Ad failed to show fullscreen content.")
                // Clearing the slot lets hideLoading load a replacement next time.
                AppController.rewardedAdLoader = null
            }

            override fun onAdImpression() {
                // Code to be executed when an impression is recorded.
                Log.e("check_admob_view", "Ad recorded an impression.")
            }

            override fun onAdShowedFullScreenContent() {
                // Code to be executed when the ad is shown.
                Log.e("check_admob_view", "Ad showed fullscreen content.")
            }
        }
    }

    /**
     * Pushes the stored plan flag into the adapter and redraws every row, since the lock state of
     * each row depends on it.
     */
    fun refreshMockTestAdapter() {
        mockTestAdapter?.setPlanActive(isPlanActive())
        mockTestAdapter?.notifyDataSetChanged()
    }


    /**
     * Stops the spinner started in setupPracticeViews, fills the list and applies the current plan
     * flag.
     */
    override fun showPlans(mockTestList: List<JSONObject>) {
        view?.findViewById<SwipeRefreshLayout?>(R.id.swipe)?.isRefreshing = false
        mockTestAdapter?.submitList(mockTestList)
        refreshMockTestAdapter()
    }
    /**
     * Each return preloads an ad for users without a plan, reapplies the stored plan flag to the
     * list and closes any showing trial dialog.
     */
    override fun onResume() {
        super.onResume()

        if(!isPlanActive()) {
            loadAd()
        }

        refreshMockTestAdapter()

        if (::freeTrialDialog.isInitialized && freeTrialDialog.isShowing) {
            freeTrialDialog.dismiss()
        }


    }
}

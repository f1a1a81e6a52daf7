/*
 * Shows speed tests in two pager tabs, split by each test's isReport flag, and fetches pages
 * through ApiPresenter, whose replies come back through the CourseDataCallback methods. onCreate
 * wires fragment listeners, the tabs and the filter button, then makes the first load. Load-more,
 * refresh and filter actions set offset and refreshing before reloading, and onCoursesLoaded reads
 * refreshing to decide between replacing and appending. A premium test started without an active
 * plan goes through a dialog leading to the plans screen or to a rewarded ad held in
 * AppController.submitCallback, after which pendingSpeedTest is launched.
 */
package com.welvodor.speedtestlist

import app.ui.adapter3.BranchAdapter
import app.ui.adapter3.BranchListAdapter
import app.ui.adapter3.TestPagerAdapter
import android.annotation.SuppressLint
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
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import app.api2.RestApi
import app.ui.binding.BranchFilterDialogBinding
import app.ui.binding.BranchListDialogBinding
import app.callbacks.CourseDataCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.home.HomeActivity
import com.welvodor.speedtest.SpeedTestActivity
import com.welvodor.speedtestperformance.SpeedTestPerformanceActivity
import com.welvodor.speedtestsolution.SpeedTestSolutionActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import fragment.SpeedTestListFragment
import app.ids.ViewIds
import app.model.Branch
import app.model.BranchListModel
import app.model.SpeedTest
import org.json.JSONObject
import app.data.remote.ApiPresenter

class SpeedTestListActivity : AppCompatActivity(), CourseDataCallback {

    lateinit var speedTestListPresenter: ApiPresenter
    lateinit var speedTestListFragmentAdapter: TestPagerAdapter
    /**
     * The test the user last tapped, kept so the ad flow can launch it after the ad is dismissed
     * or when no ad is ready.
     */
    var pendingSpeedTest: SpeedTest? = null
    /**
     * Sets paymentCancelled only when the result is OK and carries a payment_cancel extra, true
     * exactly when that extra is "1".
     */
    private val paymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val cancel = result.data?.getStringExtra("payment_cancel")
            if (cancel != null) {
                paymentCancelled = cancel == "1"
            }
        }
    }

    private var paymentCancelled = false

    /**
     * The sheets, their bindings and their adapters are rebuilt on every opening; server replies
     * reach them through these fields with safe calls, so a reply that arrives while a field is
     * null does nothing.
     */
    private var filterSheet: BottomSheetDialog? = null
    var filterBinding: BranchFilterDialogBinding? = null
        private set
    private var filterAdapter: BranchListAdapter? = null
    /**
     * The branch filter in force; while it is null, list requests carry no branch_id.
     */
    private var selectedBranch: BranchListModel? = null
    private var branchSheet: BottomSheetDialog? = null
    private var branchBinding: BranchListDialogBinding? = null
    private var branchAdapter: BranchAdapter? = null

    /**
     * Paging offset sent with each list request. It is reset to 0 on refresh or on a filter change
     * and raised by 20 on each load-more, giving 0, 20, 40.
     */
    var offset = 0
    private var cachedSpeedTests: List<SpeedTest>? = null


    /**
     * True makes onCoursesLoaded replace both tab lists and false makes it append; it starts true
     * so the first reply replaces the empty lists.
     */
    var refreshing = true

    /**
     * Returns the tests whose isReport is false, in input order; these fill the all-tests tab.
     */
    private fun getFreeTests(tests: List<SpeedTest>): List<SpeedTest> {
        val items = ArrayList<SpeedTest>()
        for (i in tests.indices) {
            if (!tests[i].isReport) {
                items.add(tests[i])
            }
        }
        return items
    }

    /**
     * The complement of getFreeTests: the tests whose isReport is true, in input order, which fill
     * the attempted tab.
     */
    private fun getPremiumTests(tests: List<SpeedTest>): List<SpeedTest> {
        val items = ArrayList<SpeedTest>()
        for (i in tests.indices) {
            if (tests[i].isReport) {
                items.add(tests[i])
            }
        }
        return items
    }

    /**
     * Sends the stored user id and the given branch id with action get_branch_list;
     * showBranchSheet calls it only after the sheet is on screen.
     */
    private fun loadBranchTests(branchId: String) {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["branch_id"] = branchId
        speedTestListPresenter.fetchSubjects("get_branch_list", params)
    }

    private fun loadBranchFilters() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        speedTestListPresenter.fetchConcepts("get_only_branch_list", params)
    }

    /**
     * Builds the paged list request, adding branch_id only while a filter is selected; with a
     * filter and offset 40 the params hold branch_id, user_id and offset "40".
     */
    private fun loadSpeedTestList() {
        val params = ArrayMap<String, String>()
        if (selectedBranch != null) {
            params["branch_id"] = selectedBranch!!.id
        }
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["offset"] = offset.toString()
        Log.e("SpeedTestList", "getSpeedTestList $params")
        speedTestListPresenter.fetchSpeedTests("get_speed_test_list", params)
    }

    lateinit var premiumDialogNew: Dialog

    /**
     * Opens HomeActivity with a show_plans extra and finishes this activity, so going back does
     * not return to it.
     */
    fun openHomeWithPlans() {
        val intent = Intent(this, HomeActivity::class.java)
            .putExtra("show_plans", "")
        startActivity(intent)
        finish()
    }

    /**
     * Reports an event count to the server, then builds a new Dialog on each call with two exits:
     * upgrade leads to the plans screen, and watch-ads dismisses the dialog and runs the ad path
     * for pendingSpeedTest.
     */
    fun showPremiumDialog() {
        triggerEventCount()
        premiumDialogNew = Dialog(this)
        premiumDialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE)
        premiumDialogNew.setCancelable(true)
        premiumDialogNew.setCanceledOnTouchOutside(true)
        premiumDialogNew.setContentView(R.layout.dialog_watch_premium_feature)

        // A transparent window background leaves only the layout's own drawing visible.
        premiumDialogNew.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnUpgrade = premiumDialogNew.findViewById<View>(R.id.btnSubscribe) as Button
        val btnWatchAds = premiumDialogNew.findViewById<View>(R.id.btnWatchAds) as Button

        btnUpgrade.setOnClickListener { view ->
            premiumDialogNew.dismiss()
            AppController.getInstance().logAnalyticsEvent("mel_upgrade_now_clicked")
            openHomeWithPlans()
        }

        btnWatchAds.setOnClickListener { view: View? ->
            premiumDialogNew.dismiss()
            // With no plan and no ad cached, a load is started; it completes asynchronously, so
            // the show calls below act on whatever ad is cached at this moment.
            val isPlanActive = hasActivePlan()

            if (!isPlanActive) {
                if (AppController.submitCallback == null) {
                    loadInterstitialAd()
                }
            }
            // showRewardedAd plays the cached ad or, if none is cached, starts pendingSpeedTest
            // directly; showInterstitialAd then attaches dismissal handling to the same ad object
            // in AppController.submitCallback.
            showRewardedAd()
            showInterstitialAd()
        }
        premiumDialogNew.show()
    }


    /**
     * Loads a rewarded ad; AdLoadCallback stores the result in AppController.submitCallback rather
     * than in this activity.
     */
    private fun loadInterstitialAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            "ca-app-pub-0000000000000000/0000000000",
            adRequest,
            AdLoadCallback()
        )
    }

    /**
     * A successful load stores the ad for later show calls; a failure clears the slot so the next
     * no-plan check starts a new load.
     */
    private inner class AdLoadCallback : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Log.e("check_admob_view", loadAdError.toString())
            AppController.submitCallback = null
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            AppController.submitCallback = rewardedAd
            Log.e("check_admob_view", "Ad was loaded.")
        }
    }


    /**
     * If an ad is cached, it is shown, and once the reward is earned a new load starts when the
     * user still has no plan and the slot is empty. If none is cached, pendingSpeedTest is
     * launched at once so the user is not held up.
     */
    private fun showRewardedAd() {
        val rewardedAd = AppController.submitCallback
        if (rewardedAd != null) {
            rewardedAd.show(this) { rewardItem ->
                val rewardAmount = rewardItem.amount
                val rewardType = rewardItem.type
                Log.e("check_admob_view", "User earned the reward. $rewardAmount $rewardType")
                val isPlanActive = hasActivePlan()
                if (!isPlanActive) {
                    if (AppController.submitCallback == null) {
                        loadInterstitialAd()
                    }
                }
            }
        } else {
            Log.e("check_admob_view", "The rewarded ad wasn't ready yet.")
            if (pendingSpeedTest != null) {
                startSpeedTestFor(pendingSpeedTest!!)
            }
        }
    }

    /**
     * Sends the stored user id with action trigger_event_count; showPremiumDialog calls it each
     * time the dialog opens.
     */
    private fun triggerEventCount() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        speedTestListPresenter.fetchDetails("trigger_event_count", params)
    }


    /**
     * Launches the test screen with per-section timing and totals. total_time is the total seconds
     * divided by 60, and total_marks sums question count times positive mark: section 1 with 30 s
     * × 20 questions at 1 mark and section 2 with 60 s × 10 at 2 marks give (600 + 600) / 60 = 20
     * and 20 + 20 = 40. The !! operators throw NullPointerException if either section or any of
     * these fields is null.
     */
    private fun startSpeedTestFor(speedTest: SpeedTest) {
        val intent = Intent(this, SpeedTestActivity::class.java).apply {
            putExtra("test_id", speedTest.testId)
            putExtra("test_name", speedTest.testName)
            putExtra("easy_question_seconds", speedTest.section1?.secondPerQuestion)
            putExtra("hard_question_seconds", speedTest.section2?.secondPerQuestion)
            putExtra("total_time", (speedTest.section1?.secondPerQuestion!! * speedTest.section1?.totalQuestionCount!! + speedTest.section2?.secondPerQuestion!! * speedTest.section2?.totalQuestionCount!!) / 60)
            putExtra("total_marks",(speedTest.section1?.totalQuestionCount!! * speedTest.section1?.positiveMark!! + speedTest.section2?.totalQuestionCount!! * speedTest.section2?.positiveMark!!))
        }
        startActivity(intent)
    }

    /**
     * Plan state is read from the stored preference on each call, so it always reflects the last
     * saved value.
     */
    private fun hasActivePlan(): Boolean {
        return PrefsHelper.getInstance().getBoolean(this, "is_plan_active")
    }

    /**
     * Attaches full-screen handling to the cached ad and does nothing if none is cached. On
     * dismissal it clears the slot, starts pendingSpeedTest, and loads a fresh ad if the user
     * still has no plan.
     */
    private fun showInterstitialAd() {
        val rewardedAd = AppController.submitCallback

        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(object : FullScreenContentCallback() {

                override fun onAdDismissedFullScreenContent() {
                    Log.e("check_admob_view", "Ad dismissed fullscreen content.")
                    // Cleared before the reload check below, so that check sees an empty slot and
                    // starts a new load.
                    AppController.submitCallback = null

                    if (pendingSpeedTest != null) {
                        startSpeedTestFor(pendingSpeedTest!!)
                    }

                    val isPlanActive = hasActivePlan()

                    if (!isPlanActive) {
                        if (AppController.submitCallback == null) {
                            loadInterstitialAd()
                        }
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.e("check_admob_view", "Ad failed to show fullscreen content.")
                    // A failed show also empties the slot, letting the next no-plan check load a
                    // new ad; the pending test is not started on this path.
                    AppController.submitCallback = null
                }

                override fun onAdImpression() {
                    Log.e("check_admob_view", "Ad recorded an impression.")
                }

                override fun onAdShowedFullScreenContent() {
                    Log.e("check_admob_view", "Ad showed fullscreen content.")
                }
            })
        }
    }

    /**
     * Builds a fresh full-screen bottom sheet for one branch, shows it and then requests the
     * branch's data; onModulesLoaded later hides the progress bar and fills branchAdapter.
     */
    private fun showBranchSheet(branchId: String) {

        branchSheet = BottomSheetDialog(this).also {
            // requestFeature has to run before setContentView below, because Android throws if
            // content has already been added.
            it.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            it.window!!.setGravity(Gravity.BOTTOM)
            it.setCanceledOnTouchOutside(true)

        }

        branchBinding = BranchListDialogBinding.inflate(LayoutInflater.from(this))

        branchSheet!!.setContentView(branchBinding!!.rootView)

        branchSheet!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Once on screen, the listener expands the sheet fully and removes its background.
        branchSheet!!.setOnShowListener(BranchSheetShowListener())

        branchBinding!!.branchTopicList.setLayoutManager(LinearLayoutManager(this))

        branchAdapter = BranchAdapter()

        branchBinding!!.branchTopicList.setAdapter(branchAdapter)

        branchBinding!!.cancel.setOnClickListener { view: View? ->
            branchSheet?.dismiss()
        }

        branchSheet!!.show()

        loadBranchTests(branchId)
    }

    /**
     * Builds the filter sheet with a fresh adapter that has the current branch pre-marked, wires
     * expand, clear and apply, shows the sheet and then fetches the branch options that
     * onTopicsLoaded puts into filterAdapter.
     */
    private fun showFilterSheet() {

        filterSheet = BottomSheetDialog(this).also {
            it.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            it.window!!.setGravity(Gravity.BOTTOM)
            it.setCanceledOnTouchOutside(true)

        }

        filterBinding = BranchFilterDialogBinding.inflate(LayoutInflater.from(this))

        filterSheet!!.setContentView(filterBinding!!.rootView)

        filterSheet!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        filterSheet!!.setOnShowListener(FilterSheetShowListener())

        val binding = filterBinding!!
        binding.filterProgress.visibility = View.VISIBLE
        binding.branchRecycler.setLayoutManager(LinearLayoutManager(this))

        // The label shows the applied branch name or "---"; the apply handler below checks this
        // label's text.
        binding.selectedBranch.setText(if (selectedBranch != null) selectedBranch!!.name else "---")

        filterAdapter = BranchListAdapter()

        filterAdapter!!.setSelectedBranch(selectedBranch)
        binding.branchRecycler.setAdapter(filterAdapter)

        // A tap in the list only changes the label; selectedBranch stays unchanged until apply is
        // pressed.
        filterAdapter!!.setOnClickListener(object : ValueCallback<BranchListModel> {
            override fun accept(value: BranchListModel) {
                filterBinding?.selectedBranch?.setText(value.name)
            }
        })

        // Toggles the list by its current visibility: rotation 180 goes with the collapsed list
        // and 0 with the expanded one.
        binding.branchExpand.setOnClickListener { view: View? ->
            val isExpanded = filterBinding != null && filterBinding!!.branchRecycler.visibility == View.VISIBLE
            if (isExpanded) {
                filterBinding?.branchExpand?.rotation = 180f
                filterBinding?.branchRecycler?.visibility = View.GONE
            } else {
                filterBinding?.branchExpand?.rotation = 0f
                filterBinding?.branchRecycler?.visibility = View.VISIBLE
            }
        }

        // Tapping the label acts the same as tapping the arrow.
        binding.selectedBranch.setOnClickListener { view: View? ->
            filterBinding?.branchExpand?.performClick()
        }

        // Clearing drops the filter and restarts paging at 0 with refreshing set, so the reply
        // replaces both tabs instead of appending to them.
        binding.clearFilter.setOnClickListener { view: View? ->
            selectedBranch = null
            refreshing = true
            offset = 0
            loadSpeedTestList()
            // currently working filter message
            findViewById<TextView>(ViewIds.filterMessage)?.visibility = View.GONE
            filterSheet?.dismiss()
        }

        binding.applyFilter.setOnClickListener { view: View? ->

            val isSelected = filterBinding!!.selectedBranch.text.length > 0

            if (isSelected) {
                selectedBranch = filterAdapter?.getSelectedBranch()
                // currently working filter message
                findViewById<TextView>(ViewIds.filterMessage)?.let {
                    it.text = "Currently showing : ${selectedBranch?.name}"
                }
                findViewById<TextView>(ViewIds.filterMessage)?.visibility = View.VISIBLE
                // offset and refreshing are reset before the request so the filtered first page
                // replaces the current lists instead of extending them.
                offset = 0
                refreshing = true
                loadSpeedTestList()
                filterSheet?.dismiss()
            } else {
                // currently working filter message
                findViewById<TextView>(ViewIds.filterMessage)?.visibility = View.GONE
            }
        }
        // The sheet is shown before loading so filterProgress, made visible above, covers the wait
        // until onTopicsLoaded.
        filterSheet!!.show()
        loadBranchFilters()
    }


    // callback result list from server
    override fun onModulesLoaded(branchList: List<Branch>) {
        // Fills the branch sheet's list; the safe calls make a reply with no sheet built a no-op.
        branchBinding?.progressBar?.visibility = View.GONE
        branchAdapter?.submitList(branchList)
    }

    override fun onTopicsLoaded(branchFilterList: List<BranchListModel>) {
        filterBinding?.filterProgress?.visibility = View.GONE
        filterAdapter?.submitList(branchFilterList)
    }

    /**
     * An empty reply only shows the all-tests empty state and leaves both lists as they were. With
     * refreshing true, both tabs get the split reply; with false, each tab's current items are
     * copied and extended, so a tab holding 20 free tests that receives 5 more shows 25.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCoursesLoaded(speedList: List<SpeedTest>) {
        Log.e("check_speedTestList", "onSpeedTestListLoaded: ${Gson().toJson(speedList)}")
        findViewById<ProgressBar>(ViewIds.listProgress)?.visibility = View.GONE

        findViewById<TextView>(ViewIds.statusText)?.visibility = View.GONE

        if (speedList.isEmpty()) {
            speedTestListFragmentAdapter.allTestListFragment.setEmptyVisible(true)
        } else {
            if (refreshing) {
                cachedSpeedTests = speedList
                val attemptedList = getPremiumTests(speedList)
                speedTestListFragmentAdapter.attemptedTestListFragment.updateItems(attemptedList)
                speedTestListFragmentAdapter.attemptedTestListFragment.setEmptyVisible(true)
                val allStudyList = getFreeTests(speedList)
                speedTestListFragmentAdapter.allTestListFragment.updateItems(allStudyList)
                speedTestListFragmentAdapter.allTestListFragment.setEmptyVisible(false)
            } else {
                // When appending, the !! operators below assume both fragments return non-null
                // currentItems.
                val allStudyList =
                    speedTestListFragmentAdapter.allTestListFragment.currentItems()?.let {
                        return@let it.toMutableList()
                    }

                allStudyList?.addAll(getFreeTests(speedList))

                val attemptedList =
                    speedTestListFragmentAdapter.attemptedTestListFragment.currentItems()?.let {
                        return@let it.toMutableList()
                    }

                attemptedList?.addAll(getPremiumTests(speedList))

                speedTestListFragmentAdapter.attemptedTestListFragment.setEmptyVisible(true)

                speedTestListFragmentAdapter.attemptedTestListFragment.updateItems(
                    attemptedList!!
                )
                speedTestListFragmentAdapter.allTestListFragment.updateItems(allStudyList!!)
            }
        }
    }

    override fun onDetailsLoaded(response: JSONObject) {
        Log.e("check_event_count", response.toString())
    }

    /**
     * The presenter and pager adapter are created first, because the fragment listeners and the
     * final loadSpeedTestList use these lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_test_list)

        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener { onCloseClicked(it) }

        // The REST client is built from the stored api_tokenn and id preferences read at this
        // point.
        val mRestApi = RestApi.create(
            PrefsHelper.getInstance().getString(this, "api_tokenn"),
            PrefsHelper.getInstance().getString(this, "id")
        )

        speedTestListPresenter = ApiPresenter(mRestApi, this)

        val fragmentManager = supportFragmentManager

        val lifecycle: Lifecycle = this.lifecycle

        speedTestListFragmentAdapter = TestPagerAdapter(fragmentManager, lifecycle)

        // Both tabs use the same fragment type, told apart by markAttempted; each starts with an
        // empty list so that appends in onCoursesLoaded have a base.
        speedTestListFragmentAdapter.allTestListFragment = 
            SpeedTestListFragment.newInstance().apply {
                resetItems(ArrayList())
                markAttempted(false)
            }

        speedTestListFragmentAdapter.attemptedTestListFragment = 
            SpeedTestListFragment.newInstance().apply {
                resetItems(ArrayList())
                markAttempted(true)
            }
        

        // Start on the all-tests tab: without an active plan, a test whose isPremium is "1" goes
        // through the premium dialog, and any other test launches at once. pendingSpeedTest is set
        // first so the ad flow can launch it afterwards.
        speedTestListFragmentAdapter.allTestListFragment.listenStart(object : ValueCallback<SpeedTest> {
            override fun accept(speedTest: SpeedTest) {
                pendingSpeedTest = speedTest
                val isPlanActive = hasActivePlan()

                if (!isPlanActive && speedTest.isPremium == "1") {
                    pendingBranchId = ""
                    showPremiumDialog()
                } else {
                    startSpeedTestFor(speedTest)
                }
            }
        })

        // The same gate for the attempted tab, except that pendingBranchId is left as it is.
        speedTestListFragmentAdapter.attemptedTestListFragment.listenStart(object : ValueCallback<SpeedTest> {
            override fun accept(speedTest: SpeedTest) {
                pendingSpeedTest = speedTest
                val isPlanActive = hasActivePlan()

                if (!isPlanActive && speedTest.isPremium == "1") {
                    showPremiumDialog()
                } else {
                    startSpeedTestFor(speedTest)
                }
            }
        })


        findViewById<FloatingActionButton>(ViewIds.filterFab)?.setOnClickListener { onFabClicked(it) }

        findViewById<ViewPager2>(ViewIds.viewPager)?.setAdapter(speedTestListFragmentAdapter)
        // With swiping disabled, pages change only through the tab clicks below.
        findViewById<ViewPager2>(ViewIds.viewPager)?.setUserInputEnabled(false)

        findViewById<LinearLayout>(ViewIds.allTestsTab)!!.setOnClickListener { onAllTestsTabClicked(it) }
        findViewById<LinearLayout>(ViewIds.attemptedTestsTab)!!.setOnClickListener { onAttemptedTabClicked(it) }

        // Shared pull-to-refresh handler for both tabs: restart at offset 0 and replace the lists.
        val valueCallback = object : ValueCallback<String> {
            override fun accept(value: String) {
                refreshing = true
                offset = 0
                loadSpeedTestList()
            }
        }

        speedTestListFragmentAdapter.allTestListFragment.listenRefresh(valueCallback)

        speedTestListFragmentAdapter.attemptedTestListFragment.listenRefresh(valueCallback)

        speedTestListFragmentAdapter.attemptedTestListFragment.listenSolution(object : ValueCallback<SpeedTest> {
            override fun accept(speedTest: SpeedTest) {
                val intent = Intent(
                    this@SpeedTestListActivity,
                    SpeedTestSolutionActivity::class.java
                ).apply {
                    putExtra("test_id", speedTest.testId)
                }
                startActivity(intent)
            }
        })

        speedTestListFragmentAdapter.attemptedTestListFragment.listenPerformance(object : ValueCallback<SpeedTest> {
            override fun accept(speedTest: SpeedTest) {
                val intent = Intent(
                    this@SpeedTestListActivity,
                    SpeedTestPerformanceActivity::class.java
                ).apply {
                    putExtra("test_id", speedTest.testId)
                }
                startActivity(intent)
            }
        })

        speedTestListFragmentAdapter.attemptedTestListFragment.listenBranch(object : ValueCallback<SpeedTest> {
            override fun accept(speedTest: SpeedTest) {
                showBranchSheet(speedTest.branchId)
            }
        })

        speedTestListFragmentAdapter.allTestListFragment.listenBranch(object : ValueCallback<SpeedTest> {
            override fun accept(speedTest: SpeedTest) {
                showBranchSheet(speedTest.branchId)
            }
        })

        // Only the all-tests tab asks for more; each request advances offset by 20 and clears
        // refreshing so the reply is appended.
        speedTestListFragmentAdapter.allTestListFragment.listenLoadMore(object : ValueCallback<String> {
            override fun accept(s: String) {
                refreshing = false
                offset += 20
                loadSpeedTestList()
            }
        })

        findViewById<ViewPager2>(ViewIds.viewPager)?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            @SuppressLint("NotifyDataSetChanged")
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    findViewById<FloatingActionButton>(ViewIds.filterFab)?.visibility = View.VISIBLE
                    updateTabStateFor("all_tests")
                } else {
                    findViewById<FloatingActionButton>(ViewIds.filterFab)?.visibility = View.GONE
                    updateTabStateFor("attempted_tests")
                    speedTestListFragmentAdapter.notifyDataSetChanged()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Preloads an ad for users without a plan so one may be ready by the time the premium
        // dialog is used.
        val isPlanActive = hasActivePlan()

        if (!isPlanActive) {
            if (AppController.submitCallback == null) {
                loadInterstitialAd()
            }
        }

        // The first load uses offset 0 and the initial true of refreshing, so its reply replaces
        // the empty lists.
        loadSpeedTestList()
    }

    // click callbacks
    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onFabClicked(view: View) {
        showFilterSheet()
    }

    private fun onAllTestsTabClicked(view: View) {
        updateTabStateFor("all_tests")
        findViewById<ViewPager2>(ViewIds.viewPager)?.setCurrentItem(0)
    }

    private fun onAttemptedTabClicked(view: View) {
        updateTabStateFor("attempted_tests")
        findViewById<ViewPager2>(ViewIds.viewPager)?.setCurrentItem(1)
    }

    /**
     * Any value other than "all_tests" selects the attempted look; for each tab, the plain and
     * gradient texts swap, and the indicator switches between VISIBLE and INVISIBLE.
     */
    private fun updateTabStateFor(tabState: String) {
        if (tabState == "all_tests") {
            findViewById<MaterialTextView>(ViewIds.allTestsText)!!.visibility = View.GONE
            findViewById<GradientTextView>(ViewIds.allTestsGradientText)!!.visibility = View.VISIBLE
            findViewById<View>(ViewIds.allTestsIndicator)!!.visibility = View.VISIBLE
            findViewById<MaterialTextView>(ViewIds.attemptedTestsText)!!.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.attemptedTestsGradientText)!!.visibility = View.GONE
            findViewById<View>(ViewIds.attemptedTestsIndicator)!!.visibility = View.INVISIBLE
        } else {
            findViewById<MaterialTextView>(ViewIds.allTestsText)!!.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.allTestsGradientText)!!.visibility = View.GONE
            findViewById<View>(ViewIds.allTestsIndicator)!!.visibility = View.INVISIBLE
            findViewById<MaterialTextView>(ViewIds.attemptedTestsText)!!.visibility = View.GONE
            findViewById<GradientTextView>(ViewIds.attemptedTestsGradientText)!!.visibility = View.VISIBLE
            findViewById<View>(ViewIds.attemptedTestsIndicator)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Set to an empty string when a premium test from the all-tests tab opens the premium dialog.
     */
    var pendingBranchId = ""
}

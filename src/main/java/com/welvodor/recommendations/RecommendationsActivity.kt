/*
 * Runs the learning-journey flow: it checks the user's journey with the server, then shows
 * recommendations, concepts, assignments, test start, test and module results, and a coins
 * leaderboard as fragments swapped through a FragmentNavigator. Requests go out through an
 * AssignmentPresenter built from stored preferences, and answers come back through the
 * AssignmentView callbacks, each of which picks the next request or screen. The usual path is
 * verifyJourney, then onJourneyVerified, then the milestone and assignment fetches that fill the
 * recommendations screen. A finished graduation test leads through the coin balance and the top
 * users to the leaderboard. Child activities report back through three result launchers, and
 * companion fields expose the current instance as its listener interfaces.
 */
package com.welvodor.recommendations

import com.welvodor.utils.AppUtils.showProgressDialog
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.jourenytestsolution.JourneyTestSolutionActivity
import com.welvodor.performance.PerformanceActivity
import com.welvodor.test.TestActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import fm.AssignmentView
import fm.CreateListener
import fm.RecommendationListener
import app.recommendations.AssignmentsFragment
import app.recommendations.ConceptsFragment
import app.recommendations.RecommendationsFragment
import assignments.AssignmentPresenter
import app.ids.ViewIds
import practice.LeaderBoardFragment
import practice.ModuleCompletedFragment
import practice.StartTestFragment
import practice.TestCompletedFragment
import org.json.JSONObject
import app.model.Module
import app.model.LeaderboardUser
import app.api2.RestApi

/**
 * Acts as the presenter's view and also as both listener types that the companion object hands out
 * to other classes.
 */
class RecommendationsActivity : AppCompatActivity(), AssignmentView, RecommendationListener,
    CreateListener {
    /**
     * Assigned in onCreate before any request is made; every fetch method goes through it, so none
     * of them can run before onCreate.
     */
    private lateinit var recommendationsPresenter: AssignmentPresenter
    /**
     * Created in onCreate; every screen change goes through it with a safe call, so such calls do
     * nothing until it exists.
     */
    private var navigator: FragmentNavigator? = null
    /**
     * Reward text and repeat flag from the last assignment result, passed into the
     * module-completed screen; the test result launcher also sets rewardRepeat.
     */
    private var rewardValue = ""
    private var rewardRepeat = false
    /**
     * Each screen fragment below is created on its first show and then reconfigured and shown
     * again, so values set on it carry over between visits.
     */
    private var moduleCompletedFragment: ModuleCompletedFragment? = null
    private var startTestFragment: StartTestFragment? = null
    private var leaderboardFragment: LeaderBoardFragment? = null
    private var testCompletedFragment: TestCompletedFragment? = null
    private var recommendationFragment: RecommendationsFragment? = null
    private var conceptFragment: ConceptsFragment? = null
    private var assignmentFragment: AssignmentsFragment? = null
    /**
     * -2 means no test launch is awaited. openTestSelection sets 50, the test launcher acts only
     * on 50 or 55, and it resets the value to -2 once it has handled a result.
     */
    private var pendingRequestCode = -2
    /**
     * Last loaded milestones with the started one moved to the front; null until the first
     * successful load, which getCompletionPercent reports as 0 and the module result handler
     * skips.
     */
    private var milestones: List<Module>? = null
    /**
     * Coin balance held from onCoinsLoaded until the top-user list arrives, then shown as the
     * user's own leaderboard row.
     */
    private var coins = ""
    /**
     * When set, the continue action on the test-completed screen closes the activity instead of
     * moving the journey on; each handled test result clears it.
     */
    private var mockTest = false
    /**
     * True when milestones and assignments are completed but the graduation test has not started;
     * while it is set, milestone and assignment answers lock the premium state on the
     * recommendations screen.
     */
    private var graduationPending = false


    /**
     * Kept as static fields, so the references outlive any one instance and point to the last
     * instance that reached onResume or finished onCreate's verification path.
     */
    companion object {
        // Set in onResume
        private var resumedListener: RecommendationListener? = null

        // Set in onCreate once the journey is being verified
        private var createdListener: CreateListener? = null

        fun getResumedListener(): RecommendationListener? {
            return resumedListener
        }

        fun getCreatedListener(): CreateListener? {
            return createdListener
        }
    }

    /**
     * Read by the test-completed callback through isMockTest; a set flag makes the next continue
     * action finish the activity.
     */
    fun setMockTest(mockTest: Boolean) {
        this.mockTest = mockTest
    }

    /**
     * Builds the API client and presenter before anything can fetch, then either opens the
     * diagnostic test screen or starts journey verification.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommendations)

        Log.e("check_screen", "RecommendationsActivity")

        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
            onBackPressed()
        }

        // Token and user id are read once here, so the presenter keeps them for this activity's
        // lifetime.
        val tokenVal = PrefsHelper.getInstance().getString(this, "api_tokenn")
        val userId = PrefsHelper.getInstance().getString(this,"id")
        val api = RestApi.create(tokenVal, userId)
        recommendationsPresenter = AssignmentPresenter(api, this)

        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
            onBackPressed()
        }

        navigator = FragmentNavigator(supportFragmentManager)

        // This dialog stays up until a later callback or screen dismisses it through AppUtils.
        this.showProgressDialog()

        // Only the extra's presence matters. That path returns before verifyJourney and before
        // createdListener is assigned, so the static field keeps its earlier value.
        val topic = intent?.getStringExtra("Take a Diagnostic Test")

        if (topic != null) {
            openTestSelection(TestActivity.DIAGNOSTIC_TEST_TYPE)
            return
        }
        verifyJourney()

        createdListener = this

    }

    override fun onResume() {
        super.onResume()
        // Each resume makes this instance the one that getResumedListener returns.
        resumedListener = this
    }

    /**
     * Writes straight to the toolbar's title view and uses the String signature of the implemented
     * view interface.
     */
    override fun setTitle(title: String) {
        findViewById<TextView>(ViewIds.toolbarTitle).text = title
    }

    /**
     * Percentage of milestones whose status is exactly "COMPLETED", truncated to an integer. For
     * example, 3 of 7 gives 100 × 3 / 7 = 42.86, returned as 42. A null or empty list gives 0, so
     * there is no division by zero.
     */
    private fun getCompletionPercent(): Int {
        if (milestones == null) return 0
        var doneCount = 0
        for (i in milestones!!.indices) {
            val status = milestones!![i].status
            if ("COMPLETED" == status) {
                doneCount++
            }
        }
        var percent = 0.0
        if (milestones!!.isNotEmpty()) {
            percent = 100.0 * (doneCount.toDouble() / milestones!!.size.toDouble())
        }
        return percent.toInt()
    }

    /**
     * Dismisses the shared progress dialog that showProgressDialog opened.
     */
    private fun hideLoader() {
        AppUtils.dismissDialog()
    }

    /**
     * Toggles both the support action bar and the AppBarLayout view; GONE also releases the bar's
     * layout space.
     */
    fun setAppBarVisible(visible: Boolean) {
        if (visible) {
            supportActionBar?.show()
            findViewById<AppBarLayout>(ViewIds.appBarLayout)?.visibility = View.VISIBLE
        } else {
            supportActionBar?.hide()
            findViewById<AppBarLayout>(ViewIds.appBarLayout)?.visibility = View.GONE
        }
    }

    /**
     * Swaps between the animated loading image and the fragment content. Whatever the value of
     * show, the progress dialog is dismissed one second later.
     */
    fun showLoading(show: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed({ hideLoader() }, 1000)
        runOnUiThread {
            if (show) {
                val loadingView = findViewById<ImageView>(R.id.loading_animation)

                // Glide refuses to start a load for a destroyed activity, so the animation is
                // skipped once the activity is gone.
                if (!isDestroyed) {
                    Glide.with(this)
                        .load(R.raw.trans_croppd)
                        .into(loadingView)
                }

                findViewById<FrameLayout>(ViewIds.fragmentContainer)
                    ?.visibility = View.INVISIBLE

                findViewById<ImageView>(ViewIds.loadingImage)
                    ?.visibility = View.VISIBLE

                findViewById<ImageView>(ViewIds.loadingBackground)
                    ?.visibility = View.VISIBLE

                findViewById<RelativeLayout>(ViewIds.contentLayout)
                    ?.visibility = View.GONE

            } else {
                // Hiding waits 1200 ms, which is 200 ms after the dialog dismissal posted above.
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<ImageView>(ViewIds.loadingBackground)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.loadingImage)?.visibility = View.GONE

                    findViewById<FrameLayout>(ViewIds.fragmentContainer)
                        ?.visibility = View.VISIBLE

                    // Only a content layout that is GONE, as set by the show branch, is made
                    // visible again; other states are left alone.
                    if (findViewById<RelativeLayout>(ViewIds.contentLayout)
                            ?.visibility == View.GONE
                    ) {
                        findViewById<RelativeLayout>(ViewIds.contentLayout)
                            ?.visibility = View.VISIBLE
                    }
                }, (1200).toLong())
            }
        }
    }

    /**
     * Hands the current milestones, which may still be null, to the concepts screen and shows it
     * with the app bar visible.
     */
    fun showConcepts() {
        setAppBarVisible(true)

        if (conceptFragment == null) {
            conceptFragment = ConceptsFragment.create().apply {
                conceptsList = milestones
            }
        } else {
            conceptFragment?.conceptsList = milestones
        }

        navigator?.showScreen(
            FragmentRequest(
                conceptFragment!!,
                "concept_fragment",
                "concept_fragment",
                false
            )
        )
    }

    /**
     * Reorders the milestones so the started one comes first, then refreshes whichever screen is
     * current. A recommendations or concepts screen is updated in place; any other screen is
     * replaced by a fresh recommendations screen, which then also requests assignments.
     */
    override fun onMilestonesLoaded(milestones: List<Module>, isError: Boolean) {
        AppUtils.dismissDialog()
        Log.e("check_called_api", "onMilestoneListLoaded()")

        if (isError) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
            return
        }

        // A copy keeps the caller's list unchanged. For example, [A completed, B started, C not
        // started] becomes [B, A, C].
        val result = milestones.toMutableList()
        val started = findStartedMilestone(milestones)

        if (started != null) {
            result.remove(started)
            result.add(0, started)
        } else {
            // With no started milestone, the server is asked to start the next assignment.
            skipAssignment("start")
        }
        this.milestones = result

        if (navigator?.currentTag == "recommendation_fragment") {
            setAppBarVisible(true)
            // The parameter's size equals the reordered list's size, because reordering only moves
            // one element.
            recommendationFragment?.updateProgress(getCompletionPercent(), milestones.size)
            recommendationFragment?.showCompletedState(started == null)
            if (graduationPending) {
                recommendationFragment?.setPremiumLocked(true)
            }

            // The button update waits 200 ms instead of running now; in the last branch this lets
            // showRecommendations pass the fragment to the navigator first.
            Handler(Looper.getMainLooper()).postDelayed({
                if (started != null) {
                    recommendationFragment?.updateActionButton(started)
                }
            }, 200)

        } else if (navigator?.currentTag == "concept_fragment") {
            setAppBarVisible(true)
            conceptFragment?.showConcepts(this.milestones!!)

        } else {
            showRecommendations(getCompletionPercent(), milestones.size)
            if (graduationPending) {
                recommendationFragment?.setPremiumLocked(true)
            }

            Handler(Looper.getMainLooper()).postDelayed({
                if (started != null) {
                    recommendationFragment?.updateActionButton(started)
                }
            }, 200)
            // Assignments are requested only on this path. The refresh branches above rely on
            // lists that were already fetched.
            fetchAssignments()
            recommendationFragment?.showCompletedState(started == null)
        }
    }

    /**
     * Returns the first milestone whose status equals "STARTED" exactly, including case, unlike
     * the case-insensitive checks in onJourneyVerified.
     */
    private fun findStartedMilestone(milestones: List<Module>): Module? {
        for (i in milestones.indices) {
            if ("STARTED" == milestones[i].status) {
                return milestones[i]
            }
        }
        return null
    }

    /**
     * Sends the stored user, class, topic and subject ids; the answer arrives in
     * onJourneyVerified.
     */
    fun verifyJourney() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["class_id"] = PrefsHelper.getInstance().getString(this, "class_id")
        params["topic_id"] = PrefsHelper.getInstance().getString(this, "topic_id")
        params["subject_id"] = PrefsHelper.getInstance().getString(this, "subject_id")
        recommendationsPresenter.loadHistory("verify_journey", params)
    }

    /**
     * Sends only the user id; the answer is just logged in onEventCountLoaded.
     */
    override fun triggerEventCount() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        recommendationsPresenter.loadProfile("trigger_event_count", params)
    }

    override fun onEventCountLoaded(response: JSONObject) {
        Log.e("check_event_count", response.toString())
    }

    /**
     * Decides the next step from the journey state. If a milestone or assignment is in progress,
     * it fetches both lists. If only the graduation test is left, it fetches milestones. If the
     * graduation test is completed, it goes on to the coins leaderboard. Otherwise it unlocks the
     * premium state.
     */
    override fun onJourneyVerified(response: JSONObject) {
        if (response.has("error")) {
            Toast.makeText(this, "Something went wrong!!", Toast.LENGTH_SHORT).show()
            return
        }

        Log.e("recommend", "onJourneyVerified: $response")
        // org.json's getString throws if the key is missing, so the response must carry message,
        // and past the next check also the status keys and journey_id.
        val message = response.getString("message")

        // Any message starting with "No", in any case, ends handling without saving a journey id.
        if (message.startsWith("No", true)) {
            return
        }

        // Stored before the follow-up fetches, because they read journey_id back from preferences.
        PrefsHelper.getInstance().putString(this, "journey_id",  response.getString("journey_id"))
        val milestoneStatus = response.getString("milestone_status")

        if (milestoneStatus.startsWith("STARTED", true)
            || response.getString("assignment_status").startsWith("STARTED", true)
        ) {
            // A recommendations screen with zeros is shown only the first time; later answers
            // update it through onMilestonesLoaded.
            if (recommendationFragment == null) {
                showRecommendations(0, 0)
            }
            fetchMilestones()
            fetchAssignments()
            return
        }

        // For example, milestone "COMPLETED", assignment "COMPLETED" and graduation "NOT_STARTED"
        // give true; "STARTED" on either of the first two never reaches here, because of the
        // return above.
        graduationPending = response.getString("milestone_status").startsWith("COMPLETED", true)
                && response.getString("assignment_status").startsWith("COMPLETED", true)
                && response.getString("graduation_test_status").startsWith("NOT_STARTED", true)

        if (graduationPending) {
            fetchMilestones()
        } else if (response.getString("graduation_test_status").startsWith("COMPLETED", true)) {
            this.showProgressDialog()
            fetchUserCoins()
        } else {
            recommendationFragment?.setPremiumLocked(false)
        }
    }

    /**
     * The answer arrives in onMilestonesLoaded and uses the journey id that onJourneyVerified
     * stored.
     */
    fun fetchMilestones() {
        this.showProgressDialog()
        Log.e("check_called_api", "getMilestones()")
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["journey_id"] = PrefsHelper.getInstance().getString(this, "journey_id")
        params["pick_video"] = "1"
        recommendationsPresenter.loadPlans("get_milestone", params)
    }

    /**
     * Both callers pass "start"; the request uses the stored journey and user ids.
     */
    private fun skipAssignment(action: String) {
        val params = ArrayMap<String, String>()
        params["journey_id"] = PrefsHelper.getInstance().getString(this,"journey_id")
        params["user_id"] = PrefsHelper.getInstance().getString(this,"id")
        params["action"] = action
        Log.e("journey", "skip assignment: $params")
        recommendationsPresenter.loadStatus("get_assignment_question_data", params)
    }

    private fun fetchTopUsersCoins() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        // Asks for the first three users, so the leaderboard holds at most three entries plus the
        // user's own row.
        params["limit"] = "3"
        params["offset"] = "0"
        recommendationsPresenter.loadRecords("get_top_users_coins", params)
    }

    /**
     * Keeps the balance for the user's leaderboard row before requesting the top users.
     */
    override fun onCoinsLoaded(coins: String) {
        this.coins = coins
        fetchTopUsersCoins()
    }

    /**
     * Appends the user as "You" with the stored image and the saved coins. The row is added even
     * if the user is already among the top entries, and it always comes last.
     */
    override fun onCoinLogsLoaded(coinLogs: List<LeaderboardUser>) {
        val result = coinLogs.toMutableList()
        result.add(
            LeaderboardUser(
                "",
                PrefsHelper.getInstance().getString(this, "image"),
                this.coins,
                "You"
            )
        )

        showLeaderboard(result)
    }

    /**
     * Shows or refreshes the leaderboard, then sets its listener again, replacing any earlier one.
     */
    private fun showLeaderboard(leaders: List<LeaderboardUser>) {
        setAppBarVisible(true)
        if (leaderboardFragment == null) {
            leaderboardFragment = LeaderBoardFragment.newInstance().apply {
                setItems(leaders)
            }
        } else {
            leaderboardFragment?.setItems(leaders)
        }

        navigator?.showScreen(
            FragmentRequest(
                leaderboardFragment!!,
                "leaderboard_fragment",
                "leaderboard_Selection",
                false
            )
        )

        // Every action from the leaderboard starts the journey-completion request.
        leaderboardFragment?.setListener(object : ValueCallback<String> {
            override fun accept(action: String) {
                this@RecommendationsActivity.showProgressDialog()
                completeJourney()
            }
        })
    }

    /**
     * Closes the activity whatever the response holds.
     */
    override fun onClose(response: JSONObject) {
        finish()
    }

    override fun onEmpty() {
    }

    /**
     * Opens the home screen with a "show_plans" extra and closes this activity.
     */
    override fun showHomeAndPlans() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("show_plans", "")
        startActivity(intent)
        finish()
    }

    /**
     * Shows the test start screen titled with the test type and hides the app bar. Its listener
     * either does nothing more, for "Revise Concepts", or launches TestActivity for a result.
     */
    private fun openTestSelection(testType: String) {
        setAppBarVisible(false)

        this.showProgressDialog()
        Log.e("journey", "test type: $testType")
        if (startTestFragment == null) {
            startTestFragment = StartTestFragment.newInstance().apply {
                setTitle(testType)
            }
        } else {
            startTestFragment?.setTitle(testType)
        }

        navigator?.showScreen(
            FragmentRequest(
                startTestFragment!!,
                "graduation_test_fragment",
                "graduation_test_selection",
                false
            )
        )

        startTestFragment?.setListener(object : ValueCallback<String> {
            override fun accept(action: String) {

                Log.e("check_diagnostic_test", "onstart click")

                // One screen is discarded before the action is checked, so this also happens for
                // "Revise Concepts".
                getNavigator()?.discardScreens(1)

                if (action == "Revise Concepts") {
                    return
                }

                val intent = Intent(this@RecommendationsActivity, TestActivity::class.java)
                // Only the graduation type launches a graduation test; every other type, including
                // unexpected ones, launches a diagnostic test.
                if (testType == TestActivity.GRADUATION_TEST_TYPE) {
                    Log.e("check_diagnostic_test", "GRADUATION_TEST")
                    intent.putExtra("type", TestActivity.GRADUATION_TEST_TYPE)
                } else {
                    Log.e("check_diagnostic_test", "JOURNEY_TEST")
                    intent.putExtra("type", TestActivity.DIAGNOSTIC_TEST_TYPE)
                }

                // Marks the launch so that testResultLauncher accepts the returning result.
                setPendingRequestCode(50)
                getTestLauncher().launch(intent)
            }
        })
    }

    fun setPendingRequestCode(code: Int) {
        pendingRequestCode = code
    }

    /**
     * Passes the list to the recommendations screen; on the graduation path it first makes sure
     * that screen is shown and locked.
     */
    override fun onAssignmentListLoaded(assignments: List<Module>) {
        AppUtils.dismissDialog()
        Log.e("check_called_api", "onAssignmentListLoaded()")

        // On the graduation path, assignments are requested from onMilestonesLoaded after
        // this.milestones is set, which the !! depends on. If the list arrives before any
        // milestones, this throws. A recommendations screen already showing is not shown again:
        // shown again, it would ask for the milestones, whose answer asks for this list again.
        if (graduationPending) {
            if (navigator?.currentTag != "recommendation_fragment") showRecommendations(getCompletionPercent(), milestones!!.size)
            recommendationFragment?.setPremiumLocked(true)
        }
        // If no recommendations screen has been created, the safe call drops the list.
        recommendationFragment?.setAssignments(assignments)
    }

    /**
     * Any update reloads the whole assignment list instead of patching the screen.
     */
    override fun onAssignmentUpdated(response: JSONObject) {
        fetchAssignments()
    }

    /**
     * Creates or refreshes the recommendations screen with the given percent and count, then sets
     * its two click listeners again. The upgrade click opens concepts, and the watch-ads click
     * opens graduation test selection.
     */
    private fun showRecommendations(completionPercent: Int, moduleCount: Int) {
        setAppBarVisible(true)

        if (recommendationFragment == null) {
            recommendationFragment = RecommendationsFragment.createFragment().apply {
                setCompletionPercent(completionPercent)
                setModuleCount(moduleCount)
            }
        } else {
            recommendationFragment?.setCompletionPercent(completionPercent)
            recommendationFragment?.setModuleCount(moduleCount)
        }

        recommendationFragment?.setOnUpgradeClick(object : ValueCallback<String> {
            override fun accept(action: String) {
                showConcepts()
            }
        })
        recommendationFragment?.setOnWatchAdsClick(object : ValueCallback<String> {
            override fun accept(action: String) {
                openTestSelection(TestActivity.GRADUATION_TEST_TYPE)
            }
        })

        navigator?.showScreen(
            FragmentRequest(
                recommendationFragment!!,
                "recommendation_fragment",
                "recommendation_fragment",
                false
            )
        )
    }

    /**
     * Fills the module-completed screen from the arguments and the stored reward fields, and shows
     * it with the app bar visible. The next-module name and the time text are always empty, and
     * revise is always hidden.
     */
    private fun showModuleCompleted(headline: String, correct: Int, total: Int, points: Int, bonus: Int, attempt: Int) {
        setAppBarVisible(true)
        this.showProgressDialog()
        if (moduleCompletedFragment == null) {
            moduleCompletedFragment = ModuleCompletedFragment.newInstance().apply {
                setHeadline(headline)
                setNextModuleName("")
                setCorrectCount(correct)
                setTotalCount(total)
                setPoints(points)
                setBonusPoints(bonus)
                setTimeText("")
                setAttemptCount(attempt)
                setShowRevise(false)
                setRetryCount(rewardValue)
                setShowHint(rewardRepeat)
            }
        } else {
            moduleCompletedFragment?.also { fragment ->
                fragment.setHeadline(headline)
                fragment.setNextModuleName("")
                fragment.setCorrectCount(correct)
                fragment.setTotalCount(total)
                fragment.setPoints(points)
                fragment.setBonusPoints(bonus)
                fragment.setTimeText("")
                fragment.setAttemptCount(attempt)
                fragment.setShowRevise(false)
                fragment.setRetryCount(rewardValue)
                fragment.setShowHint(rewardRepeat)
            }
        }

        navigator?.showScreen(
            FragmentRequest(
                moduleCompletedFragment!!,
                "module_completed_fragment",
                "MODULE_COMPLETED",
                false
            )
        )

        // "Next" asks the server to start the next assignment and verifies the course again; the
        // resulting milestone and assignment callbacks drive the next screen (the graduation test
        // once every assignment is done).
        moduleCompletedFragment?.setNextListener(object : ValueCallback<String> {
            override fun accept(action: String) {
                this@RecommendationsActivity.showProgressDialog()
                skipAssignment("start")
                verifyJourney()
            }
        })
    }

    /**
     * Sends the user and journey ids; it is triggered from the leaderboard's listener.
     */
    private fun completeJourney() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["journey_id"] = PrefsHelper.getInstance().getString(this, "journey_id")
        recommendationsPresenter.loadDetails("complete_journey", params)
    }

    /**
     * Dismisses the progress dialog after 500 ms.
     */
    fun showQuestionsDelayed() {
        Handler(Looper.getMainLooper()).postDelayed({ hideLoader() }, 500)
    }

    fun isMockTest(): Boolean {
        return mockTest
    }

    fun getNavigator(): FragmentNavigator? {
        return navigator
    }

    /**
     * The three launchers are exposed so that fragments can start child activities whose results
     * come back to this activity.
     */
    fun getAssignmentLauncher(): ActivityResultLauncher<Intent> {
        return assignmentResultLauncher
    }

    fun getTestLauncher(): ActivityResultLauncher<Intent> {
        return testResultLauncher
    }

    fun getModuleLauncher(): ActivityResultLauncher<Intent> {
        return moduleResultLauncher
    }

    /**
     * From concepts or assignments, goes back to the recommendations screen and resets the toolbar
     * title. Otherwise it pops one navigator screen while any remain and leaves the activity only
     * when the stack is empty.
     */
    override fun onBackPressed() {
        if (navigator?.currentTag == "concept_fragment" || navigator?.currentTag == "assignment_fragment") {
            findViewById<TextView>(ViewIds.toolbarTitle).text = "Recommendations"
            navigator?.popToScreen("recommendation_fragment")
        } else if (navigator?.tagStack!!.size > 0) {
            navigator?.popScreen()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The answer arrives in onAssignmentListLoaded; a progress dialog stays up until then.
     */
    private fun fetchAssignments() {
        this.showProgressDialog()
        Log.e("check_called_api", "getAssignmentList()")
        val params = ArrayMap<String, String>()
        params["journey_id"] = PrefsHelper.getInstance().getString(this, "journey_id")
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        recommendationsPresenter.loadAssignments("get_assignment_list", params)
    }

    /**
     * Retitles the toolbar and shows the given assignments through the cached assignments
     * fragment.
     */
    override fun showAssignments(assignments: List<Module>) {
        setTitle("Assignments")

        if (assignmentFragment == null) {
            assignmentFragment = AssignmentsFragment.create().apply {
                this.assignments = assignments
            }
        } else {
            assignmentFragment?.assignments = assignments
        }

        navigator?.showScreen(
            FragmentRequest(
                assignmentFragment!!,
                "assignment_fragment",
                "assignment_fragment",
                false
            )
        )
    }

    /**
     * Opens the performance report with the "Diagnostic Test" journey type and logs an analytics
     * event.
     */
    override fun openDiagnosticReport() {
        AppController.getInstance().logAnalyticsEvent("mel_recommend_diagnostic_test_report")
        val intent = Intent(getApplicationContext(), PerformanceActivity::class.java)
        intent.putExtra("journey_type", "Diagnostic Test")
        startActivity(intent)
    }

    /**
     * Opens solutions for the journey test and logs the same event that the test-completed screen
     * logs.
     */
    override fun openSolutions() {
        AppController.getInstance().logAnalyticsEvent("mel_recommend_diagnostic_test_solution")
        val intent = Intent(this, JourneyTestSolutionActivity::class.java)
        intent.putExtra("test_type", "journey_test")
        startActivity(intent)
    }

    /**
     * Declared as property initializers so registration happens during construction, before the
     * activity starts, as the Activity Result API requires. Only RESULT_OK results are used.
     */
    private val assignmentResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val bundle = data?.extras
                // An OK result must carry extras with "rewarded_value" and "assignment_name", or
                // the non-null assertions throw. Missing int extras read as 0.
                val marks = bundle!!.getInt("marks")
                val correct = bundle.getInt("correct")
                val total = bundle.getInt("total")
                val attempted = bundle.getInt("attempted")
                rewardValue = bundle.getString("rewarded_value")!!
                rewardRepeat = bundle.getBoolean("is_reward_repeat")
                // Arguments map by position. With marks 8, correct 4, total 5 and attempted 5, the
                // screen gets correct 8, total 15, points 5, bonus 4 and attempts 5.
                showModuleCompleted(
                    bundle.getString("assignment_name")!!,
                    marks,
                    total * 3,
                    attempted,
                    correct,
                    total
                )
            }
        }

    /**
     * Acts only on an OK result while a launch from openTestSelection is pending; otherwise the
     * result is ignored and the pending code stays unchanged.
     */
    private val testResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK && (pendingRequestCode == 55 || pendingRequestCode == 50)) {
                AppController.getInstance().logAnalyticsEvent("mel_recommend_diagnostic_test_completed")
                // The "marks" extra must be present. The literal text "null" becomes "0", and any
                // other value must parse as an integer for toInt below.
                var marks = result.data?.extras?.getString("marks")!!
                if (marks == "null") {
                    marks = "0"
                }
                // Reset before any screen is shown, so a second result is not handled unless a new
                // launch sets the code again.
                pendingRequestCode = -2

                // If "no_milestone" is present, nothing is shown after the reset.
                if (result.data!!.extras!!.getString("no_milestone") == null) {
                    setAppBarVisible(true)
                    // Without "is_graduation_test", the result is treated as a diagnostic test
                    // with no reward.
                    if (result.data!!.extras!!.getString("is_graduation_test") == null) {
                        AppController.getInstance().logAnalyticsEvent("mel_learn_course_diagnostic_completed")
                        rewardRepeat = false
                        mockTest = false
                        showTestCompleted(
                            TestActivity.DIAGNOSTIC_TEST_TYPE,
                            "",
                            marks.toInt(),
                            0,
                            0,
                            "",
                            "0"
                        )
                    } else {
                        // Sets the "show_review" preference to "1" after every graduation result.
                        PrefsHelper.getInstance().putString(this, "show_review", "1")
                        // A missing "reward_value" becomes "0".
                        val reward = if (result.data!!.extras!!.getString("reward_value") != null) {
                            result.data!!.extras!!.getString("reward_value")!!
                        } else {
                            "0"
                        }
                        rewardRepeat =
                            result.data?.extras?.getBoolean("is_reward_repeat")!!
                        mockTest = false
                        showTestCompleted(
                            TestActivity.GRADUATION_TEST_TYPE,
                            "",
                            marks.toInt(),
                            0,
                            0,
                            "",
                            reward
                        )
                    }
                }
            }
        }

    /**
     * Shows the test result screen with the app bar hidden, then sets a callback. That callback
     * opens solutions or the performance report, or on continue either closes a mock run, goes to
     * the coins leaderboard after graduation, or reloads milestones to start the course.
     */
    private fun showTestCompleted(
        testType: String?,
        subject: String?,
        marks: Int,
        attempted: Int,
        correct: Int,
        time: String?,
        reward: String?,
        bundle: String? = ""
    ) {
        setAppBarVisible(false)
        this.showProgressDialog()

        // The first creation asserts that testType is non-null; a reused fragment is handed the
        // nullable value directly.
        if (testCompletedFragment == null) {
            testCompletedFragment = TestCompletedFragment.newInstance().apply {
                setTestType(testType!!)
                setSubject(subject)
                setMarksScored(marks)
                setAdLoaded(false)
                setAttemptedQuestions(attempted)
                setCorrectQuestions(correct)
                setTotalTime(time)
                setPlanDuration(reward)
                setClaimPending(rewardRepeat)
                setPremiumChecked(mockTest)
            }
        } else {
            testCompletedFragment?.setAdLoaded(false)
            testCompletedFragment?.setPlanDuration(reward)
            testCompletedFragment?.setTestType(testType)
            testCompletedFragment?.setSubject(subject)
            testCompletedFragment?.setMarksScored(marks)
            testCompletedFragment?.setAttemptedQuestions(attempted)
            testCompletedFragment?.setCorrectQuestions(correct)
            testCompletedFragment?.setTotalTime(time)
            testCompletedFragment?.setPremiumChecked(mockTest)
            testCompletedFragment?.setClaimPending(rewardRepeat)
        }

        navigator?.showScreen(
            FragmentRequest(
                testCompletedFragment!!,
                "test_completed_fragment",
                "test_completed_selection",
                false
            )
        )
        Log.e("journey", "isMockTest: $mockTest")

        testCompletedFragment?.setCallback(object : ValueCallback<String> {
            override fun accept(action: String) {
                Log.e("check_click_view", "${testType}")
                // Solutions open only for types starting with "Diagnostic" or "Gradu", in any
                // case; for other types this action does nothing.
                if (action == "View Solutions") {
                    if (testType?.startsWith("Diagnostic", true) == true
                        || testType?.startsWith("Gradu", true) == true
                    ) {
                        AppController.getInstance()
                            .logAnalyticsEvent("mel_recommend_diagnostic_test_solution")
                        val intent = Intent(
                            this@RecommendationsActivity,
                            JourneyTestSolutionActivity::class.java
                        )
                        if (testType?.startsWith("Diagnostic", true) == true) {
                            intent.putExtra("test_type", "journey_test")
                        } else {
                            intent.putExtra("test_type", "graduation_test")
                        }
                        startActivity(intent)
                    }
                } else if (action == "View Performance Report") {
                    AppController.getInstance()
                        .logAnalyticsEvent("mel_recommend_diagnostic_test_report")
                    val intent = Intent(
                        getApplicationContext(),
                        PerformanceActivity::class.java
                    )
                    intent.putExtra("journey_type", testType)
                    startActivity(intent)
                } else {
                    // A mock run ends here; the flag is cleared before the activity finishes.
                    if (isMockTest()) {
                        setMockTest(false)
                        finish()
                        return
                    }
                    // After graduation, the flow goes to coins and the leaderboard; any other type
                    // logs the course start and loads milestones.
                    if (testType == TestActivity.GRADUATION_TEST_TYPE) {
                        this@RecommendationsActivity.showProgressDialog()
                        fetchUserCoins()
                    } else {
                        AppController.getInstance().logAnalyticsEvent("mel_recommended_course_started")
                        this@RecommendationsActivity.showProgressDialog()
                        fetchMilestones()
                    }
                }
            }
        })
    }

    /**
     * Runs for every result code. A "module_finished" extra redraws recommendations from the
     * cached milestones, and does nothing if none have loaded yet. Without it, the journey is
     * verified again.
     */
    private val moduleResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val finished = result.data?.extras?.getString("module_finished")
            if (finished != null) {
                val size = milestones?.size
                if (size != null) {
                    showRecommendations(getCompletionPercent(), size)
                }
            } else {
                verifyJourney()
            }
        }

    /**
     * The balance arrives in onCoinsLoaded, which then requests the top users for the leaderboard.
     */
    fun fetchUserCoins() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        recommendationsPresenter.loadCode("get_user_coins", params)
    }
}

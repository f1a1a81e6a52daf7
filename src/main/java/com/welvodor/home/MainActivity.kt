/*
 * Builds the home screen around one RestApi, made in onCreate from the stored token and user id
 * and shared by both presenters. loadHome fires seven requests at once. Each answer comes back
 * through its own HomeView method in no fixed order, so each callback stands alone and reads or
 * writes preferences instead of waiting on another. Tab fragments are created on first use and
 * reused: showTab pushes them on FragmentNavigator's stack, and back pops it. The plans, news,
 * network and session dialogs are kept in fields so later callbacks can refresh them while they
 * are up.
 */
package com.welvodor.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.PlanAdapter2
import app.api2.RestApi
import app.model.OfferBanner
import app.model.SpeedTest
import app.model.StreamType
import app.model.TaggedSubject
import app.performance.Subscription
import app.presenter6.DataPresenter
import app.presenter6.HomePresenter
import app.topicselection.AssessmentRecommendationFragment
import app.topicselection.LiveClassFragment
import app.topicselection.MockTestListFragment
import app.topicselection.PerformanceFragment
import app.topicselection.PracticeSectionFragment
import app.topicselection.TopicSelectionFragment
import app.topicselection.TopicSelectionFragment2
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.assesmenttest.AssessmentTestActivity
import com.welvodor.checkout.CheckoutActivity
import com.welvodor.utils.ResultCallback
import com.welvodor.assessmenttestlist.AssessmentTestListActivity
import com.welvodor.bookmarklist.BookmarkListActivity
import com.welvodor.resumecourse.ResumeCourseActivity
import com.welvodor.doubtpick.DoubtPickActivity
import com.welvodor.halloffame.HallOfFameActivity
import com.welvodor.invitefriends.InviteFriendsActivity
import com.welvodor.melvanonews.MelvanoNewsActivity
import com.welvodor.personalmentor.PersonalMentorActivity
import com.welvodor.premiumservices.PremiumServicesActivity
import com.welvodor.payment.ActivityConfirmPayment
import com.welvodor.updateprofile.UpdateProfileActivity
import com.welvodor.wallet.WalletActivity
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.OpenWebView
import com.welvodor.utils.PermissionHelper
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The home screen's body. It shows one tab at a time in R.id.nav_container through
 * FragmentNavigator (Learn: a subject's chapters, courses or question bank; Practice; Live;
 * Assessments; Performance; and a topic's mock tests), with the subjects of the user's stream,
 * coins, banners, news and plans around it. HomePresenter and DataPresenter report to the
 * HomeView methods below.
 */
open class MainActivity : AppCompatActivity(), HomeView {
    /**
     * Receives the news lists after HomeActivity has fetched their link previews; the news sheet
     * shows what it holds.
     */
    var presenter: Presenter? = null

    /**
     * Shown while an image is saved to the gallery; HomeActivity dismisses it once the save
     * reports a URI.
     */
    var loadingDialog: Dialog? = null

    /**
     * Both are created in onCreate; as lateinit fields, they throw if read before that.
     */
    lateinit var homePresenter: HomePresenter
    lateinit var dataPresenter: DataPresenter
    /**
     * showTab pushes screens onto it; onBackPressed, syncTabWithScreen and showRecord read its
     * stack and its current screen.
     */
    private lateinit var navigator: FragmentNavigator
    private val gson = Gson()

    /**
     * Each tab's fragment is created the first time the tab opens and then kept. Reopening a tab
     * shows the same instance, and the fields set on it are overwritten, not recreated.
     */
    private var chaptersFragment: TopicSelectionFragment2? = null
    private var topicsFragment: TopicSelectionFragment? = null
    private var practiceFragment: PracticeSectionFragment? = null
    private var liveClassFragment: LiveClassFragment? = null
    private var assessmentFragment: AssessmentRecommendationFragment? = null
    private var performanceFragment: PerformanceFragment? = null
    private var mockTestFragment: MockTestListFragment? = null

    /** The subjects of the user's stream, grouped by name (ids joined with commas). */
    private var subjects: List<TaggedSubject> = listOf()
    /**
     * Set only through selectSubject; while it is null, openLearn falls back to the first subject.
     */
    private var selectedSubject: TaggedSubject? = null

    /** "" lists a subject's chapters (TopicSelectionFragment2); otherwise TopicSelectionFragment's mode. */
    private var topicMode = ""
    /**
     * Holds the screen tag given to the last showTab, or the current screen's tag after back, and
     * is empty before any tab is shown. updateToolbar checks it before showing the subject rows.
     */
    private var screenTag = ""

    /**
     * These hold the latest plans sheet and its adapter, which showSummaryData and showInfo write
     * into. The references stay after the sheet is dismissed.
     */
    private var plansDialog: BottomSheetDialog? = null
    private var plansAdapter: PlanAdapter2? = null
    private var premiumDialog: BottomSheetDialog? = null
    private var newsDialog: BottomSheetDialog? = null
    private var networkDialog: Dialog? = null
    private var sessionDialog: Dialog? = null

    /** Started tests report back here; a finished mock test refreshes the topic's mock test list. */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data?.getStringExtra("mock_test") != null) {
                fetchMockTestList()
            } else if (result.resultCode == Activity.RESULT_OK && assessmentFragment?.isAdded == true) {
                // Any other OK result, such as a finished assessment opened through showHeader,
                // refreshes the assessment progress, but only while that tab's fragment is
                // attached. A result that is not OK refreshes nothing. A mock_test extra always
                // wins, so one result never triggers both refreshes.
                getLastAssessmentStatistics()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val prefs = PrefsHelper.getInstance()
        // The credentials are read only once, here. A later change to the stored token reaches
        // only RestApi objects created afterwards, such as the one openCheckout makes.
        val restApi = RestApi.create(prefs.getString(this, "api_tokenn"), prefs.getString(this, "id"))
        homePresenter = HomePresenter(restApi, this)
        dataPresenter = DataPresenter(restApi, this)
        navigator = FragmentNavigator(supportFragmentManager)
        // Ties the navigator to this activity's lifecycle before any screen is shown.
        navigator.setLifecycle(lifecycle)
        // presenter starts as a NewsLists, and showNews binds the sheet only while presenter still
        // is one.
        presenter = NewsLists()

        setupBars()
        loadHome()
        requestNotificationPermission()
        FirebaseMessaging.getInstance().token.addOnCompleteListener(HomeActivity.TokenTaskListener())
        // Runs after loadHome has sent its requests. If this opens the mock tests and their list
        // arrives before the subjects, showRecord finds a screen already up and does not open
        // Learn over it.
        handleExtras(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent. Its extras are handled just as
        // onCreate's were, so a notification tapped while the screen is open still takes effect.
        setIntent(intent)
        handleExtras(intent)
    }

    /**
     * Lets code outside this class start a test whose result reaches the launcher callback above.
     */
    fun getResultLauncher(): ActivityResultLauncher<Intent> = resultLauncher

    private fun userParams(): MutableMap<String, String> {
        // A fresh map is built on every call, so a caller adding topic_id or class_id never
        // changes another request's params.
        val params: MutableMap<String, String> = ArrayMap()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        return params
    }

    /** Everything the screen shows around its tabs; also what a retry after a network error runs. */
    private fun loadHome() {
        // The answers reach showBulk, showRecord, showInfo, showWarning, showGroups with
        // showAllConcepts, showEntries and showSummary, in whatever order the server replies.
        // Failures end in the single network dialog.
        dataPresenter.loadExamTypes("select_stream", userParams())
        homePresenter.fetchSubjects("get_class_subject_topic", userParams())
        homePresenter.checkSubscription("check_expiry_status", userParams())
        homePresenter.fetchUserCoins("get_user_coins", userParams())
        homePresenter.fetchNewsAndUpdates("news_updates", userParams())
        homePresenter.fetchSliders("get_slider_list", userParams())
        homePresenter.checkPassCode("check_passcode", userParams())
    }

    /**
     * show_plans and payment (a shared payment link) open the plans; load_mock_test opens the
     * mock tests of topic_id, whose result test_submitted_id the notification announced;
     * no_activity is an inactivity reminder, which opens the screen as it is.
     */
    private fun handleExtras(intent: Intent?) {
        // An intent without extras does nothing. The three checks below are independent, so one
        // intent can both open the plans and load a topic's mock tests.
        val extras = intent?.extras ?: return
        // show_plans only needs to be present, with any value; payment needs a non-null string.
        if (extras.containsKey("show_plans") || extras.getString("payment") != null) {
            showPlans()
        }
        if (extras.getString("load_mock_test") != null) {
            val topicId = extras.getString("topic_id")
            // A missing or empty topic_id skips the mock tests, even when load_mock_test is set.
            if (!topicId.isNullOrEmpty()) {
                // The topic is stored instead of passed, because fetchMockTestList reads topic_id,
                // and showConcepts and syncTabWithScreen read topicname, from preferences.
                PrefsHelper.getInstance().putString(this, "topic_id", topicId)
                extras.getString("topic_name")?.let {
                    PrefsHelper.getInstance().putString(this, "topicname", it)
                }
                // test_submitted_id is only logged; nothing here opens that particular result.
                Log.e("home", "mock test result " + extras.getString("test_submitted_id") + " of topic " + topicId)
                fetchMockTestList()
            }
        }
        if (extras.getString("no_activity") != null) {
            Log.e("home", "opened from the inactivity reminder: " + extras.getString("inactive_days") + " days")
        }
    }

    // ---------- bars ----------

    private fun setupBars() {
        // The title bar's back arrow runs the same stack walk as the system back button.
        findViewById<ImageView>(R.id.home_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.home_plans).setOnClickListener { showPlans() }
        findViewById<TextView>(R.id.home_news).setOnClickListener { showNews() }
        findViewById<TextView>(R.id.home_profile).setOnClickListener {
            startActivity(Intent(this, UpdateProfileActivity::class.java))
        }
        findViewById<TextView>(R.id.home_invite).setOnClickListener {
            startActivity(Intent(this, InviteFriendsActivity::class.java))
        }
        findViewById<TextView>(R.id.home_doubt).setOnClickListener {
            startActivity(Intent(this, DoubtPickActivity::class.java))
        }
        findViewById<TextView>(R.id.home_bookmarks).setOnClickListener {
            startActivity(Intent(this, BookmarkListActivity::class.java))
        }
        findViewById<TextView>(R.id.home_my_courses).setOnClickListener {
            startActivity(Intent(this, ResumeCourseActivity::class.java))
        }
        findViewById<TextView>(R.id.home_coins).setOnClickListener {
            startActivity(Intent(this, WalletActivity::class.java))
        }
        findViewById<TextView>(R.id.home_mentor).setOnClickListener {
            startActivity(Intent(this, PersonalMentorActivity::class.java))
        }
        findViewById<TextView>(R.id.home_hall_of_fame).setOnClickListener {
            startActivity(Intent(this, HallOfFameActivity::class.java))
        }
        findViewById<TextView>(R.id.home_assessments).setOnClickListener {
            startActivity(Intent(this, AssessmentTestListActivity::class.java))
        }
        findViewById<ImageView>(R.id.home_share).setOnClickListener {
            // The share icon is handed to PerformanceFragment.performanceClick, and selectTab
            // shows the icon only on the performance tab.
            PerformanceFragment.performanceClick.onRefresh()
        }
        findViewById<TextView>(R.id.tab_learn).setOnClickListener { openLearn() }
        findViewById<TextView>(R.id.tab_practice).setOnClickListener { openPractice() }
        findViewById<TextView>(R.id.tab_live).setOnClickListener { openLiveClasses() }
        findViewById<TextView>(R.id.tab_assessment).setOnClickListener { openAssessments() }
        findViewById<TextView>(R.id.tab_performance).setOnClickListener { openPerformance() }
        // These mode strings must match the map in highlightModes and the empty-string tests in
        // openLearn and on the subject chips. A mode outside the map leaves no mode highlighted.
        findViewById<TextView>(R.id.mode_chapters).setOnClickListener { setTopicMode("") }
        findViewById<TextView>(R.id.mode_courses).setOnClickListener { setTopicMode("topic_mode_journey") }
        findViewById<TextView>(R.id.mode_question_bank).setOnClickListener { setTopicMode("topic_mode_question_bank") }
    }

    private fun selectTab(tabId: Int) {
        // All five tabs are recoloured each time, so exactly one, tabId, carries the accent; an id
        // not in the list accents none.
        for (id in intArrayOf(R.id.tab_learn, R.id.tab_practice, R.id.tab_live, R.id.tab_assessment, R.id.tab_performance)) {
            val tab = findViewById<TextView>(id)
            tab.setTextColor(ContextCompat.getColor(this, if (id == tabId) R.color.homeAccent else R.color.homeTextSecondary))
        }
        // Share, mentor and hall of fame appear only on the performance tab, and the assessment
        // list link appears only on the assessments tab.
        findViewById<ImageView>(R.id.home_share).visibility =
            if (tabId == R.id.tab_performance) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.home_mentor).visibility =
            if (tabId == R.id.tab_performance) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.home_hall_of_fame).visibility =
            if (tabId == R.id.tab_performance) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.home_assessments).visibility =
            if (tabId == R.id.tab_assessment) View.VISIBLE else View.GONE
    }

    private fun showTab(fragment: androidx.fragment.app.Fragment, tag: String, screen: String) {
        navigator.showScreen(FragmentRequest(fragment, tag, screen, false))
        // FragmentNavigator finds the fragment showing by its tag, so each swap is carried out
        // before a later result can ask for the next one.
        supportFragmentManager.executePendingTransactions()
        // screenTag changes only after the transaction has run, so an updateToolbar call that
        // follows compares against the new screen.
        screenTag = screen
        // The back arrow shows only when two or more screens are stacked; a null stack counts as
        // empty.
        findViewById<ImageView>(R.id.home_back).visibility =
            if ((navigator.screenStack?.size ?: 0) > 1) View.VISIBLE else View.GONE
    }

    /** Title of the screen showing; the subject and mode rows belong to the chapter screens. */
    fun updateToolbar(title: String, screen: String) {
        // An empty title, such as a mock-test screen with no stored topicname, falls back to the
        // app name.
        findViewById<TextView>(R.id.home_title).text = title.ifEmpty { getString(R.string.app_name) }
        // This is true only for a topic_selection request while the last shown screen is
        // topic_selection, or while none has been shown. Called with topic_selection while
        // screenTag is mock_test, it hides the subject, mode and banner rows.
        val topicScreen = screen == "topic_selection" && (screenTag == "topic_selection" || screenTag.isEmpty())
        findViewById<View>(R.id.home_subjects_scroll).visibility = if (topicScreen) View.VISIBLE else View.GONE
        findViewById<View>(R.id.home_modes).visibility = if (topicScreen) View.VISIBLE else View.GONE
        // Banners need both a topic screen and at least one banner view. showBanners applies the
        // same test through the mode row's visibility.
        findViewById<View>(R.id.home_banners_scroll).visibility =
            if (topicScreen && findViewById<LinearLayout>(R.id.home_banners).childCount > 0) View.VISIBLE else View.GONE
    }

    fun setProgressVisible(visible: Boolean) {
        findViewById<ProgressBar>(R.id.home_progress).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The small indicator in the title bar, for a topic search in progress. */
    fun setProgressVisible2(visible: Boolean) {
        findViewById<ProgressBar>(R.id.home_progress_small).visibility = if (visible) View.VISIBLE else View.GONE
    }

    @Deprecated("Back walks the tab history, then leaves")
    override fun onBackPressed() {
        // When nothing is stacked, or when popScreen returns false, the default back runs and the
        // activity is left.
        if (navigator.screenStack.isNullOrEmpty() || !navigator.popScreen()) {
            super.onBackPressed()
            return
        }
        // The pop is executed at once, so currentScreen below is the screen now showing, not the
        // one just removed.
        supportFragmentManager.executePendingTransactions()
        screenTag = navigator.currentScreen?.screenTag ?: ""
        // Back does not go through the open methods, so the tab colour, title and rows are
        // restored here from the screen now revealed.
        syncTabWithScreen()
        findViewById<ImageView>(R.id.home_back).visibility =
            if ((navigator.screenStack?.size ?: 0) > 1) View.VISIBLE else View.GONE
    }

    private fun syncTabWithScreen() {
        val screen = navigator.currentScreen ?: return
        // Tags that are not a tab's own, including both chapter screens and mock_test, count as
        // Learn.
        when (screen.tag) {
            "practice" -> selectTab(R.id.tab_practice)
            "live_class" -> selectTab(R.id.tab_live)
            "assessment" -> selectTab(R.id.tab_assessment)
            "performance" -> selectTab(R.id.tab_performance)
            else -> selectTab(R.id.tab_learn)
        }
        // A Learn screen takes the selected subject's name; with no subject selected, the empty
        // title becomes the app name in updateToolbar.
        val title = when (screen.tag) {
            "practice" -> getString(R.string.g1_tab_practice)
            "live_class" -> getString(R.string.g1_tab_live)
            "assessment" -> getString(R.string.g1_tab_assessment)
            "performance" -> getString(R.string.g1_tab_performance)
            "mock_test" -> PrefsHelper.getInstance().getString(this, "topicname")
            else -> selectedSubject?.subjectName ?: ""
        }
        // Passes the screen's own screenTag, so the topic rows return only when back reaches a
        // chapter screen.
        updateToolbar(title, screen.screenTag)
    }

    // ---------- tabs ----------

    private fun openLearn() {
        // Before showRecord has built any subjects, and with none selected, the tab does nothing.
        val subject = selectedSubject ?: subjects.firstOrNull() ?: return
        // An empty topicMode opens the chapter list; any other mode goes to
        // TopicSelectionFragment. The subject id passes as stored, comma-joined when subjects were
        // grouped.
        if (topicMode.isEmpty()) openTopic(subject.subjectId ?: "", subject.subjectName ?: "")
        else loadTopics(subject.subjectId ?: "", subject.subjectName ?: "", topicMode)
    }

    private fun setTopicMode(mode: String) {
        // The mode is stored first, so that highlightModes, openLearn and any chip tapped later
        // all use it.
        topicMode = mode
        highlightModes()
        openLearn()
    }

    /** A subject's chapters, recommended ones first, with the card to resume the last chapter. */
    fun openTopic(subjectId: String, subjectName: String) {
        // Runs first, so the chip highlight and selectedSubject change before the fragment is
        // handed the ids.
        selectSubject(subjectId, subjectName)
        // The kept fragment is given the new subject's name and ids before it is shown again.
        val fragment = chaptersFragment ?: TopicSelectionFragment2.newInstance().also { chaptersFragment = it }
        fragment.subjectName = subjectName
        fragment.subjectIds = subjectId
        selectTab(R.id.tab_learn)
        showTab(fragment, "topic_selection_2", "topic_selection")
        updateToolbar(subjectName, "topic_selection")
    }

    /** A subject's chapters in one of TopicSelectionFragment's modes: course, live class or question bank. */
    fun loadTopics(subjectId: String, subjectName: String, mode: String) {
        selectSubject(subjectId, subjectName)
        val fragment = topicsFragment ?: TopicSelectionFragment.newInstance().also { topicsFragment = it }
        fragment.setSubjectName(subjectName)
        fragment.setSubjectIdFilter(subjectId)
        fragment.setTopicMode(mode)
        // In live-class mode, the tab bar stays on whichever tab is already selected.
        if (mode != "topic_mode_live_class") selectTab(R.id.tab_learn)
        setProgressVisible(true)
        showTab(fragment, "topic_selection", "topic_selection")
        updateToolbar(subjectName, "topic_selection")
    }

    private fun selectSubject(subjectId: String, subjectName: String) {
        // Subjects are matched by name, so a chip whose grouped entry joins several ids still
        // finds that entry. A name not among the subjects gets a new TaggedSubject with just the
        // given id and name.
        selectedSubject = subjects.firstOrNull { it.subjectName == subjectName }
            ?: TaggedSubject(subjectId, subjectName)
        highlightSubjects()
    }

    private fun openPractice() {
        val fragment = practiceFragment ?: PracticeSectionFragment.newInstance().also { practiceFragment = it }
        selectTab(R.id.tab_practice)
        setProgressVisible(true)
        showTab(fragment, "practice", "practice")
        updateToolbar(getString(R.string.g1_tab_practice), "practice")
    }

    /** The live classes need the user's stream for their subject grid; it is loaded first if missing. */
    private fun openLiveClasses() {
        // Without a stored stream, the tab stays closed: the stream is requested and a toast tells
        // the user. A later tap opens the tab once showBulk has saved the stream.
        if (PrefsHelper.getInstance().getString(this, "selected_stream").isEmpty()) {
            dataPresenter.loadExamTypes("select_stream", userParams())
            Toast.makeText(this, R.string.g1_loading_stream, Toast.LENGTH_SHORT).show()
            return
        }
        val fragment = liveClassFragment ?: LiveClassFragment().also { liveClassFragment = it }
        selectTab(R.id.tab_live)
        showTab(fragment, "live_class", "live_class")
        updateToolbar(getString(R.string.g1_tab_live), "live_class")
    }

    private fun openAssessments() {
        val fragment = assessmentFragment ?: AssessmentRecommendationFragment.newInstance().also { assessmentFragment = it }
        selectTab(R.id.tab_assessment)
        setProgressVisible(true)
        // The screen tag topic_selection_assessment is not topic_selection, so the subject and
        // mode rows stay hidden when back returns here. syncTabWithScreen matches the fragment tag
        // "assessment" instead.
        showTab(fragment, "assessment", "topic_selection_assessment")
        // The progress is requested again on every open; showDetails fills the fragment and hides
        // the progress bar shown above.
        getLastAssessmentStatistics()
    }

    private fun openPerformance() {
        val fragment = performanceFragment ?: PerformanceFragment.newFragment().also { performanceFragment = it }
        selectTab(R.id.tab_performance)
        showTab(fragment, "performance", "performance")
        updateToolbar(getString(R.string.g1_tab_performance), "performance")
    }

    /** The mock tests of the topic stored under "topic_id"; showConcepts shows them. */
    fun fetchMockTestList() {
        val params = userParams()
        // Reads whichever topic was stored last, by handleExtras or elsewhere, so the topic must
        // be stored before this call.
        params["topic_id"] = PrefsHelper.getInstance().getString(this, "topic_id")
        setProgressVisible(true)
        homePresenter.fetchMockTests("get_new_mock_test_test_list", params)
    }

    /** Class XI and XII assessment progress; showDetails hands it to the assessments tab. */
    fun getLastAssessmentStatistics() {
        homePresenter.fetchTestResult("get_assessment_statistics", userParams())
    }

    /** A test of the class not yet taken (exclude_ids lists the taken ones); showHeader gets it. */
    fun getRandomAssessmentTest(classId: String, excludeIds: String) {
        val params = userParams()
        params["class_id"] = classId
        params["exclude_ids"] = excludeIds
        homePresenter.fetchDetails("get_random_assessment_test", params)
    }

    // ---------- dialogs ----------

    fun showNetworkError(message: String) {
        // Hides the busy indicator first, since an error ends whatever load it was showing.
        setProgressVisible(false)
        // Only one dialog is shown at a time: an error that arrives while it is up is dropped and
        // not even logged.
        if (networkDialog?.isShowing == true) return
        networkDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_network_issue)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            findViewById<Button>(R.id.btnRetry)?.setOnClickListener {
                dismiss()
                // Retry dismisses the dialog and reruns all of loadHome, not just the request that
                // failed.
                loadHome()
            }
            show()
        }
        Log.e("home", "network error: $message")
    }

    /** Offered where a feature needs a plan the user does not have; it leads to the plans. */
    fun showPremiumDialog() {
        // Builds a new sheet on every call; premiumDialog keeps only the latest.
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.home_premium_sheet)
        dialog.setOnShowListener(HomeActivity.BottomSheetShowListener())
        dialog.findViewById<Button>(R.id.premium_view_plans)?.setOnClickListener {
            dialog.dismiss()
            // Dismissed first, so the plans sheet does not stack on top of it.
            showPlans()
        }
        dialog.findViewById<TextView>(R.id.premium_close)?.setOnClickListener { dialog.dismiss() }
        premiumDialog = dialog
        dialog.show()
    }

    /** The plans on offer and the user's current plan; showSummaryData fills the list. */
    fun showPlans() {
        // Each call builds a new sheet and adapter, and the fields below then point at them. A
        // late showSummaryData therefore fills the newest sheet.
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.home_plans_sheet)
        dialog.setOnShowListener(HomeActivity.BottomSheetFullHeightListener())
        val adapter = PlanAdapter2()
        adapter.setClickHandler(object : PlanAdapter2.PlanClickListener {
            override fun onPlanInfoClick(plan: Subscription.Plan, position: Int) {
                Toast.makeText(this@MainActivity, plan.planName + ": " + plan.planValidity + " days", Toast.LENGTH_SHORT).show()
            }

            override fun onPlanClick(plan: Subscription.Plan, position: Int) {
                // Marks only the tapped position "1" in currentPlans, which is the very list the
                // adapter was given, redraws it, then starts checkout with the tapped plan.
                plansAdapter?.let { a ->
                    for (i in 0 until a.itemCount) currentPlans.getOrNull(i)?.defaultSelection = if (i == position) "1" else "0"
                    a.notifyDataSetChanged()
                }
                openCheckout(plan)
            }
        })
        dialog.findViewById<RecyclerView>(R.id.plans_list)?.apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            this.adapter = adapter
        }
        // Filled from the stored plan flags; showInfo rewrites it if the plan status arrives while
        // the sheet is up.
        dialog.findViewById<TextView>(R.id.plans_status)?.text = planStatusText()
        dialog.findViewById<TextView>(R.id.plans_premium_services)?.setOnClickListener {
            startActivity(Intent(this, PremiumServicesActivity::class.java))
        }
        dialog.findViewById<TextView>(R.id.plans_pay_later)?.setOnClickListener {
            startActivity(Intent(this, PayLaterActivity::class.java))
        }
        dialog.findViewById<TextView>(R.id.plans_pay_plan)?.setOnClickListener {
            // Pays the plan marked "1", whether the server's defaultSelection marked it or a tap
            // did. With no plan marked, the button does nothing.
            currentPlans.firstOrNull { it.defaultSelection == "1" }?.let { payPlanAlone(it) }
        }
        plansAdapter = adapter
        plansDialog = dialog
        dialog.show()
        // Requested after the sheet and adapter are stored, so showSummaryData finds them.
        dataPresenter.loadSubscriptionScreen("get_subscription_screen_data", userParams())
    }

    /**
     * showSummaryData replaces this list wholesale, while plan taps change defaultSelection on its
     * items in place.
     */
    private var currentPlans: List<Subscription.Plan> = listOf()

    /**
     * The selected plan paid on its own (no add-on, coupon or coins): the contact details screen,
     * then the payment, with its price for today and taxes.
     */
    private fun payPlanAlone(plan: Subscription.Plan) {
        // For example, a payable amount of 499 and a tax of "89.82" send an amount of "588.82"; a
        // tax that is not a number counts as 0. Locale.ROOT keeps the decimal separator a dot on
        // every device.
        val price = plan.cartValue.payableAmount
        startActivity(Intent(this, ActivityConfirmPayment::class.java)
            .putExtra("amount", "%.2f".format(Locale.ROOT, price.toDouble() + (plan.cartValue.tax.toDoubleOrNull() ?: 0.0)))
            .putExtra("plan_id", plan.id)
            .putExtra("current_selected_plan", plan.planName)
            .putExtra("discount_price", price))
    }

    /**
     * Checkout takes its cart from "selcted_plans": the plan first, then its add-ons, each priced
     * over the plan's validity. The chosen plan goes with the first add-on on offer, which is the
     * one checkout's own plans dialog selects; add-ons and months are changed there.
     */
    private fun openCheckout(plan: Subscription.Plan) {
        val prefs = PrefsHelper.getInstance()
        // A new RestApi built from the same stored credentials, separate from the presenters'
        // RestApi.
        RestApi.create(prefs.getString(this, "api_tokenn"), prefs.getString(this, "id"))
            .fetchDefaultArrayK("get_add_ons_list", userParams(), object : ResultCallback<JSONArray> {
                override fun onSuccess(data: JSONArray) {
                    // With no add-ons on offer, nothing happens and the plans sheet stays open.
                    if (data.length() == 0) return
                    // JSONObject.put changes the add-on in place and returns it. Its plan_validity
                    // becomes the plan's, so the cart prices it over the same days: 30 days at 10
                    // per day shows 300.
                    val addOn = data.getJSONObject(0).put("plan_validity", plan.planValidity)
                    // The plan goes through Gson into a JSONObject, so its cart row reads the
                    // field names Gson writes for Subscription.Plan.
                    prefs.putString(this@MainActivity, "selcted_plans", JSONArray().put(JSONObject(gson.toJson(plan))).put(addOn).toString())
                    plansDialog?.dismiss()
                    startActivity(Intent(this@MainActivity, CheckoutActivity::class.java))
                }

                override fun onError(errorMessage: String) {
                    showNetworkError(errorMessage)
                }
            })
    }

    private fun planStatusText(): String {
        val prefs = PrefsHelper.getInstance()
        // An active plan shows the plan name and end date that showInfo stored; otherwise the
        // no-plan text is shown.
        return if (prefs.getBoolean(this, "is_plan_active"))
            getString(R.string.g1_plan_active, prefs.getString(this, "current_plan_name"), prefs.getString(this, "end_date"))
        else getString(R.string.g1_plan_none)
    }

    private fun showNews() {
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.home_news_sheet)
        dialog.setOnShowListener(HomeActivity.BottomSheetShowListener())
        // Kept so NewsLists can re-bind the sheet while it is showing; bind fills it now with
        // whatever lists are already held.
        newsDialog = dialog
        (presenter as? NewsLists)?.bind(dialog)
        dialog.findViewById<TextView>(R.id.news_all)?.setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, MelvanoNewsActivity::class.java))
        }
        dialog.show()
    }

    private fun requestNotificationPermission() {
        // On denial, unless the activity is finishing, PermissionHelper's dialog is shown with a
        // HomeActivity.AppSettingsRedirect. That cast needs this activity to be a HomeActivity; a
        // plain MainActivity throws ClassCastException there.
        PermissionHelper.requestNotificationPermission(this) { granted ->
            if (!granted && !isFinishing) {
                PermissionHelper.showPermissionDialog(
                    this, notifications = true,
                    requestPermission = HomeActivity.AppSettingsRedirect(this as HomeActivity)
                )
            }
        }
    }

    // ---------- subjects and banners ----------

    private fun buildSubjects(classSubjectData: JSONObject) {
        val stream = PrefsHelper.getInstance().getString(this, "selected_stream")
        // A stored stream wins, using its taggedsubject list, or an empty list if that is null.
        // Only without a stored stream are subjects read from the class data.
        val tagged: List<TaggedSubject> = if (stream.isNotEmpty()) {
            gson.fromJson(stream, StreamType::class.java).taggedsubject ?: listOf()
        } else {
            val list = ArrayList<TaggedSubject>()
            // A missing subject array gives no subjects, and an entry without subject_id or
            // subject_name throws JSONException.
            val array = classSubjectData.optJSONArray("subject") ?: JSONArray()
            for (i in 0 until array.length()) {
                val s = array.getJSONObject(i)
                list.add(TaggedSubject(s.getString("subject_id"), s.getString("subject_name")))
            }
            list
        }
        // Grouping runs on both sources, so the chips and selectSubject see one entry per name.
        subjects = AppController.getInstance().groupSubjects(tagged)
        val row = findViewById<LinearLayout>(R.id.home_subjects)
        // The chips are rebuilt from scratch, since showRecord and showBulk may each call this.
        row.removeAllViews()
        for (subject in subjects) {
            val chip = LayoutInflater.from(this).inflate(R.layout.home_subject_chip, row, false) as TextView
            chip.text = subject.subjectName
            // The tag is the name that highlightSubjects compares with the selected subject.
            chip.tag = subject.subjectName
            chip.setOnClickListener {
                // topicMode is read when the chip is tapped, so a mode chosen after the chips were
                // built still applies.
                if (topicMode.isEmpty()) openTopic(subject.subjectId ?: "", subject.subjectName ?: "")
                else loadTopics(subject.subjectId ?: "", subject.subjectName ?: "", topicMode)
            }
            row.addView(chip)
        }
        highlightSubjects()
        highlightModes()
    }

    private fun highlightSubjects() {
        val row = findViewById<LinearLayout>(R.id.home_subjects)
        for (i in 0 until row.childCount) {
            val chip = row.getChildAt(i)
            // Only the chip whose name matches selectedSubject gets the selected background; with
            // no subject selected, all look unselected.
            chip.setBackgroundResource(
                if (chip.tag == selectedSubject?.subjectName) R.drawable.bg_gray_dark_border
                else R.drawable.bg_gray_dark_border_unselected
            )
        }
    }

    private fun highlightModes() {
        // Maps each mode button's id to the mode string it stands for; the entry equal to
        // topicMode is highlighted.
        val modes = mapOf(
            R.id.mode_chapters to "", R.id.mode_courses to "topic_mode_journey",
            R.id.mode_question_bank to "topic_mode_question_bank"
        )
        for ((id, mode) in modes) {
            findViewById<View>(id).setBackgroundResource(
                if (mode == topicMode) R.drawable.bg_gray_dark_border else R.drawable.bg_gray_dark_border_unselected
            )
        }
    }

    private fun showBanners(banners: List<OfferBanner>) {
        val row = findViewById<LinearLayout>(R.id.home_banners)
        row.removeAllViews()
        for (banner in banners) {
            val image = LayoutInflater.from(this).inflate(R.layout.home_banner, row, false) as ImageView
            image.contentDescription = banner.name
            // Glide ties each load to this activity, so the loads end when the activity does.
            Glide.with(this).load(banner.fileLocation).into(image)
            image.setOnClickListener { openBanner(banner) }
            row.addView(image)
        }
        // The row is hidden when there are no banners or when the mode row is hidden, that is, off
        // the chapter screens.
        findViewById<View>(R.id.home_banners_scroll).visibility =
            if (banners.isEmpty() || findViewById<View>(R.id.home_modes).visibility != View.VISIBLE) View.GONE else View.VISIBLE
    }

    /** A banner leads to the screen its redirect_to names. */
    private fun openBanner(banner: OfferBanner) {
        // A missing or unknown redirect_to opens Learn.
        when (banner.redirectTo) {
            "plans" -> showPlans()
            "practice" -> openPractice()
            "live_class" -> openLiveClasses()
            "assessment" -> openAssessments()
            "performance" -> openPerformance()
            else -> openLearn()
        }
    }

    // ---------- HomeView: HomePresenter ----------

    /** get_class_subject_topic: cached for the chapter screens, and the first subject opens. */
    override fun showRecord(data: JSONObject) {
        // An error answer shows the network dialog, whose retry reloads everything.
        if (data.has("error")) {
            showNetworkError(data.getString("error"))
            return
        }
        // The raw answer is cached, so showBulk can rebuild the chips when the stream arrives
        // after it.
        PrefsHelper.getInstance().putString(this, "class_subject_data", data.toString())
        buildSubjects(data)
        // Only the first answer opens a tab: when a retry reloads the subjects, the user stays on
        // the current screen.
        if (navigator.currentScreen == null) openLearn()
    }

    /** check_passcode: the passcode the user can sign in with next time. */
    override fun showSummary(summary: JSONObject) {
        // Errors are only logged, and the stored passcode is left unchanged.
        if (summary.has("error")) {
            Log.e("home", "passcode: " + summary.getString("error"))
            return
        }
        if (summary.has("passcode")) {
            // The passcode is stored only when the answer has one, so an answer without it keeps
            // the previous passcode.
            PrefsHelper.getInstance().putString(this, "passcode", summary.getString("passcode"))
        }
    }

    /** get_new_mock_test_test_list: the mock tests of the stored topic. */
    override fun showConcepts(items: List<JSONObject>) {
        setProgressVisible(false)
        // The refresh callback is attached only once, when the fragment is first created, and it
        // reloads the same stored topic.
        val fragment = mockTestFragment ?: MockTestListFragment.newInstance().also {
            mockTestFragment = it
            it.setRefreshCallback(object : ValueCallback<String> {
                override fun accept(value: String) {
                    fetchMockTestList()
                }
            })
        }
        // An attached fragment updates its list in place; otherwise the tests are handed over
        // before the fragment is shown.
        if (fragment.isAdded) fragment.updateList(items) else fragment.setTests(items)
        showTab(fragment, "mock_test", "mock_test")
        updateToolbar(PrefsHelper.getInstance().getString(this, "topicname"), "mock_test")
    }

    /**
     * check_expiry_status: the plan flags the screens read. Without an active plan, premium
     * features stay locked.
     */
    override fun showInfo(data: JSONObject) {
        if (data.has("error")) {
            Log.e("home", "plan status: " + data.getString("error"))
            return
        }
        val prefs = PrefsHelper.getInstance()
        // The plan may sit inside a "data" object or at the top level:
        // {"data":{"plan_status":true}} and {"plan_status":true} both count as active.
        val plan = if (data.has("data") && data.get("data") is JSONObject) data.getJSONObject("data") else data
        // plan_status defaults to false, so a missing or unreadable value means no plan.
        val active = plan.optBoolean("plan_status", false)
        prefs.putBoolean(this, "is_plan_active", active)
        // The trial flag needs the exact name "Trial Plan".
        prefs.putBoolean(this, "is_trial_plan", plan.optString("plan_name") == "Trial Plan")
        prefs.putString(this, "start_date", plan.optString("start_date"))
        prefs.putString(this, "end_date", plan.optString("end_date"))
        prefs.putString(this, "current_plan_name", plan.optString("plan_name"))
        // AppController.isSubscribed mirrors the stored flag for code that reads it without
        // preferences.
        AppController.isSubscribed = active
        // An open plans sheet shows the new status at once.
        plansDialog?.findViewById<TextView>(R.id.plans_status)?.text = planStatusText()
    }

    override fun showNotice(message: String) {
        setProgressVisible(false)
        // The dialog cannot be cancelled, so signing in again through tvLogin is the only way past
        // it. A second notice while it is up is ignored.
        if (sessionDialog?.isShowing == true) return
        sessionDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setContentView(R.layout.home_session_expired)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            findViewById<TextView>(R.id.tvLogin)?.setOnClickListener { logout() }
            show()
        }
    }

    /** Clears the stored session, keeping the saved app version, and signs in again. */
    private fun logout() {
        sessionDialog?.dismiss()
        val prefs = PrefsHelper.getInstance()
        val appVersion = prefs.getString(this, "app_version")
        // Everything stored is wiped, then app_version alone is written back.
        prefs.clear()
        prefs.putString(this, "app_version", appVersion)
        // NEW_TASK with CLEAR_TASK empties the task, so back from sign-in cannot return to this
        // screen.
        startActivity(Intent(applicationContext, SignInActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    override fun showFailure(message: String) {
        // Any HomePresenter failure ends in the network dialog.
        showNetworkError(message)
    }

    /** news_updates "News": previews are fetched, then the news sheet shows them. */
    override fun showGroups(items: List<JSONObject>) {
        (this as HomeActivity).onNewsUpdatesLoaded(items)
    }

    /** news_updates "Updates": the exam updates, handled like the news. */
    override fun showAllConcepts(items: List<JSONObject>) {
        (this as HomeActivity).onMelvanoNewsUpdated(items)
    }

    /** get_slider_list: the banners across the top. */
    override fun showEntries(items: List<OfferBanner>) {
        showBanners(items)
    }

    /** get_user_coins: the coin balance in the title bar. */
    override fun showWarning(value: String) {
        // An empty value clears the text instead of formatting an empty count.
        findViewById<TextView>(R.id.home_coins).text =
            if (value.isEmpty()) "" else getString(R.string.g1_coins, value)
    }

    /** get_assessment_statistics: class XI and XII progress for the assessments tab. */
    override fun showDetails(data: JSONObject) {
        setProgressVisible(false)
        // An error is dropped silently once the busy indicator is hidden.
        if (data.has("error")) return
        val stats = if (data.has("data") && data.get("data") is JSONObject) data.getJSONObject("data") else data
        // Before the assessments tab has been opened there is no fragment, and the statistics are
        // dropped.
        val fragment = assessmentFragment ?: return
        // A class block missing from the answer leaves that class's earlier values on the
        // fragment.
        stats.optJSONObject("class_11")?.let {
            fragment.class11Total = it.optInt("total")
            fragment.class11Done = it.optInt("done")
            fragment.class11ExcludeIds = it.optString("exclude_ids")
            fragment.class11TestId = it.optString("test_id")
            fragment.class11Pattern = it.optString("test_pattern")
            fragment.class11Category = it.optString("category")
        }
        stats.optJSONObject("class_12")?.let {
            fragment.class12Total = it.optInt("total")
            fragment.class12Done = it.optInt("done")
            fragment.class12ExcludeIds = it.optString("exclude_ids")
            fragment.class12TestId = it.optString("test_id")
            fragment.class12Pattern = it.optString("test_pattern")
            fragment.class12Category = it.optString("category")
        }
        // Recommendations load now only if the fragment has a view; otherwise the values wait in
        // its fields.
        if (fragment.isAdded && fragment.view != null) fragment.loadRecommendations()
    }

    /** get_random_assessment_test: the test opens, timed from now, as the assessment list starts it. */
    override fun showHeader(data: JSONObject) {
        if (data.has("error")) {
            Toast.makeText(this, data.getString("error"), Toast.LENGTH_SHORT).show()
            return
        }
        // One timestamp, formatted with Locale.ENGLISH so its digits stay ASCII, is sent as both
        // the current time and the test time.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().time)
        // The test is launched through resultLauncher, so an OK result refreshes the assessment
        // progress while that tab is attached. A missing test_id, test_name or test_pattern throws
        // JSONException.
        resultLauncher.launch(Intent(this, AssessmentTestActivity::class.java)
            .putExtra("current_time", now)
            .putExtra("test_time", now)
            .putExtra("test_id", data.getString("test_id"))
            .putExtra("test_name", data.getString("test_name"))
            .putExtra("test_category", data.getString("test_pattern")))
    }

    /**
     * From here to showConceptList, the HomePresenter callbacks only log what arrives; this screen
     * shows none of it.
     */
    override fun showLabel(data: String) {
        Log.e("home", "label: $data")
    }
    override fun showBody(data: JSONObject) {
        Log.e("home", "journey: $data")
    }
    override fun showResult(data: JSONObject) {
        Log.e("home", "history: $data")
    }
    override fun showTagged(data: JSONObject, label: String) {
        Log.e("home", "page $label: $data")
    }
    override fun showDetail(data: JSONObject) {
        Log.e("home", "trial: $data")
    }
    override fun showTitle(title: String) {
        Log.e("home", "status: $title")
    }
    override fun showVersion(value: String) {
        Log.e("home", "exam type: $value")
    }
    override fun showText(value: String) {
        Log.e("home", "location: $value")
    }
    override fun showItems(items: List<JSONObject>) {
        Log.e("home", "categories: ${items.size}")
    }
    override fun showData(data: JSONObject) {
        Log.e("home", "settings: $data")
    }
    override fun showFooter(data: JSONObject) {
        Log.e("home", "profile: $data")
    }
    override fun setEnabled(enabled: Boolean) {
        Log.e("home", "user status: $enabled")
    }
    override fun showToggle(enabled: Boolean, data: JSONObject) {
        Log.e("home", "toggle: $enabled")
    }
    override fun showConceptList(items: List<JSONObject>) {
        Log.e("home", "courses: ${items.size}")
    }

    // ---------- HomeView: DataPresenter ----------

    /** select_stream: the user's stream, which the live classes and assessments read, and its subjects. */
    override fun showBulk(items: MutableList<StreamType>) {
        val prefs = PrefsHelper.getInstance()
        // The stream is matched by the stored stream_name, ignoring case. With no match, nothing
        // is stored and the chips stay as they were.
        val name = prefs.getString(this, "stream_name")
        val stream = items.firstOrNull { it.streamName.equals(name, ignoreCase = true) } ?: return
        prefs.putString(this, "selected_stream", gson.toJson(stream))
        val subjectData = prefs.getString(this, "class_subject_data")
        // If the subjects answer came first, the chips are rebuilt now from the stream's subjects.
        if (subjectData.isNotEmpty()) buildSubjects(JSONObject(subjectData))
    }

    /** get_subscription_screen_data: the plans on offer. */
    override fun showSummaryData(data: JSONObject) {
        // Ignored unless a plans sheet has been opened.
        val dialog = plansDialog ?: return
        if (data.has("error")) {
            // The error text is shown in the sheet in place of the list.
            dialog.findViewById<TextView>(R.id.plans_empty)?.apply {
                text = data.getString("error")
                visibility = View.VISIBLE
            }
            return
        }
        val type = object : TypeToken<List<Subscription.Plan>>() {}.type
        // A missing get_plan_list parses as an empty list.
        currentPlans = gson.fromJson(data.optJSONArray("get_plan_list")?.toString() ?: "[]", type)
        // currentPlans becomes the very ArrayList handed to the adapter, so plan taps that mark
        // defaultSelection change the adapter's list too.
        plansAdapter?.setPlans(ArrayList(currentPlans).also { currentPlans = it })
        dialog.findViewById<TextView>(R.id.plans_empty)?.visibility =
            if (currentPlans.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showMissing(message: String) {
        // DataPresenter failures use the same single network dialog.
        showNetworkError(message)
    }

    /** get_slider_list through DataPresenter: the same banners. */
    override fun showEntryList(items: List<OfferBanner>) {
        showBanners(items)
    }

    /**
     * From here on, the DataPresenter callbacks only log what arrives.
     */
    override fun showRows(rows: List<JSONObject>) {
        Log.e("home", "rows: ${rows.size}")
    }
    override fun showExtras(data: JSONObject) {
        Log.e("home", "coin expiry: $data")
    }
    override fun showHint(text: String) {
        Log.e("home", "message: $text")
    }
    override fun showNote(text: String) {
        Log.e("home", "note: $text")
    }
    override fun showLinks(data: JSONObject) {
        Log.e("home", "offer banner: $data")
    }
    override fun showNames(items: List<JSONObject>) {
        Log.e("home", "full length tests: ${items.size}")
    }
    override fun showDeleted(data: JSONObject) {
        Log.e("home", "trial claim: $data")
    }
    override fun showChanges(data: JSONObject) {
        Log.e("home", "home performance: $data")
    }
    override fun showLists(items: List<SpeedTest>) {
        Log.e("home", "speed tests: ${items.size}")
    }
    override fun showStatus(data: JSONObject) {
        Log.e("home", "auth: $data")
    }
    override fun showEdited(data: JSONObject) {
        Log.e("home", "trial status: $data")
    }
    override fun showPages(items: List<JSONObject>) {
        Log.e("home", "pages: ${items.size}")
    }
    override fun showAltered(data: JSONObject) {
        Log.e("home", "offers: $data")
    }
    override fun showAdded(data: JSONObject) {
        Log.e("home", "data: $data")
    }
    override fun showMeta(data: JSONObject) {
        Log.e("home", "free coins: $data")
    }
    override fun showSaved(data: JSONObject) {
        Log.e("home", "reward: $data")
    }

    // ---------- news ----------

    /** Takes the news items of the home screen. */
    interface Presenter {
        fun updateNewsList(news: List<JSONObject>)
        fun updateMelvanoUpdates(updates: List<JSONObject>)
    }

    /** Holds the news and exam updates and shows them in the news sheet while it is open. */
    private inner class NewsLists : Presenter {
        /**
         * Each update copies into these lists, so later changes to the caller's lists have no
         * effect here.
         */
        private val news = ArrayList<JSONObject>()
        private val updates = ArrayList<JSONObject>()

        override fun updateNewsList(news: List<JSONObject>) {
            this.news.clear()
            this.news.addAll(news)
            // The sheet is re-bound only while it is showing; a closed sheet picks up the lists at
            // its next showNews.
            newsDialog?.takeIf { it.isShowing }?.let { bind(it) }
        }

        override fun updateMelvanoUpdates(updates: List<JSONObject>) {
            this.updates.clear()
            this.updates.addAll(updates)
            newsDialog?.takeIf { it.isShowing }?.let { bind(it) }
        }

        fun bind(dialog: BottomSheetDialog) {
            dialog.findViewById<RecyclerView>(R.id.news_list)?.apply {
                // New adapters are created on every bind, over the held lists.
                layoutManager = LinearLayoutManager(this@MainActivity)
                adapter = NewsItemAdapter(news)
            }
            dialog.findViewById<RecyclerView>(R.id.updates_list)?.apply {
                layoutManager = LinearLayoutManager(this@MainActivity)
                adapter = NewsItemAdapter(updates)
            }
            // The empty note shows only when both lists are empty.
            dialog.findViewById<TextView>(R.id.news_empty)?.visibility =
                if (news.isEmpty() && updates.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** One row per item: its title (from the link preview) and link; a tap opens the link. */
    private inner class NewsItemAdapter(private val items: List<JSONObject>) :
        RecyclerView.Adapter<NewsItemAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.news_title)
            val link: TextView = view.findViewById(R.id.news_link)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.home_news_item, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            // A row without a title shows its link twice, as both title and link.
            holder.title.text = item.optString("title", item.optString("link"))
            holder.link.text = item.optString("link")
            holder.itemView.setOnClickListener {
                // The link goes to OpenWebView as its link extra, empty when the item has none.
                startActivity(Intent(this@MainActivity, OpenWebView::class.java).putExtra("link", item.optString("link")))
            }
        }

        override fun getItemCount(): Int = items.size
    }
}

/*
 * Runs one course flow in a single activity: each step is a fragment swapped in by a
 * FragmentNavigator, and each server request goes through an ApiPresenter whose answers come back
 * on the PresenterView overrides here. onCreate picks the entry path from the intent extras. A
 * module JSON leads through concept video, solved examples and practice questions to a module
 * submission. Marks show a mock test result. Otherwise the course is verified and routed to the
 * level choice, the diagnostic test or the recommendations. The load callbacks fill the module
 * state (lists and positions) that the fragment listeners later read, so a list must be loaded
 * before its position is used; a main-looper handler drives the toolbar timer and the toolbar
 * auto-hide.
 */
package com.welvodor.journey

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.api2.RestApi
import app.model.LeaderboardUser
import app.model.Module
import app.model.PracticeQuestion
import app.model.SolvedExample
import app.model.VideoDetails
import com.google.gson.Gson
import com.welvodor.R
import com.welvodor.jourenytestsolution.JourneyTestSolutionActivity
import com.welvodor.recommendations.RecommendationsActivity
import com.welvodor.test.TestActivity
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import ok.ApiPresenter
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import practice.ModuleCompletedFragment
import practice.ModulesFragment
import practice.PracticeFragment
import practice.PracticeLevelFragment
import practice.StartTestFragment
import practice.TestCompletedFragment
import practice.UnderstandCumAppFragment
import view.PresenterView

/**
 * The chapter course screen. Topic selection, concept recommendations, the explore chapter's mock
 * test result and course resumption open it; its steps (modules, concept videos, practice, tests)
 * are fragments shown in R.id.nav_container that call back into the members below to drive the
 * toolbar, the loader, the study timer and the fullscreen state.
 */
class JourneyActivity : AppCompatActivity(), PresenterView {

    /**
     * Assigned in onCreate before any request is made; each load call through it answers on one of
     * the on...Loaded overrides below.
     */
    private lateinit var presenter: ApiPresenter
    /**
     * Created in onCreate; because every use goes through ?., a screen request made while it is
     * null is skipped rather than crashing.
     */
    private var navigator: FragmentNavigator? = null
    /**
     * Kept so that onRewardsLoaded hands the coins to the same fragment instance that showLevels
     * put on screen.
     */
    private var levelFragment: PracticeLevelFragment? = null

    /** The module that the recommendations opened (extra "module"), studied step by step. */
    private var module: Module? = null
    /**
     * Filled by onSolvedExamplesLoaded; examplePosition below indexes it and is reset to 0 on each
     * load.
     */
    private var solvedExamples: List<SolvedExample> = emptyList()
    private var examplePosition = 0
    /**
     * Reused across examples, so moving to another example updates one fragment instead of
     * stacking new ones.
     */
    private var understandFragment: UnderstandCumAppFragment? = null
    /**
     * Filled by onQuestionsLoaded; practicePosition indexes it, and submitModule counts its
     * userResponse values.
     */
    private var practiceQuestions: List<PracticeQuestion> = emptyList()
    private var practicePosition = 0
    private var practiceFragment: PracticeFragment? = null

    /** The question on screen, for the solution search (ShowSolutionsCoroutine). */
    var practiceQuestion: PracticeQuestion? = null

    /** The diagnostic test's result: the course goes on in its recommendations. */
    private val testLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) openRecommendations()
    }

    /**
     * Bound to the main looper because both runnables it posts touch views.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Base taken from elapsedRealtime, so changes to the wall clock do not disturb the elapsed
     * time shown.
     */
    private var timerStart = 0L
    private var timerRunning = false
    private var contentReady = false
    private var autoHideEnabled = false

    /**
     * Reposts itself every second until onDestroy clears the handler; after 125 seconds it shows
     * 02:05.
     */
    private val timerTick = object : Runnable {
        override fun run() {
            val seconds = (SystemClock.elapsedRealtime() - timerStart) / 1000
            // The safe call skips the update when the layout has no timeText view.
            findViewById<TextView>(R.id.timeText)?.text =
                String.format("%02d:%02d", seconds / 60, seconds % 60)
            handler.postDelayed(this, 1000)
        }
    }

    // Hides the toolbar after three seconds while auto-hide is on.
    private val hideToolbar = Runnable { if (autoHideEnabled) refreshToolbar(false) }

    /**
     * The presenter and navigator are built before the branch below, because every branch either
     * shows a screen or sends a request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journey)
        // Falls back to the string resource when the stored topic name is empty; the module branch
        // overwrites this title.
        findViewById<TextView>(R.id.toolbarTitle).text =
            PrefsHelper.getInstance().getString(this, "topicname").ifEmpty { getString(R.string.learn_journey_title) }
        findViewById<View>(R.id.backArrow).setOnClickListener { onBackPressed() }
        presenter = ApiPresenter(RestApi.create(PrefsHelper.getInstance().getString(this, "api_tokenn"), PrefsHelper.getInstance().getString(this, "id")), this)
        navigator = FragmentNavigator(supportFragmentManager)
        // Reads the progress extras of the intent that opened this screen.
        refreshProgress()
        // The loader stays up until a step's setContentReady, showPractice or an error path hides
        // it.
        showLoader(true)
        // The extras are checked in order, so a module extra wins over marks, and marks win over
        // remove_data.
        val moduleJson = intent.getStringExtra("module")
        if (moduleJson != null) {
            // Every later module!! relies on this assignment, which happens only on this branch.
            module = Gson().fromJson(moduleJson, Module::class.java)
            findViewById<TextView>(R.id.toolbarTitle).text = module?.moduleName
            showModules()
        } else if (intent.getStringExtra("marks") != null) {
            showMockTestResult()
        } else if (intent.getBooleanExtra("remove_data", false)) {
            // A course to start afresh (its data erased) goes straight to the level choice.
            showLevels()
        } else verifyJourney()
    }

    // ---------- a module: its concept, solved examples and practice, then its result ----------

    /** The module's params: the course, the module and the user. */
    private fun moduleParams(): ArrayMap<String, String> {
        // milestone_id is sent as an empty string when no module is set.
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["journey_id"] = PrefsHelper.getInstance().getString(this, "journey_id")
        params["milestone_id"] = module?.mileStoneId ?: ""
        return params
    }

    /** The module to start: its Start Topic walks its parts. */
    private fun showModules() {
        // Shows a one-module list; a finish text starting with "Finish" closes the screen, and any
        // other text starts the walk at "understand".
        val fragment = ModulesFragment.newInstance()
        fragment.setModules(listOf(module!!))
        fragment.setCurrentModule(module)
        fragment.setFinishMode(false)
        fragment.setShowAnimation(false)
        fragment.setFirstTime(true)
        fragment.setOnFinishClickListener(object : ValueCallback<String> {
            override fun accept(t: String) {
                if (t.startsWith("Finish")) finish() else navigateToSelection("understand")
            }
        })
        navigator?.showScreen(FragmentRequest(fragment, "modules_fragment", "module_selection", false))
    }

    /** A chapter's mock test just submitted (ExploreChapterActivity): its marks and coins, and its solutions. */
    private fun showMockTestResult() {
        val fragment = TestCompletedFragment.newInstance()
        fragment.setTestType(intent.getStringExtra("name"))
        // The marks extra is parsed as a double and then truncated, so "37.5" becomes 37; a
        // non-numeric value throws NumberFormatException.
        fragment.setMarksScored(intent.getStringExtra("marks")!!.toDouble().toInt())
        fragment.setPlanDuration(intent.getStringExtra("reward_value"))
        fragment.setClaimPending(intent.getBooleanExtra("is_reward_repeat", false))
        fragment.setPremiumChecked(true)
        fragment.setCallback(object : ValueCallback<String> {
            override fun accept(t: String) {
                // Compared against the localized button text, so the fragment must send back
                // exactly that resource string.
                if (t == getString(R.string.learn_view_solutions)) {
                    startActivity(Intent(this@JourneyActivity, JourneyTestSolutionActivity::class.java)
                        .putExtra("test_type", "mock_test_type").putExtra("test_id", intent.getStringExtra("test_id")))
                } else finish()
            }
        })
        navigator?.showScreen(FragmentRequest(fragment, "test_completed_fragment", "test_completed", false))
    }

    /** Walks the module's parts from [selection] on, skipping a part marked NO_DATA. */
    fun navigateToSelection(selection: String) {
        // Status checks ignore case. Trace: "solved_example" skips the first branch and loads
        // solved examples unless they are NO_DATA; "practice" skips both and goes to the
        // questions; when everything is NO_DATA the module is submitted at once.
        showLoader(true)
        // Throws if the walk is started without a module.
        val current = module!!
        if (selection == "understand" && !current.conceptStatus.equals("NO_DATA", true)) {
            presenter.loadConceptVideo("get_concept_data", moduleParams())
        } else if (selection != "practice" && !current.solvedExampleStatus.equals("NO_DATA", true)) {
            presenter.loadSolvedExamples("get_solved_example", moduleParams())
        } else if (!current.practiceQuestionStatus.equals("NO_DATA", true)) {
            presenter.loadQuestions("get_practice_question", moduleParams())
        } else submitModule()
    }

    override fun onConceptVideoLoaded(data: Map<String, Any>) {
        // A missing video moves the walk on to the solved examples instead of stopping it.
        val video = data["video"] as VideoDetails?
        if (video == null) navigateToSelection("solved_example") else showUnderstand(video, null)
    }

    override fun onSolvedExamplesLoaded(examples: List<JSONObject>) {
        // An empty list moves on to practice, so showUnderstand never indexes an empty list from
        // here.
        if (examples.isEmpty()) {
            navigateToSelection("practice")
            return
        }
        // Each JSONObject is serialized back to text and parsed by Gson into the model.
        solvedExamples = examples.map { Gson().fromJson(it.toString(), SolvedExample::class.java) }
        examplePosition = 0
        showUnderstand(null, solvedExamples[0])
    }

    private fun showUnderstand(video: VideoDetails?, example: SolvedExample?) {
        val fragment = understandFragment ?: UnderstandCumAppFragment.newInstance().also { understandFragment = it }
        fragment.understandItem = video
        fragment.currentItem = example
        // True only on the first example.
        fragment.isPlanLocked = examplePosition == 0
        fragment.totalQuestions = solvedExamples.size
        fragment.currentQuestionIndex = examplePosition
        fragment.moduleStatus = module
        fragment.hasExercises = solvedExamples.isNotEmpty()
        fragment.exerciseItems = solvedExamples
        navigator?.showScreen(FragmentRequest(fragment, "understand_cum_app_fragment", "understand_cum_app_fragment_selection", false))
        // The index it receives must lie within solvedExamples, or the lookup throws
        // IndexOutOfBoundsException.
        fragment.positionListener = object : ValueCallback<Int> {
            override fun accept(t: Int) {
                examplePosition = t
                showUnderstand(null, solvedExamples[t])
            }
        }
        // "Previous" at position 0 does nothing. With 3 examples at position 2, "application" goes
        // on to practice. Unknown strings are ignored.
        fragment.navigationListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                when (t) {
                    "understand" -> navigateToSelection("solved_example")
                    "Previous" -> if (examplePosition > 0) showUnderstand(null, solvedExamples[--examplePosition])
                    // The next solved example, then the practice questions.
                    "application" -> if (examplePosition + 1 < solvedExamples.size) showUnderstand(null, solvedExamples[++examplePosition])
                        else navigateToSelection("practice")
                }
            }
        }
        // "application" maps to the solved examples; any other value goes to navigateToSelection
        // as it is, so "practice" jumps straight to the questions.
        fragment.modeListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                navigateToSelection(if (t == "application") "solved_example" else t)
            }
        }
    }

    override fun onQuestionsLoaded(questions: List<JSONObject>) {
        // With no questions, the module is submitted at once and every count is zero.
        if (questions.isEmpty()) {
            submitModule()
            return
        }
        practiceQuestions = questions.map { Gson().fromJson(it.toString(), PracticeQuestion::class.java) }
        practicePosition = 0
        showPractice()
    }

    private fun showPractice() {
        showLoader(false)
        // One fragment instance is reused for every question.
        val fragment = practiceFragment ?: PracticeFragment.newInstance().also { practiceFragment = it }
        // Stored in the public field so the "See other solutions" branch reads the question that
        // is on screen.
        practiceQuestion = practiceQuestions[practicePosition]
        fragment.question = practiceQuestion
        // Numbers are 1-based: position 0 of 5 shows "1" of "5", and lastQuestion is true at
        // position 4.
        fragment.questionNumber = (practicePosition + 1).toString()
        fragment.totalQuestions = practiceQuestions.size.toString()
        fragment.lastQuestion = practicePosition + 1 == practiceQuestions.size
        fragment.shouldRefresh = true
        fragment.topicProgress = module
        fragment.questionList = practiceQuestions
        navigator?.showScreen(FragmentRequest(fragment, "PracticeFragment", "practice_selection", false))
        // "CORRECT" and "WRONG" only re-enable the fragment's button; the question changes only on
        // Next, Finish or SKIPPED.
        fragment.answerListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                when (t) {
                    "CORRECT", "WRONG" -> fragment.postEnableButton()
                    "See other solutions" -> searchSolutions(practiceQuestion!!)
                    // A skipped question counts as unanswered.
                    "Next", "Finish", "SKIPPED" -> if (practicePosition + 1 < practiceQuestions.size) {
                        // Past the last question, the else branch submits the module instead.
                        practicePosition++
                        showPractice()
                    } else submitModule()
                }
            }
        }
        // Uses the same mapping as the understand screen's modeListener.
        fragment.solutionListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                navigateToSelection(if (t == "application") "solved_example" else t)
            }
        }
    }

    /** Hands the question's picture and text to the solution search (DoubtResultsActivity), as the other question screens do. */
    private fun searchSolutions(question: PracticeQuestion) {
        // Newlines in the question's text become spaces in the query part.
        val searchUrl = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&" +
                "q=${question.ocrText}".replace("\n", " ")
        // Launched in lifecycleScope on the main dispatcher, so the work is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            // A question without an image throws at the !! here.
            showSolutions(Ref.ObjectRef<String>().apply { element = "" }, this@JourneyActivity, question.ocrText ?: "", searchUrl, question.image!!)
        }
    }

    /** Sends the practice result: 4 marks a right answer, -1 a wrong one; and the options chosen, for the course's review. */
    private fun submitModule() {
        // Counts are case-insensitive; responses CORRECT, WRONG and SKIPPED give correct 1,
        // attempted 2, total 3.
        showLoader(true)
        val params = moduleParams()
        params["correct"] = practiceQuestions.count { it.userResponse.equals("CORRECT", true) }.toString()
        params["attempted"] = practiceQuestions.count { it.userResponse.equals("CORRECT", true) || it.userResponse.equals("WRONG", true) }.toString()
        params["total"] = practiceQuestions.size.toString()
        // Each entry carries the question id and the chosen answer, with an empty string when
        // nothing was chosen.
        params["questions"] = JSONArray(practiceQuestions.map { JSONObject().put("id", it.postId).put("user_answer", it.userAnswer?.user_answer ?: "") }).toString()
        presenter.loadProgress("submit_module", params)
    }

    override fun onProgressLoaded(response: JSONObject) {
        // An error key means the submission was refused; showError hides the loader and the result
        // screen is not shown.
        if (response.has("error")) {
            showError(response.getString("error"))
            return
        }
        val fragment = ModuleCompletedFragment.newInstance()
        fragment.setHeadline(module?.moduleName ?: "")
        fragment.setNextModuleName("")
        fragment.setCorrectCount(response.getInt("marks"))
        // The maximum score is four times the question count, so 5 questions give 20.
        fragment.setTotalCount(4 * practiceQuestions.size)
        fragment.setPoints(response.getInt("attempted"))
        fragment.setBonusPoints(response.getInt("correct"))
        fragment.setAttemptCount(practiceQuestions.size)
        fragment.setRetryCount(response.getString("reward_value"))
        fragment.setShowRevise(false)
        fragment.setNextListener(object : ValueCallback<String> {
            override fun accept(t: String) {
                // The recommendations mark the module finished.
                setResult(RESULT_OK, Intent().putExtra("module_finished", module?.mileStoneId))
                finish()
            }
        })
        navigator?.showScreen(FragmentRequest(fragment, "module_completed_fragment", "MODULE_COMPLETED", false))
    }

    /** The topic, class and subject that the opening screen stored. */
    private fun courseParams(): ArrayMap<String, String> {
        val params = ArrayMap<String, String>()
        for (key in listOf("class_id", "subject_id", "topic_id")) params[key] = PrefsHelper.getInstance().getString(this, key)
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        return params
    }

    /**
     * The answer arrives in onPageDataLoaded.
     */
    private fun verifyJourney() = presenter.loadPageData("verify_journey", courseParams())

    /**
     * No course yet: the level choice. A course whose diagnostic test is still to take: that test.
     * Otherwise the course goes on in its recommendations.
     */
    override fun onPageDataLoaded(response: JSONObject) {
        // On error the loader is hidden, a toast is shown and the current screen stays.
        if (response.has("error")) {
            showLoader(false)
            Toast.makeText(this, response.getString("error"), Toast.LENGTH_SHORT).show()
        } else if (response.optString("message").startsWith("No")) {
            showLevels()
        } else {
            // Stored before routing, because moduleParams and later requests read journey_id from
            // the preferences.
            PrefsHelper.getInstance().putString(this, "journey_id", response.getString("journey_id"))
            // Only the exact status "NOT_STARTED" shows the test; any other value, or a missing
            // one, opens the recommendations.
            if (response.optString("diagnostic_test_status") == "NOT_STARTED") showDiagnosticTest() else openRecommendations()
        }
    }

    private fun showLevels() {
        // A fresh fragment replaces the saved reference each time, so later rewards go to the
        // newest one.
        levelFragment = PracticeLevelFragment.create()
        navigator?.showScreen(FragmentRequest(levelFragment!!, "practice_level_fragment", "practice_level_selection", false))
    }

    /** The reward coins of each level, for the level cards. */
    fun fetchInitCourseCoins() {
        val params = courseParams()
        params["journey_type"] = PrefsHelper.getInstance().getString(this, "journey_type")
        // The answer arrives in onRewardsLoaded.
        presenter.loadRewards("get_journey_rewards", params)
    }

    override fun onRewardsLoaded(rewards: Map<String, Int>) {
        // All three keys must be present, or the !! throws NullPointerException.
        levelFragment?.setRewardCoins(rewards["effortless"]!!, rewards["challenging"]!!, rewards["rigiorous"]!!)
    }

    /** The level step shows the toolbar and the course progress. */
    fun refreshJourneyState() {
        refreshToolbar(true)
        refreshProgress()
    }

    /** Starts the course at the stored type and level (journey_type, practice_level). */
    fun startJourney() {
        showLoader(true)
        val params = courseParams()
        params["journey_type"] = PrefsHelper.getInstance().getString(this, "journey_type")
        params["practice_level"] = PrefsHelper.getInstance().getString(this, "practice_level")
        // The answer arrives in onHomeDataLoaded.
        presenter.loadHomeData("start_journey", params)
    }

    override fun onHomeDataLoaded(response: JSONObject) {
        if (response.has("error")) {
            showLoader(false)
            Toast.makeText(this, response.getString("error"), Toast.LENGTH_SHORT).show()
            return
        }
        // The new course id is stored before its diagnostic test is offered.
        PrefsHelper.getInstance().putString(this, "journey_id", response.getString("journey_id"))
        showDiagnosticTest()
    }

    private fun showDiagnosticTest() {
        val fragment = StartTestFragment.newInstance()
        fragment.setTitle(TestActivity.DIAGNOSTIC_TEST_TYPE)
        fragment.setListener(object : ValueCallback<String> {
            override fun accept(t: String) {
                // Launched through testLauncher, so a RESULT_OK from the test opens the
                // recommendations.
                testLauncher.launch(Intent(this@JourneyActivity, TestActivity::class.java).putExtra("type", TestActivity.DIAGNOSTIC_TEST_TYPE))
            }
        })
        navigator?.showScreen(FragmentRequest(fragment, "diagnostic_test_fragment", "diagnostic_test_selection", false))
    }

    private fun openRecommendations() {
        startActivity(Intent(this, RecommendationsActivity::class.java))
        // Finishing here means Back from the recommendations does not return to this screen.
        finish()
    }

    override fun showError(message: String) {
        showLoader(false)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    // The presenter's other answers belong to requests this screen does not make.
    override fun onDetailsLoaded(response: JSONObject) {
        Log.e("journey", "details: $response")
    }
    override fun onTextDataLoaded(text: String) {
        Log.e("journey", "text: $text")
    }
    override fun onMessageLoaded(message: String) {
        Log.e("journey", "message: $message")
    }
    override fun onSummaryLoaded(response: JSONObject) {
        Log.e("journey", "summary: $response")
    }
    override fun onVideoInfoLoaded(response: JSONObject) {
        Log.e("journey", "video info: $response")
    }
    override fun onVideoHistoryLoaded(response: JSONObject) {
        Log.e("journey", "video history: $response")
    }
    override fun onRelatedLoaded(response: JSONObject) {
        Log.e("journey", "related: $response")
    }
    override fun onHistoryLoaded(response: JSONObject) {
        Log.e("journey", "history: $response")
    }
    override fun onAnswersLoaded(response: JSONObject) {
        Log.e("journey", "answers: $response")
    }
    override fun onVideoLoaded(video: VideoDetails) {
        Log.e("journey", "video: $video")
    }
    override fun onMilestonesLoaded(modules: List<Module>) {
        Log.e("journey", "milestones: ${modules.size}")
    }
    override fun onModulesLoaded(modules: List<Module>, isError: Boolean) {
        Log.e("journey", "modules: ${modules.size}")
    }
    override fun onSectionLoaded(content: List<JSONObject>) {
        Log.e("journey", "section: ${content.size}")
    }
    override fun onUserNameLoaded(name: String) {
        Log.e("journey", "user name: $name")
    }
    override fun onLeaderboardLoaded(users: List<LeaderboardUser>) {
        Log.e("journey", "leaderboard: ${users.size}")
    }
    override fun onTextLoaded(text: String) {
        Log.e("journey", "text: $text")
    }

    override fun onDestroy() {
        // Removes the timer tick and any pending toolbar hide, which would otherwise keep running
        // after the views are gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** Starts the study timer shown in the toolbar, from zero, once per screen. */
    fun startTimer() {
        // The flag stops a second call from posting a second tick, which would update the text
        // twice a second.
        if (timerRunning) return
        timerRunning = true
        timerStart = SystemClock.elapsedRealtime()
        handler.post(timerTick)
    }

    /** Shows or hides the loader over the current step. */
    fun showLoader(show: Boolean) {
        // The safe call makes this a no-op when the layout has no progressBar view.
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The loader under the name the module fragments use. */
    fun startAnimation(show: Boolean) = showLoader(show)

    /** Marks the current step's content as shown; the loader goes once it is. */
    fun setContentReady(ready: Boolean) {
        // Only a ready step hides the loader; false leaves it as it is.
        contentReady = ready
        if (ready) showLoader(false)
    }

    /**
     * Shows the course progress from the extras the opening screen passed (completed_module of
     * total_module).
     */
    fun refreshProgress() {
        // Both extras default to 0 when absent.
        val total = intent.getIntExtra("total_module", 0)
        val completed = intent.getIntExtra("completed_module", 0)
        val bar = findViewById<ProgressBar>(R.id.journeyProgress)
        // Kept at least 1; with total 0 the bar shows empty, and 3 of 10 fills it 30 percent.
        bar.max = if (total > 0) total else 1
        bar.progress = completed
    }

    /** Shows or hides the toolbar; a shown toolbar hides again later while auto-hide is on. */
    fun refreshToolbar(show: Boolean) {
        findViewById<View>(R.id.topBar).visibility = if (show) View.VISIBLE else View.GONE
        // Clearing the pending hide first means repeated shows restart the three-second delay
        // instead of stacking, and hiding cancels a pending hide.
        handler.removeCallbacks(hideToolbar)
        if (show && autoHideEnabled) handler.postDelayed(hideToolbar, 3000)
    }

    fun setAutoHideEnabled(enabled: Boolean) {
        autoHideEnabled = enabled
        // Shows the toolbar at once; with auto-hide on, this also schedules the hide three seconds
        // later.
        refreshToolbar(true)
    }

    /** Shows or hides the toolbar and the bottom bar together. */
    fun toggleLayouts(show: Boolean) {
        // Going through refreshToolbar means that showing also restarts the auto-hide delay.
        refreshToolbar(show)
        findViewById<View>(R.id.bottomLayout).visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Leaves a step's fullscreen video: back to portrait, with the window's bars and the toolbar. */
    fun toggleFullscreenDefault() {
        // Clears the fullscreen flag and locks portrait before restoring the bars.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        toggleLayouts(true)
    }
}

/*
 * Steps one learning module through a concept video, solved examples and practice questions, then
 * a completion screen, all inside one activity that swaps fragments through FragmentNavigator. The
 * module arrives as JSON in the launching Intent. resumeModuleFlow picks the first section still
 * NOT_STARTED or STARTED and asks ApiPresenter for its data. Replies come back through the
 * ContentCallback methods, which build or reuse a fragment and wire its listeners into this
 * activity. Those listeners update the shared currentModule and the practice counters, report each
 * step with submitConceptJourney, and move on through openSection or the next show method. A
 * loading overlay, an auto-hiding toolbar, a per-question timer and several dialogs run on
 * main-thread Handlers beside this flow.
 */
package com.welvodor.individualmodule

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ReportAdapter
import com.welvodor.utils.ValueCallback
import app.api2.RestApi
import app.ui.binding.ReportDialogBinding
import app.callback5.ContentCallback
import app.ids.ViewIds
import app.model.FragmentEvents
import app.model.IndividualModule
import app.model.IndividualPracticeQuestion
import app.model.IndividualSolvedExample
import app.model.Module
import app.model.PracticeQuestion
import app.model.SolvedExample
import app.model.VideoDetails
import app.modulelist.ModuleListFragment
import app.modules.ConceptAdapter
import app.presenter8.ApiPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import practice.ModuleCompletedFragment
import practice.PracticeFragment
import practice.UnderstandCumAppFragment
import kotlin.jvm.internal.Ref

/**
 * ApiPresenter is built with this activity as its ContentCallback, so server replies land in the
 * on... overrides below. Fragment instances are kept in fields and reused, which means each screen
 * type is created once and later only has its properties refreshed.
 */
class IndividualModuleActivity : AppCompatActivity(), ContentCallback {

    /**
     * Set in onDetailLoaded and passed to the completion screen as its hint flag. It is true only
     * when reward_coins.log_type equals REPEAT, ignoring case.
     */
    private var isRepeatReward: Boolean = false

    /**
     * Shared progress record for the whole flow. The handlers below write statuses, positions,
     * counters and completedSteps into it. showPracticeQuestion reads the counters back from it,
     * and submitConceptJourney sends its moduleId and completedSteps. Many paths dereference it
     * with !!, so those paths need it set from the Intent first.
     */
    var currentModule: IndividualModule? = null
        private set

    private var userId: String = ""

    private var currentConcept: VideoDetails? = null

    private var moduleFragment: ModuleListFragment? = null
    var practiceFragment: PracticeFragment? = null
        private set
    private var solvedExampleFragment: UnderstandCumAppFragment? = null
    private var conceptFragment: ModuleCompletedFragment? = null

    /**
     * These three lists are assigned empty ArrayLists in onCreate, so their sizes read 0 until the
     * presenter delivers data. The matching on... callback then replaces them.
     */
    lateinit var practiceQuestionList: List<IndividualPracticeQuestion>
    lateinit var moduleList: List<IndividualModule>
    lateinit var solvedExampleList: List<IndividualSolvedExample>
    /**
     * Converted form of solvedExampleList. showSolvedExampleFragment rebuilds it whenever it is
     * null or empty.
     */
    var solvedExampleItems: List<SolvedExample>? = null
        private set
    lateinit var premiumDialogNew: Dialog
    /**
     * The handler and runnable are created by startElapsedTimer and cancelled on answers, on Next
     * and in onStop.
     */
    var timerHandler: Handler? = null
        private set
    var timerRunnable: Runnable? = null
        private set
    var elapsedSeconds: Long = 0L
    var practiceQuestions: List<PracticeQuestion>? = null
        private set
    /**
     * Written every second by the timer runnable. From one hour on it reads as HH:MM:SS. Below one
     * hour the hour part is empty, so it starts with a colon.
     */
    var timerText: String = ""
    /**
     * Cleared when a short-note row is tapped in showShortNotesDialog.
     */
    var shortNoteText: String = ""
    private lateinit var individualModulePresenter: ApiPresenter
    private val gson = Gson()
    private var reportDialog: BottomSheetDialog? = null
    private var shortNotes: List<JSONObject>? = null
    /**
     * Updated only by paymentResultLauncher.
     */
    private var paymentCancelled: Boolean = false
    lateinit var fragmentNavigator: FragmentNavigator
    /**
     * Practice score state. A correct answer adds 4 to marks and a wrong one subtracts 1. For
     * example, 6 correct and 2 wrong give marks 22 and attempted 8, and with 10 questions the
     * maximum shown is 40. solvedExampleIndex and practiceIndex are zero-based positions into
     * their lists.
     */
    var practiceIndex: Int = 0
    var correctCount: Int = 0
    var wrongCount: Int = 0
    var marks: Int = 0
    var solvedExampleIndex: Int = 0

    lateinit var reportBinding: ReportDialogBinding
    private var shortNotesDialog: Dialog? = null
    private var shortNotesProgress: ProgressBar? = null
    private var shortNotesTitle: TextView? = null
    private var shortNotesAdapter: ConceptAdapter? = null

    private var solutionNotFoundDialog: Dialog? = null
    private var sessionExpiredDialog: Dialog? = null
    private var networkIssueDialog: Dialog? = null
    /**
     * The handler is created lazily by scheduleToolbarAutoHide. toolbarAutoHide gates that method,
     * and rewardValue is passed to the completion screen as its retry count.
     */
    private var toolbarHideHandler: Handler? = null
    private var toolbarAutoHide = true
    private var rewardValue = "0"

    /**
     * Acts only on RESULT_OK. A payment_cancel extra of "1" sets paymentCancelled to true and any
     * other value sets it to false. A missing extra or a missing Intent keeps the previous value.
     */
    private val paymentResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            paymentCancelled = data?.getStringExtra("payment_cancel")?.let { it == "1" } ?: paymentCancelled
        }
    }

    /**
     * Posted 3000 ms after scheduleToolbarAutoHide runs. It does nothing unless the toolbar is
     * currently visible.
     */
    private val hideToolbarTask = object : Runnable {
        override fun run() {
            val toolbar = findViewById<Toolbar?>(ViewIds.toolbar)
            if (toolbar != null && toolbar.visibility == View.VISIBLE) {
                // The show_back_exit preference acts as a shown-once flag: the toast appears while
                // it is empty or "0", and the flag is then set to "1".
                val backExitShown = PrefsHelper.getInstance()
                    .getString(this@IndividualModuleActivity, "show_back_exit")
                if (backExitShown.isEmpty() || backExitShown == "0") {
                    Toast.makeText(applicationContext, "Press back to exit full screen mode", Toast.LENGTH_SHORT).show()
                    PrefsHelper.getInstance().putString(this@IndividualModuleActivity, "show_back_exit", "1")
                }
                // The module list screen keeps its toolbar. Every other screen hides both the
                // action bar and the toolbar view.
                if (fragmentNavigator.currentTag != "individual_module_fragment") {
                    supportActionBar?.hide()
                    findViewById<Toolbar?>(ViewIds.toolbar)?.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_individual_module)
        Log.e("check_concept_screen", "IndividualModuleActivity")

        findViewById<ImageView?>(ViewIds.backButton)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView?>(ViewIds.titleText)?.text = PrefsHelper.getInstance()
            .getString(this@IndividualModuleActivity, "topicname")

        userId = PrefsHelper.getInstance().getString(this, "id")
        // The API client is built from the stored token and user id. Every request later adds the
        // id again as user_id.
        val apiService = RestApi.create(
            PrefsHelper.getInstance().getString(this, "api_tokenn"),
            PrefsHelper.getInstance().getString(this, "id")
        )
        individualModulePresenter = ApiPresenter(apiService, this)
        fragmentNavigator = FragmentNavigator(supportFragmentManager)
        // The lateinit lists are initialised here, before any callback or the back handler can
        // read their sizes.
        practiceQuestionList = ArrayList()
        moduleList = ArrayList()
        solvedExampleList = ArrayList()
        // The overlay stays up until a fragment triggers the FragmentEvents passed to it, or until
        // showLoading(false) is called elsewhere.
        showLoading(true)

        // When the extra is missing, Gson returns null and currentModule stays null.
        // resumeModuleFlow then skips every status check and throws NullPointerException at the
        // first !! on marks. That exception lands in this catch and shows the toast.
        try {
            currentModule = gson.fromJson(
                intent?.getStringExtra("current_module"),
                IndividualModule::class.java
            )
            findViewById<TextView?>(ViewIds.titleText)?.text = currentModule?.moduleName
            resumeModuleFlow()
        } catch (_: NullPointerException) {
            Toast.makeText(this, "Check intent params", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the first concept in the list is shown. Passing null as the solved example makes
     * showSolvedExampleFragment treat this as the concept screen and mark conceptStatus STARTED.
     */
    override fun onCoursesLoaded(conceptList: List<VideoDetails>) {
        if (conceptList.isNotEmpty()) {
            supportActionBar?.hide()
            findViewById<Toolbar?>(ViewIds.toolbar)?.visibility = View.GONE
            currentConcept = conceptList[0]
            solvedExampleIndex = 0
            showSolvedExampleFragment(false, currentConcept, null)
        }
    }

    /**
     * Resumes at the stored position. For example, practicePosition 3 with 10 questions gives
     * index 2, shown as "3" of "10". A position of 0 gives index 0, and a stored 12 gives 11,
     * which is out of range and resets to 0. An empty list is ignored.
     */
    override fun onTopicsLoaded(practiceQuestionList: List<IndividualPracticeQuestion>) {
        if (practiceQuestionList.isNotEmpty()) {
            scheduleToolbarAutoHide(false)
            this.practiceQuestionList = practiceQuestionList
            practiceQuestions = toPracticeItems(practiceQuestionList)
            Log.e("individual", "currentModule $currentModule")
            practiceIndex = if (currentModule != null) {
                // Records the loaded question count on the module, so the completion screen can
                // compute its maximum as count times 4.
                currentModule?.totalPracticeQuestion = practiceQuestionList.size
                if (currentModule?.practicePosition == 0) 0 else currentModule?.practicePosition!! - 1
            } else {
                0
            }
            solvedExampleIndex = 0
            if (practiceIndex >= practiceQuestionList.size) {
                practiceIndex = 0
            }
            showPracticeQuestion(
                practiceQuestions!![practiceIndex],
                (practiceIndex + 1).toString(),
                practiceQuestionList.size.toString()
            )
        }
    }

    override fun onProfileLoaded(response: JSONObject) {
        Log.e("check_event_count", response.toString())
    }

    /**
     * The message argument is ignored, so every error shows the internet-connection dialog and
     * never the session dialog.
     */
    override fun onErrorReceived(message: String) {
        showNetworkOrSessionError("Please check your internet connection.")
    }

    override fun onDetailLoaded(data: JSONObject) {
        // When reward_coins is absent, rewardValue and isRepeatReward keep their previous values.
        // In both cases the practice screen's button is re-enabled.
        if (data.has("reward_coins")) {
            val rewards = data.getJSONObject("reward_coins")
            Log.e("explore", "rewards: " + rewards + "˳")
            rewardValue = rewards.getString("reward_value")
            isRepeatReward = rewards.getString("log_type").equals("REPEAT", ignoreCase = true)
        }
        practiceFragment?.postEnableButton()
    }

    /**
     * Returns at once whenever a network dialog has ever been created, since the field is never
     * reset. After the first dialog, neither message opens anything more. Exceptions from building
     * the dialogs are printed, not thrown.
     */
    fun showNetworkOrSessionError(message: String) {
        if (networkIssueDialog != null) {
            return
        }
        try {
            when (message) {
                "Please check your internet connection." -> {
                    // The dialog can be dismissed by back or by an outside tap. Retry finishes
                    // this activity and starts a fresh copy with the same extras, so the flow
                    // restarts from the module JSON.
                    networkIssueDialog = Dialog(this).apply {
                        requestWindowFeature(1)
                        setCancelable(true)
                        setCanceledOnTouchOutside(true)
                        setContentView(R.layout.dialog_network_issue)
                        window!!.setBackgroundDrawable(ColorDrawable(0))
                        findViewById<Button?>(R.id.btnRetry)?.setOnClickListener {
                            networkIssueDialog?.dismiss()
                            // Retry replaces this activity with a new instance started by an
                            // Intent that carries this activity's extras.
                            finish()
                            startActivity(Intent(this@IndividualModuleActivity, IndividualModuleActivity::class.java).putExtras(this@IndividualModuleActivity.intent))
                        }
                        show()
                    }
                }
                "session_error" -> showSessionExpiredDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A text reply closes the report sheet, so a submitted report ends with the sheet gone. The
     * disabled Submit button goes away with it.
     */
    override fun onMessageReceived(message: String) {
        Log.e("report", "message: " + message)
        reportDialog?.dismiss()
    }

    /**
     * Fills the short-notes sheet that showShortNotesDialog opened. The title is revealed, the
     * progress bar is hidden, and the adapter list is replaced wholesale.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onItemsLoaded(shortNoteList: List<JSONObject>) {
        Log.e("journey", "shortNoteList: " + shortNoteList)
        shortNotesTitle?.visibility = View.VISIBLE
        shortNotesProgress?.visibility = View.GONE
        shortNotes = shortNoteList
        shortNotesAdapter?.concepts = shortNoteList
        shortNotesAdapter?.notifyDataSetChanged()
    }

    /**
     * Mirrors onTopicsLoaded for solved examples. solvedExamplePosition 2 gives index 1, while 0
     * or an out-of-range value gives 0. practiceIndex is reset to 0, and an empty list is ignored.
     */
    override fun onSectionsLoaded(solvedExampleList: List<IndividualSolvedExample>) {
        if (solvedExampleList.isNotEmpty()) {
            scheduleToolbarAutoHide(false)
            this.solvedExampleList = solvedExampleList
            solvedExampleItems = toSolvedExampleItems(solvedExampleList)
            solvedExampleIndex = if (currentModule != null) {
                currentModule?.totalSolvedExample = solvedExampleList.size
                if (currentModule?.solvedExamplePosition == 0) 0 else currentModule?.solvedExamplePosition!! - 1
            } else {
                0
            }
            practiceIndex = 0
            if (solvedExampleIndex >= solvedExampleList.size) {
                solvedExampleIndex = 0
            }
            showSolvedExampleFragment(false, null, solvedExampleItems!![solvedExampleIndex])
        }
    }

    /**
     * Warnings and failures from the presenter produce no UI.
     */
    override fun onWarningReceived(message: String) {
    }

    override fun onFailureReceived(message: String) {
    }

    /**
     * The checks run in order and each one consumes the press. A hidden toolbar is brought back
     * first. Then an active search in the module list is cleared. Any screen other than the module
     * list finishes the activity with RESULT_OK. Only the module list with no search reaches the
     * default behaviour.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        val toolbar = findViewById<Toolbar?>(ViewIds.toolbar)
        if (toolbar != null && toolbar.visibility == View.GONE) {
            scheduleToolbarAutoHide(true)
            return
        }
        if (fragmentNavigator.currentTag == "individual_module_fragment" && moduleFragment!!.searching) {
            moduleFragment?.resetSearch()
            return
        }
        if (fragmentNavigator.currentTag != "individual_module_fragment") {
            // The pending hide task is cancelled before finishing. scheduleToolbarAutoHide then
            // posts a fresh one, which onStop removes again.
            toolbarHideHandler?.removeCallbacks(hideToolbarTask)
            scheduleToolbarAutoHide(true)
            setResult(Activity.RESULT_OK)
            finish()
            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
            return
        }
        super.onBackPressed()
    }

    // Opens the first section of the module that is not completed yet
    private fun resumeModuleFlow() {
        // Sections are tried in fixed order: concept, then solved examples, then practice.
        // COMPLETED, or any other status, falls through to the next section.
        if (currentModule?.conceptStatus == "NOT_STARTED" ||
            currentModule?.conceptStatus == "STARTED"
        ) {
            loadConcept()
            return
        }
        if (currentModule?.solvedExampleStatus == "NOT_STARTED" ||
            currentModule?.solvedExampleStatus == "STARTED"
        ) {
            loadSolvedExamples()
            return
        }
        if (currentModule?.practiceQuestionStatus == "NOT_STARTED" ||
            currentModule?.practiceQuestionStatus == "STARTED"
        ) {
            // Resuming a started practice rebuilds the counters from the module. For example,
            // attempted 5 and correct 3 give wrongCount 2. The loaded marks value is used as it
            // stands.
            if (currentModule?.practiceQuestionStatus == "STARTED") {
                correctCount = currentModule?.correct!!
                marks = currentModule?.marks!!
                wrongCount = if (currentModule?.attempted!! > 0) currentModule?.attempted!! - correctCount else 0
            }
            loadPracticeQuestions()
            return
        }
        // All sections are done. Marks go first, then the maximum of questions times 4, then
        // attempted, then correct, then the question count.
        showModuleCompleted(
            currentModule?.marks!!,
            currentModule?.totalPracticeQuestion!! * 4,
            currentModule?.attempted!!,
            currentModule?.correct!!,
            currentModule?.totalPracticeQuestion!!,
            "",
            false
        )
    }

    /**
     * Returns without a request when currentModule is null. The three load methods differ only in
     * the presenter method and action name they send.
     */
    private fun loadConcept() {
        val module = currentModule ?: return
        individualModulePresenter.requestVideos(
            "get_individual_module_concept",
            ArrayMap<String, String>().apply {
                put("user_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "id"))
                put("module_id", module.moduleId)
            }
        )
    }

    private fun loadSolvedExamples() {
        val module = currentModule ?: return
        individualModulePresenter.requestSolvedExamples(
            "get_individual_module_solved_example",
            ArrayMap<String, String>().apply {
                put("user_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "id"))
                put("module_id", module.moduleId)
            }
        )
    }

    private fun loadPracticeQuestions() {
        val module = currentModule ?: return
        individualModulePresenter.requestPracticeQuestions(
            "get_individual_module_practice_question",
            ArrayMap<String, String>().apply {
                put("user_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "id"))
                put("module_id", module.moduleId)
            }
        )
    }

    /**
     * Serves both the concept screen and the solved-example screen. A non-null understandItem
     * means concept, while a null one with currentItem means solved example. hasExercises is true
     * only when the user jumps to a position from inside the fragment.
     */
    private fun showSolvedExampleFragment(
        hasExercises: Boolean,
        understandItem: VideoDetails?,
        currentItem: SolvedExample?
    ) {
        // The overlay is shown while the fragment rebuilds. The fragment hides it again.
        showLoading(true)
        // Rebuilding here lets the concept path, which never filled solvedExampleItems, still pass
        // exercise items to the fragment.
        if (solvedExampleItems.isNullOrEmpty()) {
            solvedExampleItems = toSolvedExampleItems(solvedExampleList)
        }
        if (solvedExampleFragment == null) {
            solvedExampleFragment = UnderstandCumAppFragment.newInstance().apply {
                this.understandItem = understandItem
                this.currentItem = currentItem
                // The plan lock is true only on the first item, and the fragment receives a
                // one-based index. For example, solvedExampleIndex 2 shows as question 3 of the
                // list size.
                isPlanLocked = solvedExampleIndex == 0
                totalQuestions = solvedExampleList.size
                currentQuestionIndex = solvedExampleIndex + 1
                moduleStatus = buildStatusSummary(currentModule!!)
                this.hasExercises = hasExercises
                exerciseItems = if (hasExercises) solvedExampleItems else null
                currentQuestionNumber = solvedExampleIndex + 1
            }
        } else {
            solvedExampleFragment?.apply {
                isPlanLocked = solvedExampleIndex == 0
                this.understandItem = understandItem
                totalQuestions = solvedExampleList.size
                currentQuestionIndex = solvedExampleIndex + 1
                this.currentItem = currentItem
                moduleStatus = buildStatusSummary(currentModule!!)
                this.hasExercises = hasExercises
                exerciseItems = if (hasExercises) solvedExampleItems else null
                currentQuestionNumber = solvedExampleIndex + 1
            }
        }

        // The same tag is used for both modes, so the navigator sees one screen whose content
        // changes.
        fragmentNavigator.showScreen(
            FragmentRequest(
                solvedExampleFragment!!,
                "understand_cum_app_fragment",
                "understand_cum_app_fragment_selection",
                false
            )
        )

        // Status changes here live only in currentModule. The server is told later by the
        // navigation handlers.
        if (understandItem == null) {
            Log.e("individualModule", "mod_ solved example started")
            currentModule?.solvedExampleStatus = "STARTED"
        } else {
            currentModule?.conceptStatus = "STARTED"
        }

        // All listeners are reassigned on every call, so each closure sees the latest index and
        // items. A position tap re-enters this method with hasExercises set to true.
        solvedExampleFragment?.positionListener = ValueCallback { index ->
            solvedExampleIndex = index
            showSolvedExampleFragment(
                true,
                null,
                solvedExampleItems!![solvedExampleIndex]
            )
        }

        solvedExampleFragment?.modeListener = ValueCallback { mode ->
            showLoading(true)
            when (mode) {
                "practice" -> {
                    // Leaving a started concept for practice marks it COMPLETED, counts one step
                    // and reports it. Leaving for application marks and reports it without
                    // counting a step.
                    if (currentModule?.conceptStatus == "STARTED") {
                        currentModule?.apply {
                            conceptStatus = "COMPLETED"
                            completedSteps = completedSteps!! + 1
                        }
                        submitConceptJourney("concept_status", "COMPLETED")
                    }
                    openSection("practice")
                }
                "understand" -> openSection("understand")
                "application" -> {
                    if (currentModule?.conceptStatus == "STARTED") {
                        currentModule?.conceptStatus = "COMPLETED"
                        submitConceptJourney("concept_status", "COMPLETED")
                    }
                    openSection("solved_example")
                }
            }
        }

        // Buttons inside the solved-example screen. understand finishes the concept and opens the
        // solved examples. Previous and application step through the list.
        solvedExampleFragment?.navigationListener = ValueCallback { mode ->
            when (mode) {
                "understand" -> {
                    showLoading(true)
                    currentModule?.conceptStatus = "COMPLETED"
                    currentModule?.completedSteps = currentModule?.completedSteps!! + 1
                    submitConceptJourney("concept_status", "COMPLETED")
                    openSection("solved_example")
                }
                "Previous" -> {
                    showLoading(true)
                    // At index 0, Previous keeps the overlay up and changes nothing, relying on
                    // the fragment to hide it.
                    if (solvedExampleIndex - 1 >= 0) {
                        solvedExampleIndex--
                        currentModule?.solvedExamplePosition = solvedExampleIndex
                        showSolvedExampleFragment(false, null, solvedExampleItems!![solvedExampleIndex])
                    }
                }
                "application" -> {
                    showLoading(true)
                    // Advancing from index 2 of 5 goes to index 3 and counts one step. Advancing
                    // from the last item marks the section COMPLETED, counts a step, reports it
                    // and opens practice.
                    if (solvedExampleIndex + 1 < solvedExampleList.size) {
                        solvedExampleIndex++
                        currentModule?.solvedExamplePosition = solvedExampleIndex
                        currentModule?.completedSteps = currentModule?.completedSteps!! + 1
                        submitConceptJourney("solved_example_status", "STARTED")
                        showSolvedExampleFragment(false, null, solvedExampleItems!![solvedExampleIndex])
                    } else {
                        currentModule?.solvedExampleStatus = "COMPLETED"
                        currentModule?.completedSteps = currentModule?.completedSteps!! + 1
                        submitConceptJourney("solved_example_status", "COMPLETED")
                        openSection("practice")
                    }
                }
            }
        }
    }

    /**
     * Shows one practice question and wires every practice listener. The default FragmentEvents
     * hides the loading overlay once the fragment signals it.
     */
    private fun showPracticeQuestion(
        question: PracticeQuestion,
        questionNumber: String,
        totalQuestions: String,
        fragmentEvents: FragmentEvents? = FragmentEvents { showLoading(false) }
    ) {
        showLoading(true)
        // Both flags compare the label strings. For example, "10" of "10" is the last question,
        // and "1" asks the fragment to refresh.
        val isLastQuestion = questionNumber == totalQuestions
        val shouldRefresh = questionNumber == "1"

        if (practiceQuestions == null) {
            practiceQuestions = toPracticeItems(practiceQuestionList)
        }
        Log.e("individual", "practiceQuestion: $question")

        // The fragment is reused after its first creation. Each call overwrites the question,
        // labels, progress summary and question list, and resets answered to false.
        if (practiceFragment == null) {
            practiceFragment = PracticeFragment.newInstance().apply {
                showPremium = false
                this.question = question
                this.questionNumber = questionNumber
                this.totalQuestions = totalQuestions
                lastQuestion = isLastQuestion
                this.shouldRefresh = shouldRefresh
                sharedQuestion = false
                topicProgress = buildStatusSummary(currentModule!!)
                answered = false
                questionList = practiceQuestions
                gridEnabled = true
                bindEvents(fragmentEvents)
            }
        } else {
            practiceFragment?.apply {
                showPremium = false
                this.question = question
                this.questionNumber = questionNumber
                this.totalQuestions = totalQuestions
                lastQuestion = isLastQuestion
                this.shouldRefresh = shouldRefresh
                topicProgress = buildStatusSummary(currentModule!!)
                sharedQuestion = false
                answered = false
                questionList = practiceQuestions
                gridEnabled = true
                bindEvents(fragmentEvents)
            }
        }

        // The counters are re-read from currentModule on every call. That is why every answer
        // handler writes marks, correct and attempted back to the module before moving on.
        // wrongCount becomes attempted minus correct.
        correctCount = currentModule?.correct!!
        marks = currentModule?.marks!!
        wrongCount = currentModule?.attempted!! - correctCount

        fragmentNavigator.showScreen(
            FragmentRequest(
                practiceFragment!!,
                "PracticeFragment",
                "practice_selection",
                false
            )
        )

        // A jump from the fragment's question grid re-enters this method at the chosen index
        // without changing any counters.
        practiceFragment?.pageChangeListener = ValueCallback { pageIndex ->
            practiceIndex = pageIndex
            showPracticeQuestion(
                practiceQuestions!![practiceIndex],
                (practiceIndex + 1).toString(),
                practiceQuestionList.size.toString()
            )
        }

        practiceFragment?.bookmarkListener = ValueCallback { value ->
            addBookmark(question, value)
        }

        practiceFragment?.solutionListener = ValueCallback { mode ->
            showLoading(true)
            when (mode) {
                "understand" -> openSection("understand")
                "application" -> openSection("solved_example")
            }
        }

        // Handles the fragment's answer actions. CORRECT and WRONG score the current question.
        // Next and SKIPPED advance or finish, "See other solutions" starts a search, and any other
        // string ends the practice.
        practiceFragment?.answerListener = ValueCallback { action ->
            when (action) {
                "WRONG" -> {
                    // The score is saved to the module and the server at once, while the screen
                    // stays on the same question. For example, at index 3 of 10, practicePosition
                    // becomes 4. At index 9 of 10 the status becomes COMPLETED and the report says
                    // so.
                    wrongCount++
                    marks--
                    currentModule?.marks = marks
                    currentModule?.correct = correctCount
                    currentModule?.attempted = correctCount + wrongCount
                    practiceQuestions!![practiceIndex].userResponse = "WRONG"
                    currentModule?.completedSteps = currentModule?.completedSteps!! + 1
                    if (practiceIndex + 1 < practiceQuestionList.size) {
                        currentModule?.practicePosition = practiceIndex + 1
                    } else {
                        currentModule?.practiceQuestionStatus = "COMPLETED"
                    }
                    submitConceptJourney(
                        "practice_question_status",
                        if (currentModule?.practiceQuestionStatus == "COMPLETED") "COMPLETED" else "STARTED"
                    )
                    practiceFragment?.postEnableButton()
                    // Answering stops the per-question timer.
                    timerRunnable?.let { timerHandler?.removeCallbacks(it) }
                    Log.e("module", "mod_ wrong saved")
                }
                "CORRECT" -> {
                    correctCount++
                    marks += 4
                    currentModule?.marks = marks
                    currentModule?.correct = correctCount
                    currentModule?.attempted = correctCount + wrongCount
                    practiceQuestions!![practiceIndex].userResponse = "CORRECT"
                    currentModule?.completedSteps = currentModule?.completedSteps!! + 1
                    if (practiceIndex + 1 < practiceQuestionList.size) {
                        currentModule?.practicePosition = practiceIndex + 1
                    } else {
                        currentModule?.practiceQuestionStatus = "COMPLETED"
                    }
                    submitConceptJourney(
                        "practice_question_status",
                        if (currentModule?.practiceQuestionStatus == "COMPLETED") "COMPLETED" else "STARTED"
                    )
                    practiceFragment?.postEnableButton()
                    timerRunnable?.let { timerHandler?.removeCallbacks(it) }
                    Log.e("module", "mod_ correct saved")
                }
                "Next" -> {
                    if (practiceIndex + 1 < practiceQuestionList.size) {
                        startElapsedTimer(true)
                        practiceIndex++
                        currentModule?.practicePosition = practiceIndex
                        currentModule?.marks = marks
                        currentModule?.correct = correctCount
                        currentModule?.attempted = correctCount + wrongCount
                        showPracticeQuestion(
                            practiceQuestions!![practiceIndex],
                            (practiceIndex + 1).toString(),
                            practiceQuestionList.size.toString()
                        )
                        showLoading(true)
                    } else {
                        currentModule?.practiceQuestionStatus = "COMPLETED"
                        currentModule?.completedSteps = currentModule?.completedSteps!! + 1
                        submitConceptJourney("practice_question_status", "COMPLETED")
                        showModuleCompleted(
                            marks,
                            practiceQuestionList.size * 4,
                            correctCount + wrongCount,
                            correctCount,
                            practiceQuestionList.size,
                            "",
                            false
                        )
                    }
                }
                "See other solutions" -> {
                    // Both fields are force-unwrapped, so this action needs a question that has an
                    // image and OCR text.
                    searchImageQuestion(
                        practiceQuestions!![practiceIndex].image!!,
                        practiceQuestions!![practiceIndex].ocrText!!
                    )
                }
                "SKIPPED" -> {
                    showLoading(true)
                    if (practiceIndex + 1 < practiceQuestionList.size) {
                        practiceIndex++
                        currentModule?.practicePosition = practiceIndex
                        currentModule?.marks = marks
                        currentModule?.correct = correctCount
                        currentModule?.attempted = correctCount + wrongCount
                        currentModule?.completedSteps = currentModule?.completedSteps!! + 1
                        submitConceptJourney("practice_question_status", "STARTED")
                        showPracticeQuestion(
                            practiceQuestions!![practiceIndex],
                            (practiceIndex + 1).toString(),
                            practiceQuestionList.size.toString()
                        )
                    } else {
                        currentModule?.practiceQuestionStatus = "COMPLETED"
                        currentModule?.completedSteps = currentModule?.completedSteps!! + 1
                        submitConceptJourney("practice_question_status", "COMPLETED")
                        showModuleCompleted(
                            marks,
                            practiceQuestionList.size * 4,
                            correctCount + wrongCount,
                            correctCount,
                            practiceQuestionList.size,
                            "",
                            false
                        )
                    }
                }
                else -> {
                    // Any unrecognised action marks the practice COMPLETED and shows the
                    // completion screen. It does not count a step or report to the server.
                    if (action != "CORRECT" && action != "WRONG") {
                        currentModule?.practiceQuestionStatus = "COMPLETED"
                        showModuleCompleted(
                            marks,
                            practiceQuestionList.size * 4,
                            correctCount + wrongCount,
                            correctCount,
                            practiceQuestionList.size,
                            "",
                            false
                        )
                    }
                }
            }
        }

        practiceFragment?.shareListener = ValueCallback { value ->
            showReportDialog(value)
        }

        practiceFragment?.shortNotesListener = ValueCallback { value ->
            showShortNotesDialog(value)
        }
    }

    /**
     * The argument values go straight into the fragment's setters in the order received, together
     * with rewardValue and isRepeatReward from the last onDetailLoaded.
     */
    private fun showModuleCompleted(
        correctCount: Int,
        totalCount: Int,
        points: Int,
        bonusPoints: Int,
        attemptCount: Int,
        timeText: String,
        showRevise: Boolean
    ) {
        showLoading(true)
        supportActionBar?.hide()
        findViewById<Toolbar?>(ViewIds.toolbar)?.visibility = View.GONE

        // The headline needs currentModule, so this path also needs the module set. openSection
        // calls this with all zeros when no later section has data.
        if (conceptFragment == null) {
            conceptFragment = ModuleCompletedFragment.newInstance().apply {
                setHeadline(currentModule?.moduleName!!)
                setNextModuleName("")
                setCorrectCount(correctCount)
                setTotalCount(totalCount)
                setPoints(points)
                setBonusPoints(bonusPoints)
                setTimeText(timeText)
                setAttemptCount(attemptCount)
                setShowRevise(showRevise)
                setRetryCount(rewardValue)
                setShowHint(isRepeatReward)
            }
        } else {
            conceptFragment?.apply {
                setHeadline(currentModule?.moduleName!!)
                setNextModuleName("")
                setCorrectCount(correctCount)
                setTotalCount(totalCount)
                setPoints(points)
                setBonusPoints(bonusPoints)
                setTimeText(timeText)
                setAttemptCount(attemptCount)
                setShowRevise(showRevise)
                setRetryCount(rewardValue)
                setShowHint(isRepeatReward)
            }
        }

        fragmentNavigator.showScreen(
            FragmentRequest(
                conceptFragment!!,
                "module_completed_fragment",
                "MODULE_COMPLETED",
                false
            )
        )

        // Only next_module leaves, finishing with RESULT_OK. Any other value just shows the
        // overlay.
        conceptFragment?.setNextListener(ValueCallback { value ->
            showLoading(true)
            if (value == "next_module") {
                setResult(Activity.RESULT_OK)
                finish()
                overridePendingTransition(R.anim.fadein, R.anim.fadeout)
            }
        })
    }

    /**
     * Adapts each server question to the positional PracticeQuestion constructor. The activity's
     * userId fills one slot, the matching question fields fill others, and the rest are empty
     * strings or zeros.
     */
    private fun toPracticeItems(items: List<IndividualPracticeQuestion>): List<PracticeQuestion> {
        return items.map {
            PracticeQuestion(
                "",
                "",
                userId,
                "",
                it.postId,
                "",
                it.image,
                it.text,
                it.teacherAnswer,
                "",
                it.userName,
                "",
                it.solutions,
                "",
                "",
                it.bookmarkStatus,
                it.imageSize,
                it.ocrText,
                it.questionDifficulty,
                0,
                0,
                ""
            )
        }
    }

    /**
     * Copies the nine shown fields into a new SolvedExample. Fields not listed keep the
     * SolvedExample defaults.
     */
    private fun toSolvedExampleItems(items: List<IndividualSolvedExample>): List<SolvedExample> {
        return items.map {
            SolvedExample().apply {
                gotTheAnswer = it.gotTheAnswer
                image = it.image
                ocrText = it.ocrText
                postId = it.postId
                imageSize = it.imageSize
                text = it.text
                userImage = it.userImage
                solvedExampleVideo = it.solvedExampleVideo
                solvedExampleVideoId = it.solvedExampleVideoId
            }
        }
    }

    /**
     * Builds the section summary the fragments display. A load flag of "1" maps to COMPLETED and
     * any other value to NO_DATA.
     */
    private fun buildStatusSummary(item: IndividualModule): Module {
        return Module().apply {
            practiceQuestionStatus = if (item.loadStatusPracticeQuestion == "1") "COMPLETED" else "NO_DATA"
            solvedExampleStatus = if (item.loadStatusSolvedExample == "1") "COMPLETED" else "NO_DATA"
            conceptStatus = if (item.loadStatusConcept == "1") "COMPLETED" else "NO_DATA"
        }
    }

    /**
     * The action value comes from the fragment's bookmark toggle. Topic, subject and class ids are
     * read from preferences, not from the module.
     */
    private fun addBookmark(question: PracticeQuestion, action: String) {
        individualModulePresenter.requestStatus(
            "add_bookmark",
            ArrayMap<String, String>().apply {
                put("bookmark_it", action)
                put("post_id", question.postId)
                put("post_user_id", question.userId)
                put("user_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "id"))
                put("topic_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "topic_id"))
                put("subject_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "subject_id"))
                put("class_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "class_id"))
            }
        )
    }

    /**
     * A fresh sheet and binding replace the previous ones on every call. The submit handler checks
     * the selected issue text and refuses to send when it is empty.
     */
    fun showReportDialog(postId: String) {
        reportDialog = BottomSheetDialog(this).apply {
            window!!.requestFeature(1)
            window!!.setGravity(80)
            setCanceledOnTouchOutside(true)
            reportBinding = ReportDialogBinding.inflate(LayoutInflater.from(this@IndividualModuleActivity))
            setContentView(reportBinding.root)
            window!!.setLayout(-1, -2)
            setOnShowListener { dialogInterface ->
                val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<FrameLayout>(
                    R.id.design_bottom_sheet
                )
                bottomSheet?.setBackgroundResource(R.color.transparent)
            }

            reportBinding.close.setOnClickListener {
                reportDialog?.dismiss()
            }
            reportBinding.reportRecycler.layoutManager = LinearLayoutManager(this@IndividualModuleActivity)
            val reportAdapter = ReportAdapter().apply {
                setOptions(AppController.getInstance().getReportOptions())
            }
            reportBinding.submit.setOnClickListener {
                val selectedIssues = reportAdapter.getSelectedOptions()
                if (selectedIssues.isNotEmpty()) {
                    // Submit is dimmed and disabled before the request, so one sheet sends at most
                    // one report. onMessageReceived closes the sheet when the reply arrives.
                    reportBinding.submit.alpha = 0.5f
                    reportBinding.submit.isEnabled = false
                    reportIssue(postId, selectedIssues)
                } else {
                    Toast.makeText(this@IndividualModuleActivity, "Select at least one issue", Toast.LENGTH_SHORT).show()
                }
            }
            reportBinding.reportRecycler.adapter = reportAdapter
            show()
        }
    }

    private fun reportIssue(postId: String, issue: String) {
        individualModulePresenter.requestText(
            "report_by_user",
            ArrayMap<String, String>().apply {
                put("user_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "id"))
                put("post_id", postId)
                put("comment", issue)
            }.also {
                Log.e("report", "report params: $it")
            }
        )
    }

    /**
     * Records an event count first, then opens a dialog that back and outside taps cannot close.
     * Subscribe logs an analytics event and opens the plans screen. Watch Ads only dismisses the
     * dialog.
     */
    fun showPremiumDialog() {
        trackEventCount()
        premiumDialogNew = Dialog(this).apply {
            requestWindowFeature(1)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setContentView(R.layout.dialog_watch_premium_feature)
            window!!.setBackgroundDrawable(ColorDrawable(0))

            val subscribeButton = findViewById<Button>(R.id.btnSubscribe)
            val watchAdsButton = findViewById<Button>(R.id.btnWatchAds)

            subscribeButton.setOnClickListener {
                premiumDialogNew.dismiss()
                AppController.getInstance().logAnalyticsEvent("mel_upgrade_now_clicked")
                openHomeWithPlans()
            }
            watchAdsButton.setOnClickListener {
                premiumDialogNew.dismiss()
            }
            show()
        }
    }

    /**
     * The dialog cannot be cancelled, so Login is the only way out.
     */
    private fun showSessionExpiredDialog() {
        sessionExpiredDialog = Dialog(this).apply {
            requestWindowFeature(1)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setContentView(R.layout.dialog_session_expired)
            window!!.setBackgroundDrawable(ColorDrawable(0))

            findViewById<TextView?>(R.id.tvLogin)?.setOnClickListener {
                sessionExpiredDialog?.dismiss()
                // app_version is read before the preferences are cleared and written back
                // afterwards, so it is the one value kept across sign-out.
                val appVersion = PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "app_version")
                PrefsHelper.getInstance().clear()
                PrefsHelper.getInstance().putString(this@IndividualModuleActivity, "app_version", appVersion)
                startActivity(Intent(applicationContext, SignInActivity::class.java))
                finish()
            }
            show()
        }
    }

    /**
     * Always switches to the UI thread. Showing is immediate and starts the animated image unless
     * the activity is destroyed.
     */
    fun showLoading(isVisible: Boolean) {
        runOnUiThread {
            if (isVisible) {
                val loadingAnimation = findViewById<ImageView>(R.id.loading_animation)
                if (!isDestroyed) {
                    Glide.with(this@IndividualModuleActivity).load(R.raw.trans_croppd).into(loadingAnimation)
                }
                findViewById<FrameLayout?>(ViewIds.fragmentContainer)?.visibility = View.INVISIBLE
                findViewById<ImageView?>(ViewIds.loadingImage)?.visibility = View.VISIBLE
                findViewById<ImageView?>(ViewIds.loadingBackground)?.visibility = View.VISIBLE
            } else {
                // Hiding waits 1200 ms. A show request made during that delay is overridden when
                // the delayed hide runs.
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<ImageView?>(ViewIds.loadingBackground)?.visibility = View.GONE
                    findViewById<ImageView?>(ViewIds.loadingImage)?.visibility = View.GONE
                    findViewById<FrameLayout?>(ViewIds.fragmentContainer)?.visibility = View.VISIBLE
                }, 1200L)
            }
        }
    }

    /**
     * The show_plans extra is present but empty. This activity finishes after starting
     * HomeActivity.
     */
    fun openHomeWithPlans() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("show_plans", "")
        startActivity(intent)
        finish()
    }

    /**
     * Opens a tall sheet that lists short notes for one practice question. The list starts empty
     * with its progress bar visible, then fetchPracticeQuestionText asks for the notes and
     * onItemsLoaded fills them in.
     */
    private fun showShortNotesDialog(value: String) {
        shortNotesDialog = BottomSheetDialog(this).apply {
            window!!.requestFeature(1)
            window!!.setGravity(80)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.short_notes_dialog)
            window!!.setLayout(-1, -1)
            setOnShowListener(object : DialogInterface.OnShowListener {
                override fun onShow(dialogInterface: DialogInterface) {
                    val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<FrameLayout>(
                        R.id.design_bottom_sheet
                    )!!
                    val coordinatorLayout = bottomSheet.parent as CoordinatorLayout
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    bottomSheet.setBackgroundResource(R.color.transparent)
                    // The peek height is 70 percent of the screen height. For example, a 2000 px
                    // tall display gives 1400 px.
                    behavior.peekHeight = (resources.displayMetrics.heightPixels.toDouble() * 0.7).toInt()
                    coordinatorLayout.parent.requestLayout()
                    behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(sheet: View, newState: Int) {
                        }

                        override fun onSlide(sheet: View, slideOffset: Float) {
                        }
                    })
                }
            })
            shortNotesTitle = findViewById(R.id.concept_title)
            shortNotesProgress = findViewById(R.id.progress)
            findViewById<RecyclerView?>(R.id.concept_recycler)?.layoutManager = LinearLayoutManager(this@IndividualModuleActivity)
            shortNotesAdapter = ConceptAdapter(this@IndividualModuleActivity, ArrayList()).apply {
                // Tapping any note logs a SHORT_NOTES click, clears shortNoteText and opens the
                // premium dialog.
                selectionListener = ValueCallback {
                    sendClickEvent("SHORT_NOTES")
                    shortNoteText = ""
                    showPremiumDialog()
                }
                try {
                    locked = false
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("Journey", "check module number format")
                }
            }
            findViewById<RecyclerView?>(R.id.concept_recycler)?.adapter = shortNotesAdapter
            fetchPracticeQuestionText(value)
            show()
        }
    }

    fun searchImageQuestion(imageUrl: String, ocrText: String) {
        val searchUrl =
            "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&" +
                ("q=" + ocrText).replace("\n", " ")
        // A mutable holder starting as an empty string is passed along for showSolutionsCoroutine
        // to use.
        val solutions = Ref.ObjectRef<String?>().apply { element = "" }
        Log.e("journey", "question_image: $imageUrl")
        // lifecycleScope cancels the coroutine when the activity is destroyed. Exceptions thrown
        // inside it are printed and not rethrown.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                showSolutionsCoroutine(solutions, this@IndividualModuleActivity, ocrText, searchUrl, imageUrl)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun fetchPracticeQuestionText(postId: String) {
        individualModulePresenter.requestConcepts(
            "get_text_concept_practice_question",
            ArrayMap<String, String>().apply {
                put("user_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "id"))
                put("post_id", postId)
            }
        )
    }

    /**
     * Chooses which section to load after the user leaves one. When none of the three load flags
     * is "0"... more precisely, when all three flags are "0", it shows the no-data dialog instead.
     */
    private fun openSection(mode: String) {
        val module = currentModule
        if (module == null) {
            Toast.makeText(this, "current section is empty", Toast.LENGTH_SHORT).show()
            return
        }
        if (module.loadStatusConcept == "0" &&
            module.loadStatusSolvedExample == "0" &&
            module.loadStatusPracticeQuestion == "0"
        ) {
            showSolutionNotFoundDialog()
            return
        }
        // Each mode falls back to later sections. For example, understand with concept flag "0",
        // solved example "0" and practice "1" loads practice. With no later section available, it
        // shows an empty completion screen.
        when (mode) {
            "solved_example" -> {
                if (module.loadStatusSolvedExample == "1") {
                    loadSolvedExamples()
                } else if (module.loadStatusPracticeQuestion == "1") {
                    loadPracticeQuestions()
                } else {
                    showModuleCompleted(0, 0, 0, 0, 0, "", false)
                }
            }
            "understand" -> {
                if (module.loadStatusConcept == "1") {
                    loadConcept()
                } else if (module.loadStatusSolvedExample == "1") {
                    loadSolvedExamples()
                } else if (module.loadStatusPracticeQuestion == "1") {
                    loadPracticeQuestions()
                } else {
                    showModuleCompleted(0, 0, 0, 0, 0, "", false)
                }
            }
            "practice" -> {
                if (module.loadStatusPracticeQuestion == "1") {
                    loadPracticeQuestions()
                } else {
                    showModuleCompleted(
                        marks,
                        practiceQuestionList.size * 4,
                        correctCount + wrongCount,
                        correctCount,
                        practiceQuestionList.size,
                        "",
                        false
                    )
                }
            }
        }
    }

    /**
     * Each call pushes the hide back to 3000 ms from now, because any pending task is removed
     * before posting. Passing true also shows the toolbar right away.
     */
    private fun scheduleToolbarAutoHide(showToolbar: Boolean) {
        if (!toolbarAutoHide) return
        if (toolbarHideHandler == null) {
            toolbarHideHandler = Handler(Looper.getMainLooper())
        }
        runOnUiThread {
            toolbarHideHandler?.removeCallbacks(hideToolbarTask)
            toolbarHideHandler?.postDelayed(hideToolbarTask, 3000L)
            if (showToolbar) {
                supportActionBar?.show()
                findViewById<Toolbar?>(ViewIds.toolbar)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Dismissing the dialog in any way calls onBackPressed. So closing it also leaves or rewinds
     * the current screen through the back rules.
     */
    private fun showSolutionNotFoundDialog() {
        solutionNotFoundDialog = Dialog(this, R.style.DialogStyle).apply {
            window!!.requestFeature(1)
            window!!.setGravity(80)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.solution_not_found_dialog)
            window!!.setLayout(-1, -2)

            findViewById<TextView?>(R.id.main_title)?.text = "No Data Available"
            findViewById<Button?>(R.id.cancel)?.apply {
                text = "Ok"
                setOnClickListener {
                    solutionNotFoundDialog?.dismiss()
                }
            }
            setOnDismissListener {
                this@IndividualModuleActivity.onBackPressed()
            }
            show()
        }
    }

    /**
     * Every progress report sends the full current state: completed steps, the section and status,
     * attempted as correct plus wrong, correct and marks. For example, 3 correct and 1 wrong send
     * attempted 4.
     */
    private fun submitConceptJourney(statusType: String, status: String) {
        individualModulePresenter.requestResult(
            "submit_explore_concept_journey",
            ArrayMap<String, String>().apply {
                put("user_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "id"))
                put("module_id", currentModule?.moduleId)
                put("completed_steps", currentModule?.completedSteps.toString())
                put("status_type", statusType)
                put("status", status)
                put("attempted", (correctCount + wrongCount).toString())
                put("correct", correctCount.toString())
                put("marks", marks.toString())
            }
        )
    }

    /**
     * Sends a named click event for the current user.
     */
    private fun sendClickEvent(event: String) {
        individualModulePresenter.requestMessage(
            "add_new_click",
            ArrayMap<String, String>().apply {
                put("user_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "id"))
                put("event", event)
            }
        )
    }

    /**
     * Called each time the premium dialog opens.
     */
    private fun trackEventCount() {
        individualModulePresenter.requestObject(
            "trigger_event_count",
            ArrayMap<String, String>().apply {
                put("user_id", PrefsHelper.getInstance().getString(this@IndividualModuleActivity, "id"))
            }
        )
    }

    /**
     * With pause true and an existing runnable, it only stops the ticking and keeps
     * elapsedSeconds. Otherwise it starts a new count from zero on a new main-thread handler.
     */
    fun startElapsedTimer(pause: Boolean = false) {
        if (pause && timerRunnable != null) {
            timerHandler?.removeCallbacks(timerRunnable!!)
            return
        }
        // The !! here needs a runnable from an earlier start.
        timerHandler?.removeCallbacks(timerRunnable!!)
        timerHandler = Handler(Looper.getMainLooper())
        elapsedSeconds = 0L
        timerText = "00:00:00"

        timerRunnable = object : Runnable {
            override fun run() {
                // When the activity is below STARTED, a tick returns without reposting, so the
                // count stays stopped until startElapsedTimer runs again.
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
                elapsedSeconds++
                val hours = elapsedSeconds / 3600
                val minutes = (elapsedSeconds % 3600) / 60
                val seconds = elapsedSeconds % 60
                var secondsText = seconds.toString()
                var minutesText = minutes.toString()
                var hoursText = if (hours > 0) hours.toString() else ""
                if (secondsText.length == 1) secondsText = "0$seconds"
                if (minutesText.length == 1) minutesText = "0$minutesText"
                if (hoursText.length == 1) hoursText = "0$hoursText"
                timerText = hoursText + ":" + minutesText + ":" + secondsText
                practiceFragment?.setTimeText(minutesText + ":" + secondsText)
                Log.e("journey", "timer: $timerText")
                // Reposting one second later keeps the loop going on the main thread until
                // removeCallbacks or the lifecycle check stops it.
                timerHandler?.postDelayed(this, 1000L)
            }
        }
        timerHandler?.postDelayed(timerRunnable!!, 1000L)
    }

    /**
     * Both pending runnables are removed here, so neither the timer nor the toolbar hide runs
     * while the activity is stopped.
     */
    override fun onStop() {
        super.onStop()
        timerRunnable?.let {
            timerHandler?.removeCallbacks(it)
        }
        toolbarHideHandler?.removeCallbacks(hideToolbarTask)
    }
}

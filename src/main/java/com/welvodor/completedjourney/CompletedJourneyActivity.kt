/*
 * Walks a user through a journey's modules: it loads the module list, lets the user pick or
 * advance a module, and for each module shows the concept video, then solved examples, then
 * practice questions, then a completion summary. Each step sends a parameter map built from
 * PrefsHelper values to JourneyPresenter, and the CourseListView overrides take the parsed data
 * and pick the next screen, so control moves back and forth between the request methods, the view
 * callbacks and navigateToSelection. Screens are fragments that are kept in fields, refilled on
 * each visit and shown through FragmentNavigator, with their listeners set again every time.
 * Mutable fields tie the steps together: moduleList, the adapter's selectedPosition, currentModule
 * and selectedModule, and solvedExamples and practiceQuestions with their cursors.
 */
package com.welvodor.completedjourney

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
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

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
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

import app.modules.ConceptAdapter
import app.modules.ModuleAdapter
import app.model.Module
import app.model.PracticeQuestion
import app.model.SolvedExample
import app.model.VideoDetails
import app.model.SolvedExampleVideo
import app.api2.RestApi
import app.ui.binding.ReportDialogBinding
import journey.JourneyPresenter
import practice.ModuleCompletedFragment
import practice.ModulesFragment
import practice.PracticeFragment
import practice.UnderstandCumAppFragment
import views2.CourseListView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The presenter gets this activity as its view, so every server response comes back through one of
 * the overrides near the end of the class, which then starts the next fragment.
 */
class CompletedJourneyActivity : AppCompatActivity(), CourseListView {
    private var navigator: FragmentNavigator? = null
    private var understandFragment: UnderstandCumAppFragment? = null
    private var practiceFragment: PracticeFragment? = null
    private var modulesFragment: ModulesFragment? = null
    private var presenter: JourneyPresenter? = null

    /**
     * Index into solvedExamples of the example on screen; it is reset to 0 whenever a new list
     * arrives and moved by the understand fragment's listeners.
     */
    var currentPosition: Int = 0

    /**
     * Size of the current solvedExamples list, handed to the understand fragment as its total.
     */
    private var totalQuestions = 0

    /**
     * No code in this class sets this to true, so a back press that is not used to bring the
     * toolbar back opens the exit dialog.
     */
    private var canExitDirectly = false
    private var exitDialog: Dialog? = null

    var solvedExamples: ArrayList<SolvedExample>? = null

    private val gson = Gson()

    /**
     * The module picked to run; navigateToSelection reads its status fields and milestone id.
     * currentModule only tracks the adapter's highlight, and the two are made equal when the user
     * starts a module.
     */
    private var selectedModule: Module? = null
    /**
     * Set in onCreate; scheduleToolbarHide and onPause use it, so calling either of them before
     * onCreate throws.
     */
    lateinit var handler: Handler

    private var hideToolbarRunnable: Runnable? = null
    private var toolbarHandler: Handler? = null
    /**
     * setToolbarVisible returns at once unless this is true, so the auto-hide timer runs only in
     * fullscreen mode.
     */
    var fullscreenEnabled = false


    /**
     * The module the list adapter last highlighted; fragments use it instead of selectedModule
     * when moduleStarted is false, and the completion screen reads its name and number.
     */
    var currentModule: Module? = null

    // UI references
    lateinit var premiumDialogNew: Dialog

    // Bottom sheet
    private var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>? = null

    // Selections
    private var pendingIndex = -2

    // Journey content
    private var moduleList: List<Module>? = null
    /**
     * Position of the current module in moduleList; -1 means none yet, which makes showCourses
     * treat the first module as current.
     */
    var currentModuleIndex = -1
    var moduleAdapter: ModuleAdapter? = null

    /**
     * Set to true on "Previous" and to false on forward moves inside the understand screen.
     */
    var navigatingBack = false

    // Practice questions state
    var practiceQuestions: ArrayList<PracticeQuestion>? = null
    /**
     * Index into practiceQuestions of the question on screen; the page and answer listeners update
     * it before showing the next question.
     */
    var practicePosition = 0
    private var attemptedCount = 0
    private var correctCount = 0
    private var score = 0
    private var maxScore = 0

    /**
     * Gates every navigation listener: unless this is true, taps on understand, application,
     * practice or Next in the fragments do nothing. It is set when a module is started from the
     * button or from showNextModule.
     */
    var moduleStarted = false

    // Completion fragment
    private var moduleCompletedFragmentData: ModuleCompletedFragment? = null
    private var lastAnswerCorrect = false

    // Premium handling
    var currentSelection: String = ""
    /**
     * Written only by paymentLauncher's result callback.
     */
    private var paymentCancelled = false

    // Error dialogs
    private var networkIssueDialog: Dialog? = null
    private var sessionExpiredDialog: Dialog? = null

    // Report dialog
    private var reportDialog: BottomSheetDialog? = null

    private var shortNotesDialog: Dialog? = null
    private var progressBar: ProgressBar? = null

    private var shortNoteList: List<JSONObject>? = null
    private var conceptTitleView: TextView? = null
    private var shortNotesAdapter: ConceptAdapter? = null

    lateinit var reportBinding: ReportDialogBinding

    // Payment result launcher
    private val paymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The launcher is registered in a field initializer, which runs before the activity
            // starts, as the Activity Result API requires. A result counts only with RESULT_OK and
            // a payment_cancel extra present, and then only the exact value "1" marks the payment
            // as cancelled.
            val paymentCancel = result.data?.getStringExtra("payment_cancel")
            if (paymentCancel != null) {
                paymentCancelled = paymentCancel == "1"
            }
        }
    }

    /**
     * One-based number of the solved example on screen, kept as currentPosition + 1.
     */
    var questionOrder = 1

    /**
     * Moves the adapter highlight to the next module and, unless that module's status is
     * "STARTED", starts it from the concept step. If there is no next module, the activity
     * finishes.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showNextModule() {

        // Worked case: with 4 modules and selectedPosition 2, 3 < 4, so the highlight moves to
        // index 3. At index 3, 4 is not < 4, so the else branch finishes the activity.
        if ((this.moduleAdapter!!.selectedPosition + 1) < moduleList!!.size) {
            Log.e(
                "journey",
                "current position: " + this.moduleAdapter!!.selectedPosition
            )
            this.moduleAdapter!!.selectedPosition = (moduleAdapter!!.selectedPosition + 1)
            currentModuleIndex = moduleAdapter!!.selectedPosition

            currentModule = moduleList!!.get(currentModuleIndex)
            this.moduleAdapter?.notifyDataSetChanged()
            Log.e("journey", "new position: " + this.moduleAdapter!!.selectedPosition)

            // A module already marked "STARTED" is only highlighted and not opened, so the screen
            // stays where it is until the user acts.
            if (moduleList!!.get(moduleAdapter!!.selectedPosition).status != "STARTED") {
                moduleStarted = true
                selectedModule =
                    moduleList!!.get(this.moduleAdapter!!.selectedPosition)
                showProgress(true)
                navigateToSelection("understand")
            }
        } else {
            finish()
        }

    }

    /**
     * Picks the first content step that has data, starting from the requested one, in the order
     * concept, solved examples, practice. A status counts as empty when it equals "NO_DATA" in any
     * letter case. selectedModule and the status fields it reads must be non-null, or the !!
     * throws.
     */
    fun navigateToSelection(selection: String) {
        // The journey id is read from preferences each time rather than stored in a field, so
        // every request uses whatever journey is saved at that moment.
        val journeyId = PrefsHelper.getInstance().getString(this, "journey_id")
        when (selection) {
            "understand" -> {
                // From "understand", an empty concept status falls through to solved examples and
                // then to practice, so a module with only practice data goes straight to its
                // questions.
                if (!selectedModule?.conceptStatus!!.equals("NO_DATA", ignoreCase = true)) {
                    requestConceptData(journeyId, selectedModule?.mileStoneId!!)
                } else {
                    if (!selectedModule?.solvedExampleStatus!!.equals("NO_DATA", ignoreCase = true)) {
                        requestSolvedExample(journeyId, selectedModule?.mileStoneId!!)
                    } else {
                        if (!selectedModule?.practiceQuestionStatus!!.equals(
                                "NO_DATA",
                                ignoreCase = true
                            )
                        ) {
                            requestPracticeQuestions(journeyId, selectedModule?.mileStoneId!!)
                        } else {
                            // When all three steps are empty: if no practice questions were ever
                            // loaded, the module list opens with the next module as current;
                            // otherwise the results of the questions last loaded are shown.
                            if (practiceQuestions == null) {
                                showModuleSelection(
                                    moduleList!!,
                                    false,
                                    moduleList!!.get(moduleAdapter!!.selectedPosition + 1)
                                )
                            } else {
                                calculatePracticeResult()
                            }
                        }
                    }
                }
            }

            "solved_example" -> {
                if (!selectedModule?.solvedExampleStatus!!.equals("NO_DATA", ignoreCase = true)) {
                    requestSolvedExample(journeyId, selectedModule?.mileStoneId!!)
                } else {
                    if (!selectedModule?.practiceQuestionStatus!!.equals(
                            "NO_DATA",
                            ignoreCase = true
                        )
                    ) {
                        requestPracticeQuestions(journeyId, selectedModule?.mileStoneId!!)
                    } else {
                        if (practiceQuestions == null) {
                            showModuleSelection(
                                moduleList!!, false,
                                moduleList!!.get(moduleAdapter!!.selectedPosition + 1)
                            )
                        } else {
                            calculatePracticeResult()
                        }
                    }
                }
            }


            "practice" -> {
                // A direct request for practice never goes to the results screen; with no practice
                // data it always returns to module selection with the next module.
                if (!selectedModule?.practiceQuestionStatus!!.equals("NO_DATA", ignoreCase = true)) {
                    requestPracticeQuestions(journeyId, selectedModule?.mileStoneId!!)
                } else {
                    showModuleSelection(
                        moduleList!!,
                        false,
                        moduleList!!.get(moduleAdapter!!.selectedPosition + 1)
                    )
                }
            }
        }
    }

    /**
     * true covers the fragment area with the animated loader and hides the bottom sheet. false
     * reveals them again after a delay. Both run on the UI thread, so background callbacks may
     * call this.
     */
    fun showProgress(shouldShow: Boolean) {
        runOnUiThread {
            if (shouldShow) {
                val female = findViewById<ImageView>(R.id.loading_animation)
                // Glide.with throws on a destroyed activity, so the loader image is not started
                // once the activity is gone.
                if (this.isDestroyed) return@runOnUiThread
                Glide.with(this).load(R.raw.trans_croppd).into(female)
                findViewById<FrameLayout>(R.id.fragment)?.visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.loading_animation)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.welcome_me)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.course_bottom_sheet)?.visibility = View.GONE
            } else {
                // The 1200 ms delay lets the loading animation play before the fragment shows. The
                // toolbar's auto-hide timer is restarted at the same moment.
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<ImageView>(R.id.welcome_me)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.loading_animation)?.visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fragment)?.visibility = View.VISIBLE
                    setToolbarVisible(false)

                    val bottom = findViewById<RelativeLayout>(R.id.course_bottom_sheet)
                    if (bottom?.visibility == View.GONE) {
                        findViewById<RelativeLayout>(R.id.course_bottom_sheet)?.visibility =
                            View.VISIBLE
                    }
                }, 1200)
            }
        }
    }

    /**
     * In fullscreen mode, restarts a 4000 ms countdown to hideToolbarTask and, when asked, shows
     * the toolbar at once. Outside fullscreen it does nothing.
     */
    private fun setToolbarVisible(visible: Boolean) {
        if (!fullscreenEnabled) return

        if (toolbarHandler == null) {
            toolbarHandler = Handler(Looper.getMainLooper())
        }
        runOnUiThread {
            // Removing the pending task before posting again keeps only one countdown running, so
            // repeated calls push the hide back instead of stacking.
            toolbarHandler?.removeCallbacks(hideToolbarTask)
            toolbarHandler?.postDelayed(hideToolbarTask, 4000)
            if (visible) {
                supportActionBar?.show()
                findViewById<Toolbar>(R.id.toolbar)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hides the toolbar and action bar only while the toolbar is visible, so a late run after a
     * manual hide does nothing.
     */
    private val hideToolbarTask = Runnable {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null && toolbar.visibility == View.VISIBLE) {
            val hasShown = PrefsHelper.getInstance().getString(this, "show_back_exit")
            // The hint shows once per install: after it appears the preference is set to "1", and
            // any other value skips the toast.
            if (hasShown.isEmpty() || hasShown == "0") {
                Toast.makeText(
                    applicationContext,
                    "Press back to exit full screen mode",
                    Toast.LENGTH_SHORT
                ).show()
                PrefsHelper.getInstance().putString(this, "show_back_exit", "1")
            }
            supportActionBar?.hide()
            findViewById<Toolbar>(R.id.toolbar)?.visibility = View.GONE
        }
    }

    /**
     * Shows the module list with a "Graduation Test" entry added at the end, on a copy so
     * moduleList itself is not changed. backNavigation sets both the animation and the finish
     * mode.
     */
    private fun showModuleSelection(
        modules: List<Module>,
        backNavigation: Boolean,
        currentModule: Module
    ) {
        showProgress(true)

        val copy = modules.toMutableList()
        copy.add(Module("", "", "Graduation Test", "COMPLETED", "", "", "", ""))

        // One ModulesFragment is kept for the activity's life; later calls only refill it, and
        // setFirstTime(true) is applied on both paths.
        if (modulesFragment == null) {
            val fragment = ModulesFragment.newInstance()
            fragment.setModules(copy)
            fragment.setShowAnimation(backNavigation)
            fragment.setCurrentModule(currentModule)
            fragment.setFinishMode(backNavigation)
            fragment.setFirstTime(true)
            modulesFragment = fragment
        } else {
            modulesFragment?.setFinishMode(backNavigation)
            modulesFragment?.setModules(copy)
            modulesFragment?.setShowAnimation(backNavigation)
            modulesFragment?.setCurrentModule(currentModule)
            modulesFragment?.setFirstTime(true)
        }

        navigator?.showScreen(
            FragmentRequest(
                modulesFragment!!,
                "modules_fragment",
                "module_selection",
                false
            )
        )

        // Any text from the fragment advances to the next module; text that starts with "Finish"
        // also calls finish() first.
        modulesFragment?.setOnFinishClickListener(object : ValueCallback<String> {
            override fun accept(t: String) {
                if (t.startsWith("Finish")) {
                    finish()
                }
                showProgress(true)
                showNextModule()
            }
        })
        // Tapping the title toggles the bottom sheet between expanded and collapsed; any other
        // state counts as not expanded and expands it.
        findViewById<LinearLayout>(R.id.title_layout)?.setOnClickListener {
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * bookmarkIt is the value the practice fragment sends to its bookmarkListener; the user,
     * topic, subject and class ids come from preferences.
     */
    private fun addBookmark(item: PracticeQuestion, bookmarkIt: String) {
        val params = ArrayMap<String, String>()
        params["bookmark_it"] = bookmarkIt
        params["post_id"] = item.postId
        params["post_user_id"] = item.userId
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["topic_id"] = PrefsHelper.getInstance().getString(this, "topic_id")
        params["subject_id"] = PrefsHelper.getInstance().getString(this, "subject_id")
        params["class_id"] = PrefsHelper.getInstance().getString(this, "class_id")
        presenter?.loadText("add_bookmark", params)
    }

    /**
     * Shows one practice question in the reused PracticeFragment and sets all of its callbacks
     * again. questionNumber and total are one-based counts passed as strings.
     */
    private fun showPracticeQuestion(item: PracticeQuestion, questionNumber: String, total: String) {
        showProgress(true)
        // String comparison: question "5" of "5" is the last one, and "1" asks the fragment to
        // refresh.
        val isLast = questionNumber == total
        val shouldRefresh = questionNumber == "1"


        // Marks practice as started on whichever module the fragments currently use, chosen by
        // moduleStarted just as for topicProgress below.
        if (moduleStarted) {
            selectedModule?.practiceQuestionStatus = "STARTED"
        } else {
            currentModule?.practiceQuestionStatus = "STARTED"
        }

        lastAnswerCorrect = isLast

        if (practiceFragment == null) {
            val fragment = PracticeFragment.newInstance()
            fragment.showPremium = false
            fragment.question = item
            fragment.questionNumber = questionNumber
            fragment.totalQuestions = total
            fragment.lastQuestion = isLast
            fragment.shouldRefresh = shouldRefresh
            fragment.sharedQuestion = false
            fragment.topicProgress = if (moduleStarted) selectedModule else currentModule
            fragment.answered = moduleStarted
            fragment.questionList = practiceQuestions
            practiceFragment = fragment
        } else {
            practiceFragment?.showPremium = false
            practiceFragment?.question = item
            practiceFragment?.questionNumber = questionNumber
            practiceFragment?.totalQuestions = total
            practiceFragment?.lastQuestion = isLast
            practiceFragment?.shouldRefresh = shouldRefresh
            practiceFragment?.topicProgress = if (moduleStarted) selectedModule else currentModule
            practiceFragment?.sharedQuestion = false
            practiceFragment?.answered = moduleStarted
            practiceFragment?.questionList = practiceQuestions
        }
        // This is where the practice screen leads showProgress(false) to reveal the fragment once
        // it is ready.
        practiceFragment?.bindEvents { showProgress(false) }

        navigator?.showScreen(
            FragmentRequest(
                practiceFragment!!,
                "PracticeFragment",
                "practice_selection",
                false
            )
        )

        // Swiping to page t shows question t as number t + 1; for example t = 2 of 6 shows "3" of
        // "6".
        practiceFragment?.pageChangeListener = object : ValueCallback<Int> {
            override fun accept(t: Int) {
                practicePosition = t
                showPracticeQuestion(
                    practiceQuestions!![t],
                    (practicePosition + 1).toString(),
                    practiceQuestions!!.size.toString()
                )
            }
        }

        // The listener captures this call's item, so it is replaced each time a question is shown
        // in order to bookmark the right one.
        practiceFragment?.bookmarkListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                addBookmark(item, t)
            }
        }

        // Sends the user back to the concept or solved-example step of the running module; when
        // moduleStarted is false, only the loader is shown.
        practiceFragment?.solutionListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                if (t == "understand") {
                    showProgress(true)
                    if (moduleStarted) {
                        navigateToSelection("understand")
                    }
                } else if (t == "application") {
                    showProgress(true)
                    if (moduleStarted) {
                        navigateToSelection("solved_example")
                    }
                }
            }
        }

        // "Next" on question 3 of 5 (practicePosition 2) shows position 3; on the last question it
        // goes to the results instead.
        practiceFragment?.answerListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                if (t == "Next") {
                    if (moduleStarted) {
                        if (practicePosition + 1 < practiceQuestions!!.size) {
                            practicePosition += 1
                            showProgress(true)
                            showPracticeQuestion(
                                practiceQuestions!![practicePosition],
                                (practicePosition + 1).toString(),
                                practiceQuestions!!.size.toString()
                            )
                        } else {
                            calculatePracticeResult()
                        }
                    }
                } else if (t == "See other solutions") {
                    if (moduleStarted) {
                        // The image and OCR text of the question on screen must be non-null, or
                        // the !! throws before the search starts.
                        searchQuestionImage(
                            practiceQuestions!![practicePosition].image!!,
                            practiceQuestions!![practicePosition].ocrText!!
                        )
                    }
                }
            }
        }
        practiceFragment?.shareListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                showReportDialog(t)
            }
        }

        practiceFragment?.shortNotesListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                showShortNotes(t)
            }
        }
    }

    /**
     * Sends the user id and an event name through the presenter's submitMessage call; the reply is
     * not used here.
     */
    private fun sendClickEvent(event: String) {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["event"] = event
        presenter?.submitMessage("add_new_click", params)
    }

    /**
     * A new dialog is built on each back press and stored in exitDialog; leaving goes through
     * finish().
     */
    private fun showExitDialog() {
        exitDialog = Dialog(this, R.style.DialogStyle)
        exitDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        exitDialog?.window!!.setGravity(Gravity.BOTTOM)
        exitDialog?.setCanceledOnTouchOutside(true)
        exitDialog?.setContentView(R.layout.leave_course_dialog)
        exitDialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val exitButton = exitDialog?.findViewById<Button>(R.id.exit)
        val cancelButton = exitDialog?.findViewById<TextView>(R.id.cancel)
        val title = exitDialog?.findViewById<TextView>(R.id.title)
        title?.text = "Leave Course Review"
        val subtitle = exitDialog?.findViewById<TextView>(R.id.sub_title)
        subtitle?.text = "Your progress is saved & you can resume later"
        exitButton?.setOnClickListener {
            exitDialog?.dismiss()
            finish()
        }
        cancelButton?.setOnClickListener { exitDialog?.dismiss() }
        exitDialog?.show()
    }


    /**
     * Builds a new report bottom sheet for postId on each call. Submit is dimmed and disabled once
     * a report is sent, and showError dismisses the sheet.
     */
    fun showReportDialog(postId: String) {
        reportDialog = BottomSheetDialog(this)
        reportDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        reportDialog?.window!!.setGravity(Gravity.BOTTOM)
        reportDialog?.setCanceledOnTouchOutside(true)

        reportBinding = ReportDialogBinding.inflate(LayoutInflater.from(this))
        reportDialog?.setContentView(reportBinding.root)
        reportDialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val behaviorCallback = object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface) {
                val bottomSheetDialog = dialog as BottomSheetDialog
                val bottomSheet =
                    bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                val parent = bottomSheet.parent as CoordinatorLayout
                val behaviour = BottomSheetBehavior.from(bottomSheet)
                bottomSheet.setBackgroundResource(R.color.transparent)
                // The peek height is 35% of the screen height; a 2000 px tall screen gives 700 px.
                behaviour.setPeekHeight((bottomSheet.resources.displayMetrics.heightPixels * 0.35).toInt())
                parent.parent.requestLayout()
            }
        }
        reportDialog?.setOnShowListener(behaviorCallback)
        reportBinding.close.setOnClickListener {
            reportDialog?.dismiss()
        }
        reportBinding.reportRecycler.setLayoutManager(LinearLayoutManager(this))
        val reportAdapter = ReportAdapter()
        reportAdapter.setOptions(AppController.getInstance().getReportOptions())

        // With no option chosen, a toast asks for one and the button stays enabled; otherwise the
        // selected options go out as the comment.
        reportBinding.submit.setOnClickListener {
            val reason = reportAdapter.getSelectedOptions()
            if (reason.isNotEmpty()) {
                reportBinding.submit.alpha = .5f
                reportBinding.submit.isEnabled = false
                submitReport(postId, reason)
            } else {
                Toast.makeText(this, "Select at least one issue", Toast.LENGTH_SHORT).show()
            }
        }
        reportBinding.reportRecycler.adapter = reportAdapter
        reportDialog?.show()
    }

    /**
     * The dialog cannot be cancelled, so login is the only way out; it wipes the stored
     * preferences except app_version and opens sign-in in place of this screen.
     */
    private fun showSessionExpiredDialog() {
        sessionExpiredDialog = Dialog(this)
        sessionExpiredDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        sessionExpiredDialog?.setCancelable(false)
        sessionExpiredDialog?.setCanceledOnTouchOutside(false)
        sessionExpiredDialog?.setContentView(R.layout.dialog_session_expired)
        sessionExpiredDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val loginButton = sessionExpiredDialog?.findViewById<TextView>(R.id.tvLogin)
        loginButton?.setOnClickListener {
            sessionExpiredDialog?.dismiss()

            // Clear stored data but keep the app version
            val version = PrefsHelper.getInstance().getString(this, "app_version")
            PrefsHelper.getInstance().clear()
            PrefsHelper.getInstance().putString(this, "app_version", version)
            val intent = Intent(applicationContext, SignInActivity::class.java)
            startActivity(intent)
            finish()
        }

        sessionExpiredDialog?.show()
    }


    /**
     * Opens a near full-height sheet of short notes for a practice post. The title view, progress
     * bar and adapter are kept in fields so that showList can fill them when the concepts arrive.
     */
    private fun showShortNotes(postId: String) {
        shortNotesDialog = BottomSheetDialog(this)
        shortNotesDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        shortNotesDialog?.window!!.setGravity(Gravity.BOTTOM)
        shortNotesDialog?.setCanceledOnTouchOutside(true)
        shortNotesDialog?.setContentView(R.layout.short_notes_dialog)
        shortNotesDialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val behaviorCallback = object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface) {
                val bottomSheetDialog = dialog as BottomSheetDialog
                val bottomSheet =
                    bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                val parent = bottomSheet.parent as CoordinatorLayout
                val behaviour = BottomSheetBehavior.from(bottomSheet)
                bottomSheet.setBackgroundResource(R.color.transparent)
                // The peek is 70% of the screen height, for example 1400 px on a 2000 px screen,
                // twice the report sheet's share.
                behaviour.setPeekHeight((resources.displayMetrics.heightPixels * 0.7).toInt())
                parent.parent.requestLayout()

                val callback = object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }
                }
                behaviour.addBottomSheetCallback(callback)
            }
        }

        shortNotesDialog?.setOnShowListener(behaviorCallback)
        conceptTitleView = shortNotesDialog?.findViewById<TextView>(R.id.concept_title)
        progressBar = shortNotesDialog?.findViewById<ProgressBar>(R.id.progress)
        val conceptRecycler = shortNotesDialog?.findViewById<RecyclerView>(R.id.concept_recycler)
        conceptRecycler?.setLayoutManager(LinearLayoutManager(this))
        shortNotesAdapter = ConceptAdapter(this, ArrayList())
        // Picking any note logs a SHORT_NOTES click and opens the premium dialog, with
        // currentSelection cleared first.
        shortNotesAdapter?.selectionListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                sendClickEvent("SHORT_NOTES")
                currentSelection = ""
                showPremiumDialog("restrict_short_notes")
            }
        }

        try {
            shortNotesAdapter?.locked = false
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Journey", "check module number format")
        }
        conceptRecycler?.setAdapter(shortNotesAdapter)
        // The sheet opens at once with an empty adapter; showList later hides the progress bar and
        // fills the list.
        requestTextConceptPractice(postId)
        shortNotesDialog?.show()
    }

    /**
     * Asks for the short notes tied to a practice post.
     */
    private fun requestTextConceptPractice(postId: String) {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["post_id"] = postId
        presenter?.loadConcepts("get_text_concept_practice_question", params)
    }

    /**
     * Asks for the journey's module list; showCourses receives it. It runs both at startup and
     * after "next_module" on the completion screen.
     */
    private fun requestModuleList() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["journey_id"] = PrefsHelper.getInstance().getString(this, "journey_id")
        Log.e("completed", "modulelist params: " + params)
        presenter?.loadMilestones("get_index_module_list", params)
    }


    /**
     * Shows either a concept video (understandItem) or a solved example (currentItem) in the one
     * reused UnderstandCumAppFragment. isFirst is passed as isPlanLocked, and the full
     * solvedExamples list goes along as the exercise list.
     */
    private fun showUnderstandFragment(
        isInitial: Boolean,
        understandItem: VideoDetails?,
        currentItem: SolvedExample?,
        isFirst: Boolean
    ) {
        showProgress(true)

        if (understandFragment == null) {
            val fragment = UnderstandCumAppFragment.newInstance()
            fragment.understandItem = understandItem
            fragment.currentItem = currentItem
            fragment.isPlanLocked = isFirst
            fragment.totalQuestions = totalQuestions
            fragment.currentQuestionIndex = currentPosition
            // The fragment reads status from selectedModule while a module is running and from
            // currentModule otherwise.
            fragment.moduleStatus = if (moduleStarted) selectedModule else currentModule
            fragment.hasExercises = true
            fragment.exerciseItems = solvedExamples
            understandFragment = fragment
        } else {
            understandFragment?.isPlanLocked = isFirst
            understandFragment?.understandItem = understandItem
            understandFragment?.totalQuestions = totalQuestions
            understandFragment?.currentQuestionIndex = currentPosition
            understandFragment?.currentItem = currentItem
            understandFragment?.moduleStatus = if (moduleStarted) selectedModule else currentModule
            understandFragment?.hasExercises = true
            understandFragment?.exerciseItems = solvedExamples
        }

        navigator?.showScreen(
            FragmentRequest(
                understandFragment!!,
                "understand_cum_app_fragment",
                "understand_cum_app_fragment_selection",
                false
            )
        )

        // Jumping to example t shows it directly; only t == 0 passes true for isFirst.
        understandFragment?.positionListener = object : ValueCallback<Int> {
            override fun accept(t: Int) {
                currentPosition = t
                showUnderstandFragment(true, null, solvedExamples!![currentPosition], t == 0)
            }
        }

        // "understand" moves on to the solved examples. "Previous" and "application" step
        // currentPosition down or up inside solvedExamples, and both need solvedExamples to be
        // non-null.
        understandFragment?.navigationListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                when (t) {
                    "understand" -> {
                        navigatingBack = false
                        showProgress(true)
                        if (moduleStarted) {
                            navigateToSelection("solved_example")
                        }
                    }
                    "Previous" -> {
                        navigatingBack = true
                        showProgress(true)
                        if (moduleStarted) {
                            if (currentPosition - 1 >= 0) {
                                currentPosition = currentPosition.minus(1)
                                // Stepping back from position 2 gives position 1 and questionOrder
                                // 2; at position 0 nothing changes except that the loader is
                                // shown.
                                questionOrder = currentPosition + 1
                                showUnderstandFragment(false, null, solvedExamples!![currentPosition], false)
                            }
                        }
                    }
                    "application" -> {
                        navigatingBack = false
                        showProgress(true)
                        if (moduleStarted) {
                            // Past the last example, the flow moves on to practice questions.
                            if ((currentPosition + 1) < solvedExamples!!.size) {
                                currentPosition = currentPosition.plus(1)
                                questionOrder = currentPosition + 1
                                Log.e(
                                    "journey",
                                    "questionOrder: " + questionOrder + " currentPosition: " + currentPosition
                                )
                                showUnderstandFragment(false, null, solvedExamples!![currentPosition], false)
                            } else {
                                if (moduleStarted) {
                                    navigateToSelection("practice")
                                }
                            }
                        }
                    }
                }
            }
        }

        // Lets the fragment jump straight to a content step; "application" is the name used for
        // the solved-example step.
        understandFragment?.modeListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                if (moduleStarted) {
                    Log.e("journey", "content selection: $t")
                    when (t) {
                        "understand" -> navigateToSelection("understand")
                        "practice" -> navigateToSelection("practice")
                        "application" -> navigateToSelection("solved_example")
                    }
                }
            }
        }
    }

    /**
     * Asks for the solved examples of one milestone; showSubjects receives them.
     */
    fun requestSolvedExample(journeyId: String, milestoneId: String) {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["journey_id"] = journeyId
        params["milestone_id"] = milestoneId
        Log.e("journey", "solved example params: " + params)
        presenter?.loadSolvedExamples("get_index_solved_example", params)
    }


    /**
     * Turns each JSON object into a SolvedExample and opens the first one. An empty reply skips
     * straight to practice.
     */
    override fun showSubjects(response: List<JSONObject>) {
        Log.e("journey", "solved example: " + response)
        if (response.isEmpty()) {
            navigateToSelection("practice")
            return
        }

        solvedExamples = ArrayList()
        for (index in response.indices) {
            val example = gson.fromJson(response[index].toString(), SolvedExample::class.java)
            // The nested solved_example_video object is parsed only when the video id is present,
            // is not the text "null" in any case, and contains no '0' character; otherwise
            // solvedExampleVideo keeps whatever Gson set.
            if (example?.solvedExampleVideoId != null && !example.solvedExampleVideoId!!.equals("null", ignoreCase = true)
                && !example.solvedExampleVideoId!!.contains("0")
            ) {
                example.solvedExampleVideo = gson.fromJson(response[index].getJSONObject("solved_example_video").toString(), SolvedExampleVideo::class.java)
            }
            solvedExamples?.add(example)
        }

        // A list of 3 examples gives totalQuestions 3 and starts at index 0, shown with isFirst
        // true.
        totalQuestions = solvedExamples!!.size
        currentPosition = 0
        showUnderstandFragment(false, null, solvedExamples!![0], true)
    }

    /**
     * Records an event count, remembers which feature was asked for, and shows a dialog that
     * cannot be cancelled, so only its two buttons close it.
     */
    fun showPremiumDialog(selection: String) {
        trackEventCount()
        currentSelection = selection

        premiumDialogNew = Dialog(this)
        premiumDialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE)
        premiumDialogNew.setCancelable(false)
        premiumDialogNew.setCanceledOnTouchOutside(false)
        premiumDialogNew.setContentView(R.layout.dialog_watch_premium_feature)
        premiumDialogNew.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnSubscribe = premiumDialogNew.findViewById<Button>(R.id.btnSubscribe)
        val btnWatchAds = premiumDialogNew.findViewById<Button>(R.id.btnWatchAds)

        // Subscribing logs an analytics event and leaves this screen for the plans; "watch ads"
        // only closes the dialog.
        btnSubscribe.setOnClickListener {
            premiumDialogNew.dismiss()
            AppController.getInstance().logAnalyticsEvent("mel_upgrade_now_clicked")
            openHomeWithPlans()
        }
        btnWatchAds.setOnClickListener { premiumDialogNew.dismiss() }

        premiumDialogNew.show()
    }

    /**
     * The show_plans extra is set to an empty value; HomeActivity checks for the key itself, and
     * this activity finishes.
     */
    fun openHomeWithPlans() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("show_plans", "")
        startActivity(intent)
        finish()
    }


    /**
     * The reply comes back through showData, which only logs it.
     */
    private fun trackEventCount() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        presenter?.fetchObject("trigger_event_count", params)
    }

    /**
     * comment carries the options chosen in the report dialog; showError closes the dialog.
     */
    private fun submitReport(postId: String, comment: String) {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["post_id"] = postId
        params["comment"] = comment
        Log.e("report", "report params: " + params)
        presenter?.postText("report_by_user", params)
    }

    /**
     * Asks for the milestone's concept video; showResult receives it.
     */
    fun requestConceptData(journeyId: String, milestoneId: String) {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["journey_id"] = journeyId
        params["milestone_id"] = milestoneId
        presenter?.loadFirstItem("get_index_concept_data", params)
    }

    /**
     * Asks for the milestone's practice questions; showItems receives them.
     */
    fun requestPracticeQuestions(journeyId: String, milestoneId: String) {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["journey_id"] = journeyId
        params["milestone_id"] = milestoneId
        presenter?.loadQuestions("get_index_practice_question", params)
    }

    /**
     * Parses the questions and shows the first one. A null or empty reply skips to the next module
     * instead of showing results.
     */
    override fun showItems(questionList: List<JSONObject?>?) {
        if (questionList.isNullOrEmpty()) {
            showNextModule()
            return
        }

        practiceQuestions = ArrayList()
        for (index in questionList.indices) {
            val question = gson.fromJson(questionList[index].toString(), PracticeQuestion::class.java)
            practiceQuestions?.add(question)
        }

        // Always true after a non-empty reply; the question list and cursor are replaced on each
        // reply.
        if (practiceQuestions!!.isNotEmpty()) {
            practicePosition = 0
            showPracticeQuestion(
                practiceQuestions!![0],
                (practicePosition + 1).toString(),
                practiceQuestions!!.size.toString()
            )
        }
    }

    /**
     * Shows the summary screen in the reused ModuleCompletedFragment. The headline and the
     * next-module text come from currentModule, so it must be set or the !! throws.
     */
    private fun showModuleCompleted(
        correct: Int,
        total: Int,
        points: Int,
        bonusPoints: Int,
        attempt: Int,
        time: String,
        showRevise: Boolean
    ) {
        showProgress(true)

        if (moduleCompletedFragmentData == null) {
            val fragment = ModuleCompletedFragment.newInstance()
            fragment.setHeadline(currentModule?.moduleName!!)
            fragment.setNextModuleName(currentModule?.moduleNum!!)
            fragment.setCorrectCount(correct)
            fragment.setTotalCount(total)
            fragment.setPoints(points)
            fragment.setBonusPoints(bonusPoints)
            fragment.setTimeText(time)
            fragment.setAttemptCount(attempt)
            fragment.setShowRevise(showRevise)
            moduleCompletedFragmentData = fragment
        } else {
            moduleCompletedFragmentData?.setHeadline(currentModule?.moduleName!!)
            moduleCompletedFragmentData?.setNextModuleName(currentModule?.moduleNum!!)
            moduleCompletedFragmentData?.setCorrectCount(correct)
            moduleCompletedFragmentData?.setTotalCount(total)
            moduleCompletedFragmentData?.setPoints(points)
            moduleCompletedFragmentData?.setBonusPoints(bonusPoints)
            moduleCompletedFragmentData?.setTimeText(time)
            moduleCompletedFragmentData?.setAttemptCount(attempt)
            moduleCompletedFragmentData?.setShowRevise(showRevise)
        }

        navigator?.showScreen(
            FragmentRequest(
                moduleCompletedFragmentData!!,
                "module_completed_fragment",
                "MODULE_COMPLETED",
                false
            )
        )

        // "next_module" reloads the module list, and showCourses then opens selection at the
        // module after currentModuleIndex; any other value only shows the loader.
        moduleCompletedFragmentData?.setNextListener(object : ValueCallback<String> {
            override fun accept(t: String) {
                showProgress(true)
                if (t == "next_module") {
                    requestModuleList()
                }
            }
        })
    }

    /**
     * Posts a ControlsVisibilityTask 2100 ms later on the main handler and keeps a reference in
     * hideToolbarRunnable so that onPause can cancel it.
     */
    fun scheduleToolbarHide(shouldShow: Boolean = false) {
        hideToolbarRunnable = ControlsVisibilityTask(shouldShow, this)
        runOnUiThread {
            handler.postDelayed(hideToolbarRunnable!!, 2100)
        }
    }

    /**
     * In fullscreen with the toolbar hidden, back shows the toolbar again instead of leaving,
     * except on the screen tagged leaderboard_fragment.
     */
    override fun onBackPressed() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null && toolbar.visibility == View.GONE) {
            if (navigator?.currentTag != "leaderboard_fragment") {
                setToolbarVisible(true)
                return
            }
        }

        if (canExitDirectly) {
            super.onBackPressed()
        } else {
            showExitDialog()
        }
    }

    /**
     * Builds the navigator, the API client and the presenter before the first request, because
     * requestModuleList does nothing while presenter is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_completed_journey)
        Log.e("check_screen_name", "CompletedJourneyActivity")
        // The loader covers the screen until the module list arrives and a fragment is shown.
        showProgress(true)
        canExitDirectly = false

        findViewById<RelativeLayout>(R.id.course_bottom_sheet)?.visibility = View.GONE

        handler = Handler(Looper.getMainLooper())

        findViewById<ImageView>(R.id.back)?.setOnClickListener { finish() }

        val manager = supportFragmentManager
        navigator = FragmentNavigator(manager)

        // The client is built from the stored token and user id read at creation, so a change to
        // them takes effect only in a new instance.
        val api = RestApi.create(PrefsHelper.getInstance().getString(this, "api_tokenn"), PrefsHelper.getInstance().getString(this, "id"))
        presenter = JourneyPresenter(api, this)

        val modules = ArrayList<Module>()
        moduleAdapter = ModuleAdapter(modules)

        findViewById<TextView>(R.id.title)?.text = PrefsHelper.getInstance().getString(this, "topicname")

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<RelativeLayout>(R.id.course_bottom_sheet))
        val callback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }
        bottomSheetBehavior?.addBottomSheetCallback(callback)

        // Starts the highlighted module from the concept step; currentModule must be set, or
        // navigateToSelection throws on selectedModule.
        findViewById<Button>(R.id.update_profile)?.setOnClickListener {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            moduleStarted = true
            selectedModule = currentModule
            showProgress(true)
            navigateToSelection("understand")
        }

        // Tapping a list row only records which module is highlighted; the update_profile button
        // is what starts it.
        moduleAdapter?.selectionListener = object : ValueCallback<Module> {
            override fun accept(t: Module) {
                currentModuleIndex = moduleAdapter?.selectedPosition!!
                currentModule = t
            }
        }

        // The whole flow starts here, and showCourses carries it on.
        requestModuleList()
    }

    /**
     * Cancels a pending scheduleToolbarHide task so it does not run while the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        if (hideToolbarRunnable != null) {
            handler.removeCallbacks(hideToolbarRunnable!!)
        }
    }

    /**
     * Attaches the list to the recycler, restores the highlight to currentModuleIndex and opens
     * module selection, or finishes when there is no module after the current one.
     */
    override fun showCourses(indexModuleList: List<Module>) {
        moduleAdapter?.moduleList = indexModuleList
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = moduleAdapter
        moduleList = indexModuleList

        moduleAdapter?.selectedPosition = currentModuleIndex
        Log.e("moduleList", "indexModuleList: " + indexModuleList)

        // At first load the index is -1, so module 0 is current. After module 1 of 3, module 2 is
        // current. After module 2 of 3, 3 is not < 3, so the activity finishes.
        if (moduleAdapter!!.selectedPosition < 0) {
            showModuleSelection(indexModuleList, false, indexModuleList.get(0))
        } else {
            if (((moduleAdapter!!.selectedPosition + 1) < moduleList!!.size)) {
                showModuleSelection(indexModuleList, false, indexModuleList.get(moduleAdapter!!.selectedPosition + 1))
            } else {
                finish()
            }
        }
    }

    /**
     * A reply without an "error" key is parsed as the concept video and shown. Otherwise the
     * concept step is marked COMPLETED and the flow falls through to the solved examples.
     */
    override fun showResult(response: JSONObject) {
        Log.e("journey", "concept video res: " + response)
        if (!response.has("error")) {
            val understand = gson.fromJson(response.toString(), VideoDetails::class.java)
            Log.e("journey", "video title: " + understand.videoTitle)
            showUnderstandFragment(false, understand, null, false)
        } else {
            selectedModule?.conceptStatus = "COMPLETED"
            navigateToSelection("solved_example")
        }
    }


    /**
     * Builds a search request from the question's OCR text, with its line breaks turned into
     * spaces, and hands it to solutionFlow1 on an IO coroutine together with a mutable holder,
     * this activity and the image URL.
     */
    fun searchQuestionImage(imageUrl: String, ocrText: String) {
        val searchUrl = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&" +
                "q=$ocrText".replace("\n", " ")
        val searchResult = ""
        Log.e("journey", "question_image: " + imageUrl)
        GlobalScope.launch(Dispatchers.IO) {
            solutionFlow1(Ref.ObjectRef<String?>().apply { element = searchResult }, this@CompletedJourneyActivity, ocrText, searchUrl, imageUrl)
        }
    }

    /**
     * Only logs the reply to the event-count request.
     */
    override fun showData(response: JSONObject) {
        Log.e("check_event_count", response.toString())
    }

    /**
     * Handles two messages: the connection message opens a retry dialog, and "session_error" opens
     * the session dialog. Other messages are ignored.
     */
    fun showErrorDialog(message: String) {
        // Once a network dialog has been created it stays in the field, so every later call
        // returns here, including calls for "session_error".
        if (networkIssueDialog != null) return
        try {
            if ((message == "Please check your internet connection.")) {
                networkIssueDialog = Dialog(this)
                networkIssueDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                networkIssueDialog?.setCancelable(true)
                networkIssueDialog?.setCanceledOnTouchOutside(true)
                networkIssueDialog?.setContentView(R.layout.dialog_network_issue)
                networkIssueDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val retryButton = networkIssueDialog?.findViewById<Button>(R.id.btnRetry)
                retryButton?.setOnClickListener {
                    networkIssueDialog?.dismiss()

                    // Restart this screen
                    finish()
                    // The new instance reloads the module list from onCreate and starts with empty
                    // in-memory state.
                    startActivity(Intent(this, CompletedJourneyActivity::class.java))

                }
                networkIssueDialog?.show()
            }
            // Session expiry leads to re-login through showSessionExpiredDialog.
            if (message == "session_error") {
                showSessionExpiredDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every failure is shown as a connection problem, whatever errorMessage says.
     */
    override fun showFailure(errorMessage: String) {
        val msg = "Please check your internet connection."
        showErrorDialog(msg)
    }

    /**
     * Closes the report sheet when the presenter reports an error.
     */
    override fun showError(message: String) {
        Log.e("report", "message: " + message)
        reportDialog?.dismiss()
    }

    override fun showWarning(message: String) {
    }

    override fun showMessage(message: String) {
    }

    /**
     * Fills the short-notes sheet opened by showShortNotes; the title and progress bar are null if
     * that sheet was never built, and the safe calls then skip them.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun showList(shortNoteList: List<JSONObject>) {
        Log.e("journey", "shortNoteList: " + shortNoteList)
        conceptTitleView?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        this.shortNoteList = shortNoteList
        shortNotesAdapter?.concepts = shortNoteList
        shortNotesAdapter?.notifyDataSetChanged()
    }

    /**
     * Scores the loaded practice questions: 4 points per CORRECT, minus 1 per WRONG and nothing
     * for any other response, with answers matched in any case. The maximum is 4 times the
     * question count.
     */
    fun calculatePracticeResult() {
        attemptedCount = 0
        correctCount = 0
        score = 0
        maxScore = 0
        // Example: 5 questions with 3 CORRECT, 1 WRONG and 1 unanswered give maxScore 20, score
        // 11, correctCount 3 and attemptedCount 4.
        maxScore = 4 * practiceQuestions!!.size

        for (i in 0 until practiceQuestions!!.size) {
            val item = practiceQuestions!![i]
            Log.e("completed_journey", "practice response: " + item.userResponse)

            if ("CORRECT".equals(item.userResponse, ignoreCase = true)) {
                score += 4
                correctCount += 1
                attemptedCount += 1
            } else if ("WRONG".equals(item.userResponse, ignoreCase = true)) {
                score -= 1
                attemptedCount += 1
            }
        }

        // Arguments go by position into correct, total, points, bonusPoints, attempt, time and
        // showRevise, in the order score, maxScore, attemptedCount, correctCount, question count,
        // the fixed text "--:--:--" and false.
        showModuleCompleted(score, maxScore, attemptedCount, correctCount, practiceQuestions!!.size, "--:--:--", false)
    }

}

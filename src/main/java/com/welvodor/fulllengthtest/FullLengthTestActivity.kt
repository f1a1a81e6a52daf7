package com.welvodor.fulllengthtest

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api2.RestApi
import app.ids.ViewIds
import app.model.QuestionDetail
import app.model.TestQuestion
import app.question.PaletteAdapter
import app.question.QuestionNavAdapter
import app.tests.ActivityCallback
import app.tests.TestPresenter
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.fulllengthtestperformance.FullLengthTestCompletionActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PermissionHelper
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.SectionAdapter
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.WrapContentViewPager
import com.welvodor.utils.ZoomPageTransformer
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject
import soup.neumorphism.NeumorphButton
import testpager.TestPagerAdapter

/**
 * Runs a sectioned test. Each subject keeps its own question list and attempt array, and one pair
 * at a time is made active for timing, the palette and submission.
 *
 * Holds the state of one full-length test attempt. scoreAttempts rebuilds every counter below from
 * questions and writes a result into attemptArray for each question.
 */
class FullLengthTestActivity : AppCompatActivity(), ActivityCallback,
    PaletteAdapter.PaletteClickListener {

    lateinit var loadingDialog: Dialog
    /**
     * Custom dialog built by showProgressDialog(title). Each call replaces the reference. Section
     * switches, the final reply, the submit failure path and onDestroy dismiss whatever it holds
     * at that moment.
     */
    private var progressDialog: Dialog? = null
    /**
     * Assigned by showSubmitDialog inside its apply block, so the cancel handlers and
     * onResultReceived can reach and dismiss the confirmation after it is shown.
     */
    private var confirmDialog: Dialog? = null
    /**
     * Chip labels for the subject list, filled by setupTest in exam order. selectSubject relies on
     * that order: NEET puts Botany at 0, Zoology at 1, Chemistry at 2 and Physics at 3, while the
     * other exams put Maths at 0, Chemistry at 1 and Physics at 2.
     */
    private val sectionNames = ArrayList<String>()
    /**
     * Title-case subject such as Maths or Botany. It is sent as the subject field of both submit
     * requests, advanced by onReportLoaded and passed to selectSection, and onSubmitFinalTest maps
     * it back to a section key.
     */
    private var currentSubject = ""
    /**
     * Upper-case key of the open section: MATHS, CHEMISTRY, PHYSICS, BOTANY, ZOOLOGY or BIOLOGY.
     * Every switch compares against it to decide which per-subject fields receive the live
     * questions, count and attempt array.
     */
    private var currentSection: String = ""
    /**
     * Used by scoreAttempts as the marks bucket for the Math subject and logged as mathsScore.
     * Correct answers are added when subjectName equals Math ignoring case, and wrong ones are
     * taken off when it equals MATHS ignoring case.
     */
    private var currentQuestion: Int = 0
    /**
     * Parsed from numerical_max_question in grade_settings and handed to
     * testPagerAdapter.numericalCount on every section load. setupTest sets it to 0, and it stays
     * 0 when the start reply has no grade_settings.
     */
    private var correctCount = 0
    /**
     * Parsed from multiple_max_question and handed to testPagerAdapter.multipleCount on every
     * section load.
     */
    private var correctMarks: Int = 0
    /**
     * Parsed from single_max_question and handed to testPagerAdapter.singleCount on every section
     * load.
     */
    private var sectionQuestionLimit = 0
    private var testQuestions = ArrayList<TestQuestion>()
    /**
     * Status codes rebuilt by showQuestionPalette, one per question of the open section, and
     * handed to presenter2 before the palette dialog opens.
     */
    private var paletteStatuses = ArrayList<Int>()
    /**
     * The test_id intent extra, sent with the start and question-load requests. Both submit
     * requests take the id from the first question object instead.
     */
    private var testId = ""
    // DATA
    private var examName: String = ""
    private var testName = ""
    /**
     * The optional status extra. onAttemptSubmitted labels the start button Retake for COMPLETED,
     * Resume for STARTED and Start for anything else, including an empty value.
     */
    private var sessionId = ""
    /**
     * Delegates to currentSection through a property reference, so a read or write through either
     * name touches the same field.
     */
    private var currentSection2: String by this::currentSection
    /**
     * The test_name_new extra, forwarded unchanged to the completion screen as test_name_new.
     */
    private var courseId = ""
    /**
     * True unless the intent carries an is_full_length extra. It selects the live or the
     * full-length endpoint for the start, question-load, section and final requests.
     */
    private var isLiveTest = true
    /**
     * Raised by a subject chip tap. onReportLoaded then opens sectionName instead of the next
     * subject in order, and clears the flag when it does.
     */
    private var isSectionChanged = false
    /**
     * startTime and currentTime both use dateFormatter's pattern. startCountdown parses them to
     * size the countdown, and a string in any other form makes the parse throw.
     */
    private var startTime = ""
    private var currentTime = ""
    /**
     * Its time zone is set inside startCountdown just before the two parses. The pattern expects
     * year-month-day and a 24-hour hour:minute:second.
     */
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Marks and limits from the start reply. The defaults written after ?: in scoreAttempts apply
     * only when this object is null. An object that lacks a key makes getInt throw JSONException,
     * and scoreAttempts does not catch that exception.
     */
    private var gradeSettings: JSONObject? = null
    private val gson = Gson()
    /**
     * Main-looper handler for the per-question tick. startTimer creates it once and reuses it for
     * every later section and page.
     */
    var timerHandler: Handler? = null
    /**
     * The tick currently scheduled. onSubmitFinalTest and onSubmitDialogDismissed remove it
     * through !!, so startTimer must have run at least once before either of them.
     */
    var timerRunnable2: Runnable? = null
    /**
     * Created once by startCountdown, and a non-null value makes later calls return at once.
     * Cancelling it does not clear the field, so startCountdown will not start a new countdown
     * after a cancel.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Written by formatElapsedTime as endTime minus pausedTime, and sent as remain_milisecs in
     * both submit maps.
     */
    private var remainingMillis: Long = 0
    /**
     * Subtracted from the window length when startCountdown computes endTime.
     */
    private var remainingMillis2: Long = 0
    /**
     * formatElapsedTime subtracts it from endTime to get the remaining milliseconds that are sent
     * with a submission.
     */
    var pausedTime: Long = 0
    /**
     * A length in milliseconds, not a clock time. startCountdown stores the time left before the
     * window closes here and passes it to ExamCountDownTimer.
     */
    private var endTime: Long = 0
    /**
     * Palette grid adapter of the open section. A new one is built on every load or switch, and
     * onPageSelected moves its highlight to the page on screen.
     */
    private var questionAdapter: QuestionNavAdapter? = null
    /**
     * When run, hides the support action bar and sets a Toolbar looked up by id to GONE.
     */
    private val timerRunnable = object : Runnable {
        override fun run() {
            supportActionBar?.hide()
            findViewById<Toolbar>(ViewIds.md)?.setVisibility(View.GONE)
        }
    }
    /**
     * When true, the pager's finish callback clicks btnNext, which opens the submit dialog with
     * callSubmitButton set, instead of posting the section and moving on. selectSection sets it
     * when entering Physics or Botany, and onNextSectionClicked sets it when Physics follows
     * Chemistry.
     */
    private var isMathsSection = false
    private var isNeetTest = false
    /**
     * Saved values of testPagerAdapter.attemptedNumerical, stored on leaving a section and
     * restored on return. chemistrySavedIndex holds the Physics value and biologySavedIndex the
     * Botany or Biology one. chemistryAttemptCount, mathsAttemptCount and zoologyAttemptCount
     * belong to the sections their names give.
     */
    private var mathsAttemptCount = 0
    private var botanyAttemptCount = 0
    private var chemistryAttemptCount = 0
    private var chemistrySavedIndex: Int = 0
    private var biologySavedIndex: Int = 0
    private var zoologyAttemptCount = 0
    /**
     * Furthest pager position seen when the palette was opened. showQuestionPalette shows
     * positions below it as visited.
     */
    private var maxReachedIndex = 0
    /**
     * When true, the submit dialog shows the Times Up title and relabels btnSubmit, and every
     * dismissal of that dialog submits the Botany (NEET) or Maths section.
     */
    var isSecondSubject: Boolean = false
    /**
     * Each scoreAttempts call rebuilds these from zero. answeredCount is the total marks, sent as
     * marks_gained. answeredCount2 is the bucket for subjects that match no other branch, logged
     * as chemistryScore. answeredCount3 is the number of skipped questions.
     */
    private var answeredCount: Int = 0
    private var answeredCount2: Int = 0
    private var answeredCount3: Int = 0
    /**
     * Index of the question whose time is being counted. onPageSelected adds elapsedMillis to this
     * entry before it moves on, and startTimer sets it to the pager's current page.
     */
    private var correctCount2 = 0
    /**
     * Number of correct answers found by scoreAttempts.
     */
    private var correctCount3: Int = 0
    /**
     * Marks of questions whose subjectName is PHYSICS, from scoreAttempts.
     */
    private var physicsScore = 0
    /**
     * Marks of questions whose subjectName is BIOLOGY, and BOTANY in the branches that test for
     * it. It is logged as botonyScore.
     */
    private var botanyScore: Int = 0
    /**
     * Marks of questions whose subjectName is ZOOLOGY, logged as zoologyScore.
     */
    private var chemistryPosition: Int = 0
    /**
     * Number of wrong answers counted by scoreAttempts, logged as wrong. Only keys that are a
     * digit or lowercase letters reach the counting branches.
     */
    private var chemistryAnswered: Int = 0
    /**
     * Per-question records of the open section, where index i matches questions[i]: seconds,
     * correct, user_answer, time, post_id and concept. The array is sent as the attempt field, and
     * scoreAttempts rewrites correct and user_answer in place.
     */
    var attemptArray: JSONArray? = null
    /**
     * Per-section stashes of attemptArray. Assignment copies the reference, so a stash and
     * attemptArray are one object until attemptArray is pointed elsewhere. Botany and Biology
     * share botanyAttemptArray.
     */
    private var mathsAttemptArray: JSONArray? = null
    var physicsAttemptArray: JSONArray? = null
    private var chemistryAttemptArray: JSONArray? = null
    private var botanyAttemptArray: JSONArray? = null
    private var zoologyAttemptArray: JSONArray? = null
    /**
     * When set, onReportLoaded follows the section post with the final submitTest instead of
     * opening another subject. The finish buttons set it. Every dismissal of the submit dialog and
     * every chip tap clear it.
     */
    private var callSubmitButton: Boolean = false
    /**
     * Raised by onBackPressed, after which the next section reply finishes the screen. A chip tap
     * lowers it again.
     */
    private var exitRequested = false
    private var sectionIndex = 0
    /**
     * Question list of the open section, the same list given to testPagerAdapter.questions. Most
     * methods dereference it with !!, so it must be set before the scoring, submitting or
     * switching steps run.
     */
    private var questions: List<QuestionDetail>? = null
    /**
     * progressBar and percentText come from the dialog_setting_test layout. They exist only after
     * showProgressDialog was called with a title that does not contain submit.
     */
    private var progressBar: ProgressBar? = null
    /**
     * Milliseconds spent on the current question. startTimer resets it, each tick adds 1000, and
     * the total is added to the seconds field of attemptArray at index correctCount2.
     */
    private var elapsedMillis = 0
    var timerView: TextView? = null
    private var percentText: TextView? = null
    private var subjectAdapter: SectionAdapter? = null
    private var finished = false
    /**
     * Number of attemptArray entries whose user_answer is not skip. It is filled by
     * countAnsweredQuestions and sent as submit_ques.
     */
    private var submittedCount = 0
    /**
     * Question lists kept per section across switches. onDataLoaded replaces each with the fresh
     * list when that section loads, and Botany uses biologyQuestions.
     */
    private var physicsQuestions: List<QuestionDetail>? = null
    private var chemistryQuestions: List<QuestionDetail>? = null
    private var mathsQuestions: List<QuestionDetail>? = null
    private var zoologyQuestions: List<QuestionDetail>? = null
    private var botanyQuestions: List<QuestionDetail>? = null
    /**
     * hasGradeSettings picks between configured and fixed marks in scoreAttempts. isAdvancedMode
     * is true when partially_correct equals 1, and it enables partial credit for JEE_ADVANCE.
     */
    private var hasGradeSettings: Boolean = false
    private var isAdvancedMode: Boolean = false
    /**
     * Only decides whether setupTest shows the AppUtils progress dialog before the start request.
     */
    private var isFirstSection: Boolean = true
    private var subjectKey: String = ""
    /**
     * Palette adapter built on first access by ResultFactory. onCreate's setClickHandler call is
     * that first access and registers this activity as its click handler.
     */
    private val presenter2 by lazy(ResultFactory)
    /**
     * Network front end. It is built in onCreate and built again in setupTest from the stored
     * token and user id, with this activity passed in.
     */
    private var presenter: TestPresenter? = null
    private var currentSection3: String = ""
    private var biologyQuestions: List<QuestionDetail>? = null
    /**
     * Pager position last reported by onPageSelected. showQuestionPalette marks it as current.
     */
    private var savedIndex = 0
    private var questionList: ArrayList<TestQuestion> = ArrayList()
    private var totalDuration = 0
    private var actualCount = 0
    private var chemistryCorrect = 0
    private var remainingSecs: Long = 0
    var totalLength: Int = 0
    var currentTabPosition = 0
    var questionNavAdapter: QuestionNavAdapter? = null
    var answerSelectedArray: JSONArray? = null
    var isSubmitted = false
    var isFinished = false
    /**
     * One adapter serves every section. Each switch reassigns its questions and limits and
     * attaches it to the pager again, and attemptedNumerical is saved and restored per section.
     */
    lateinit var testPagerAdapter: TestPagerAdapter
    private var multiAttemptArray: JSONArray? = null
    var instructionShown: Boolean = false
    private lateinit var tvSubjectChip: TextView
    private var fullLengthTab = 0
    private var scrollQuestionId = ""
    /**
     * Chip label chosen last. onReportLoaded makes it the current subject after a chip-driven
     * post, and onResultReceived sends it as test_type.
     */
    private var sectionName = ""
    /**
     * Created by showQuestionPalette. onQuestionClick and onPaletteCancelClick dismiss it, so they
     * must not run before the palette has opened once, or the lateinit access throws.
     */
    lateinit var questionDialog: Dialog
    var currentQuestionIndex = 0
    private var isPhysicsLoaded = false
    private var submitCount = 0
    private var isTestLoaded = false



    /**
     * Also stores endTime minus pausedTime in remainingMillis as a side effect, which the submit
     * maps read right after. Parts are zero-padded to two digits and hours wrap at 24. For
     * example, 5,025,000 ms gives 5025 % 60 = 45 s, 83 % 60 = 23 min and 1 h, which prints as
     * 01:23:45.
     */
    private fun formatElapsedTime(): String {
        remainingMillis = endTime - pausedTime
        val milli = remainingMillis

        val seconds = (milli / 1000).toInt() % 60
        val minutes = (milli / 60000 % 60).toInt()
        val hours = (milli / 3600000 % 24).toInt()

        Log.e("TestActivity", "milli: $milli hours: $hours min: $minutes seconds: $seconds")

        val hours2 = "$hours"
        val minutes2 = "$minutes"
        val seconds3 = "$seconds"
        val hours3 = if (hours2.length == 1) "0$hours2" else hours2
        val minutes3 = if (minutes2.length == 1) "0$minutes2" else minutes2
        val seconds4 = if (seconds3.length == 1) "0$seconds3" else seconds3
        return "$hours3:$minutes3:$seconds4"
    }


    /**
     * Routes the back arrow to onBackPressed, so it raises the same exit confirmation as the
     * system back key.
     */
    private fun onBackClicked(activity: FullLengthTestActivity, view: View) {
        activity.onBackPressed()
    }


    /**
     * Opens or closes the question grid under the palette card. The D3 image turns to 180 degrees
     * while the grid is open and back to 0 when it closes, and w5 is shown or hidden with the
     * grid.
     */
    private fun toggleSectionList(activity: FullLengthTestActivity, view: View) {
        if (activity.findViewById<RecyclerView>(R.id.qRecyclerView)?.getVisibility() == View.VISIBLE) {
            activity.findViewById<RecyclerView>(R.id.qRecyclerView)?.setVisibility(View.GONE)
            activity.findViewById<ImageView>(ViewIds.w5)?.setVisibility(View.GONE)
            activity.findViewById<ImageView>(ViewIds.D3)?.setRotation(0f)
        } else {
            activity.findViewById<RecyclerView>(R.id.qRecyclerView)?.setVisibility(View.VISIBLE)
            activity.findViewById<ImageView>(ViewIds.w5)?.setVisibility(View.VISIBLE)
            activity.findViewById<ImageView>(ViewIds.D3)?.setRotation(180f)
        }
    }


    /**
     * Tapping the question counter opens the palette dialog for the open section.
     */
    private fun onSubmitClicked(activity: FullLengthTestActivity, view: View) {
        activity.showQuestionPalette()
    }


    private fun onFinishSectionClicked(activity: FullLengthTestActivity, view: View) {
        Log.e("check_submit_button", "111")
        // The flag, and in the Physics section the physicsAttemptArray snapshot, are set before the
        // submit dialog opens.
        activity.callSubmitButton = true
        // The assignment copies the reference, so later writes into attemptArray also appear in
        // physicsAttemptArray.
        if (activity.currentSection == "PHYSICS") activity.physicsAttemptArray = activity.attemptArray
        activity.showSubmitDialog()
    }


    /**
     * Same steps as onFinishSectionClicked, wired to the tv_finalSubmit text instead of btnNext.
     */
    private fun onFinishTestClicked(activity: FullLengthTestActivity, view: View) {
        Log.e("check_submit_button", "111")
        activity.callSubmitButton = true
        if (activity.currentSection == "PHYSICS") activity.physicsAttemptArray = activity.attemptArray
        activity.showSubmitDialog()
    }


    /**
     * Requests the open section's questions again. onDataLoaded keeps answers already given by
     * copying them into the new list and leaves attemptArray as it is.
     */
    private fun onRetryClicked(activity: FullLengthTestActivity, view: View) {
        activity.loadLiveTest()
    }


    /**
     * Handles btnSubmit. It saves the open section's attemptArray and attemptedNumerical into that
     * section's fields and moves to a fixed successor. It then restores the successor's saved
     * state, or, when the successor has no questions yet, calls loadLiveTest and stops. The order
     * is CHEMISTRY to PHYSICS, BOTANY to ZOOLOGY, and BIOLOGY, ZOOLOGY and MATHS to CHEMISTRY.
     */
    private fun onNextSectionClicked(activity: FullLengthTestActivity, view: View) {
        // A button labelled Finish ends the test instead. Chemistry's attempts are stashed and the
        // submit dialog opens, without callSubmitButton being set.
        if (activity.findViewById<Button>(R.id.btnSubmit)?.getText() == "Finish") {
            activity.chemistryAttemptArray = activity.attemptArray
            activity.showSubmitDialog()
            return
        }
        when (activity.currentSection2) {
            "CHEMISTRY" -> {
                val button = activity.findViewById<Button>(R.id.btnNext)
                button?.visibility = View.GONE
                activity.isMathsSection = true
                val button2 = activity.findViewById<Button>(R.id.btnSubmit)
                button2?.visibility = View.GONE
                // Leaving Chemistry keeps its count and array. isMathsSection is set so that
                // finishing Physics goes through btnNext and the submit dialog.
                activity.chemistryAttemptCount = activity.testPagerAdapter.attemptedNumerical
                activity.chemistryAttemptArray = activity.attemptArray /*get array of attempt*/
                // The section key must change before loadLiveTest, which sends currentSection2 as
                // the subject. onDataLoaded then stores the reply under the same key.
                activity.currentSection2 = "PHYSICS"
                activity.selectSubject("PHYSICS")
                // With no Physics questions yet, the count starts at 0 and loadLiveTest fetches
                // them. The rest of the switch happens in onDataLoaded when the questions arrive.
                if (activity.physicsQuestions == null || activity.physicsQuestions?.isEmpty() == true) {
                    val button3 = activity.findViewById<Button>(R.id.btnSubmit)
                    button3?.visibility = View.GONE
                    activity.testPagerAdapter.attemptedNumerical = 0
                    activity.loadLiveTest()
                    return
                } else {
                    // chemistrySavedIndex holds the Physics count saved the last time Physics was
                    // left.
                    activity.testPagerAdapter.attemptedNumerical = activity.chemistrySavedIndex/* get to saved count*/
                    activity.attemptArray = activity.physicsAttemptArray/*get to saved attempt array*/
                    Log.e(
                        "check_full_length_crs",
                        "22 physicsAttemptArray " + activity.attemptArray?.length()
                    )
                    activity.questions = activity.physicsQuestions
                }
            }

            "BOTANY" -> {
                val button = activity.findViewById<Button>(R.id.btnNext)
                button?.visibility = View.GONE
                activity.isMathsSection = false
                val button2 = activity.findViewById<Button>(R.id.btnSubmit)
                button2?.visibility = View.GONE
                // Leaving Botany saves into the Biology counters, the same fields selectSection
                // uses for Botany.
                activity.biologySavedIndex = activity.testPagerAdapter.attemptedNumerical
                activity.botanyAttemptArray = activity.attemptArray /*get array of attempt*/
                activity.currentSection2 = "ZOOLOGY"
                activity.selectSubject("ZOOLOGY")
                if (activity.zoologyQuestions == null || activity.zoologyQuestions?.isEmpty() == true) {
                    activity.testPagerAdapter.attemptedNumerical = 0
                    activity.loadLiveTest()
                    return
                } else {
                    activity.testPagerAdapter.attemptedNumerical = activity.zoologyAttemptCount/* get to saved count*/
                    activity.attemptArray = activity.zoologyAttemptArray/*get to saved attempt array*/
                    Log.e(
                        "check_full_length_crs",
                        "33 chemistryAttemptArray " + activity.attemptArray?.length()
                    )
                    activity.questions = activity.zoologyQuestions
                }
            }

            "BIOLOGY" -> {
                // Biology's state goes into the Botany stash and the Biology count, the fields
                // Botany also uses, and Chemistry opens next.
                val button = activity.findViewById<Button>(R.id.btnNext)
                button?.visibility = View.GONE
                activity.isMathsSection = false
                val button2 = activity.findViewById<Button>(R.id.btnSubmit)
                button2?.visibility = View.GONE
                activity.biologySavedIndex = activity.testPagerAdapter.attemptedNumerical
                activity.botanyAttemptArray = activity.attemptArray /*get array of attempt*/
                activity.currentSection2 = "CHEMISTRY"
                activity.selectSubject("CHEMISTRY")
                if (activity.chemistryQuestions == null || activity.chemistryQuestions?.isEmpty() == true) {
                    activity.testPagerAdapter.attemptedNumerical = 0
                    activity.loadLiveTest()
                    return
                } else {
                    activity.testPagerAdapter.attemptedNumerical = activity.chemistryAttemptCount/* get to saved count*/
                    activity.attemptArray = activity.chemistryAttemptArray/*get to saved attempt array*/
                    Log.e(
                        "check_full_length_crs",
                        "33 chemistryAttemptArray " + activity.attemptArray?.length()
                    )
                    activity.questions = activity.chemistryQuestions
                }
            }

            "ZOOLOGY" -> {
                val button = activity.findViewById<Button>(R.id.btnNext)
                button?.visibility = View.GONE
                activity.isMathsSection = false
                val button2 = activity.findViewById<Button>(R.id.btnSubmit)
                button2?.visibility = View.GONE
                // Leaving Zoology saves its own count and array, and Chemistry opens next.
                activity.zoologyAttemptCount = activity.testPagerAdapter.attemptedNumerical
                activity.zoologyAttemptArray = activity.attemptArray /*get array of attempt*/
                activity.currentSection2 = "CHEMISTRY"
                activity.selectSubject("CHEMISTRY")
                if (activity.chemistryQuestions == null || activity.chemistryQuestions?.isEmpty() == true) {
                    activity.testPagerAdapter.attemptedNumerical = 0
                    activity.loadLiveTest()
                    return
                } else {
                    activity.testPagerAdapter.attemptedNumerical = activity.chemistryAttemptCount/* get to saved count*/
                    activity.attemptArray = activity.chemistryAttemptArray/*get to saved attempt array*/
                    Log.e(
                        "check_full_length_crs",
                        "33 chemistryAttemptArray " + activity.attemptArray?.length()
                    )
                    activity.questions = activity.chemistryQuestions
                }
            }

            "MATHS" -> {
                val button = activity.findViewById<Button>(R.id.btnNext)
                button?.visibility = View.GONE
                activity.isMathsSection = false
                val button2 = activity.findViewById<Button>(R.id.btnSubmit)
                button2?.visibility = View.GONE
                // Leaving Maths stores its count and array, and Chemistry opens next, the same
                // order onReportLoaded uses.
                activity.mathsAttemptCount = activity.testPagerAdapter.attemptedNumerical
                activity.mathsAttemptArray = activity.attemptArray /*get array of attempt*/
                activity.currentSection2 = "CHEMISTRY"
                activity.selectSubject("CHEMISTRY")
                if (activity.chemistryQuestions == null || activity.chemistryQuestions?.isEmpty() == true) {
                    activity.testPagerAdapter.attemptedNumerical = 0
                    activity.loadLiveTest()
                    return
                } else {
                    activity.testPagerAdapter.attemptedNumerical = activity.chemistryAttemptCount/* get to saved count*/
                    activity.attemptArray = activity.chemistryAttemptArray/*get to saved attempt array*/
                    Log.e(
                        "check_full_length_crs",
                        "22 chemistryAttemptArray " + activity.attemptArray?.length()
                    )
                    activity.questions = activity.chemistryQuestions
                }
            }

            // no section follows physics: the current questions are shown again
            "PHYSICS" -> {}
        }
        // Common tail for every branch that has questions. The pager gets the target's list and
        // the limits from grade_settings. startCountdown does nothing once a countdown exists, and
        // startTimer restarts per-question timing on the pager's current page.
        activity.findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE
        if (activity.progressDialog != null && activity.progressDialog?.isShowing()!!) {
            activity.progressDialog?.dismiss()
        }
        val testPagerAdapter = activity.testPagerAdapter
        // questions must be non-null here. For PHYSICS it is still the list that was already open.
        testPagerAdapter.questions = activity.questions!!
        activity.testPagerAdapter.numericalCount = activity.correctCount
        activity.testPagerAdapter.multipleCount = activity.correctMarks
        activity.testPagerAdapter.singleCount = activity.sectionQuestionLimit
        activity.findViewById<WrapContentViewPager?>(R.id.viewPager)?.adapter = activity.testPagerAdapter
        activity.startCountdown()
        activity.startTimer()
    }


    /**
     * Asks for the questions of the section named by currentSection2. AppUtils.dismissDialog
     * closes the AppUtils progress dialog shown here, and onDataLoaded calls it first.
     */
    private fun loadLiveTest() {
        with(AppUtils) { showProgressDialog() }
        Log.e("check_full_length", "loadNewLiveTest:")
        val headers: MutableMap<String, String> = ArrayMap()
        // The subject sent is the current section (currentSection2 is the same value).
        headers["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        headers["test_id"] = testId
        headers["subject"] = currentSection2
        Log.e("check_live_test", "liveTest: $headers")
        Log.e("check_live_test", "isLiveTest: $isLiveTest")
        Log.e("check_live_test", "currentSection: $currentSection2")
        if (isLiveTest) {
            presenter?.loadTopicDetails("load_new_live_test_new_flow", headers)
        } else {
            // Full Length Test Mode
            presenter?.loadSubjects("load_full_length_test_new_flow", headers)
        }
    }


    /**
     * Bottom-anchored dialog with a title, a text, an optional close icon and one action button.
     * With isCancelable false, neither back nor outside taps close it. With true, outside taps
     * close it as well as the dialog's default back handling.
     */
    private fun showBottomAlertDialog(
        title: String,
        description: String,
        buttonText: String,
        isCancelable: Boolean,
        showCancelIcon: Boolean
    ) {
        Log.e("check_exit_test", "showAlertDialog")
        val dialog = Dialog(this, R.style.DialogStyle)
        // The platform requires window features to be requested before setContentView, which comes
        // below.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        if (!isCancelable) {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        } else {
            dialog.setCanceledOnTouchOutside(true)
        }

        dialog.setContentView(R.layout.bottom_alert_dialog)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val titleText = dialog.findViewById<TextView>(R.id.title)!!
        titleText.text = title
        val cancelImage = dialog.findViewById<ImageView>(R.id.cancel)!!
        // The close icon always gets its listener. showCancelIcon only toggles whether the icon is
        // visible.
        cancelImage.setOnClickListener(DismissDialogListener(dialog))
        if (showCancelIcon) {
            cancelImage.visibility = View.VISIBLE
        } else {
            cancelImage.visibility = View.GONE
        }
        val text = dialog.findViewById<TextView>(R.id.description)!!
        text.text = description
        val btnOk = dialog.findViewById<Button>(R.id.request_permission)!!
        btnOk.text = buttonText
        // The action button's listener receives both the dialog and this activity.
        btnOk.setOnClickListener(DialogExitListener(dialog, this))
        dialog.show()
    }


    /**
     * Posts toggleLoading to the main thread so reply handlers can call it. Hiding is delayed a
     * further second inside toggleLoading.
     */
    private fun showAlertOnUiThread(shouldShow: Boolean) {
        runOnUiThread { toggleLoading(shouldShow, this) }
    }


    // Scores the attempts of a full-length test by walking the questions and adding or taking away marks.
    private fun scoreAttempts(subjectName:String?) {

        Log.e("check_click_live", "isDynamicMarks "+ hasGradeSettings)
        // The nine counters start from zero on every call, so scoring the same section twice does
        // not double the marks. Both callers pass examName, so the test subjectName ==
        // "JEE_ADVANCE" below is the same as examName == "JEE_ADVANCE".
        correctCount3 = 0
        chemistryAnswered = 0
        answeredCount3 = 0
        answeredCount = 0
        botanyScore = 0
        chemistryPosition = 0
        currentQuestion = 0
        physicsScore = 0
        answeredCount2 = 0

        // Four regimes follow: configured marks with partial credit for JEE_ADVANCE, configured
        // marks without it for JEE_ADVANCE, configured marks for other exams, and fixed marks when
        // no grade settings came. In each, an empty userAnswer counts as skipped and, if
        // attemptArray has entries, sets user_answer to skip at the same index.
        try {
            if (hasGradeSettings) {
                if (examName == "JEE_ADVANCE") {
                    if (isAdvancedMode) {
                        // questions must be non-null. When attemptArray is non-empty it is read at
                        // index i, so it needs at least one entry per question.
                        for (i in questions!!.indices) {
                            if (questions != null && i < questions!!.size) {
                                if (questions!![i].userAnswer.isEmpty()) {
                                    answeredCount3++

                                    if (attemptArray!=null) {
                                        if (attemptArray!!.length() > 0) {
                                            attemptArray?.getJSONObject(i)?.put("user_answer", "skip")
                                        }
                                    }

                                } else {
                                    // Correctness comes from AppController.isPartialAnswerCorrect,
                                    // with isAdvancedMode passed on. A correct answer is recorded
                                    // as correct 1 with the given answer before its marks are
                                    // added.
                                    if (AppController.instance.isPartialAnswerCorrect(
                                            questions!![i].correctAnswer,
                                            questions!![i].userAnswer, isAdvancedMode
                                        )
                                    ) {

                                        if (attemptArray!=null) {
                                            if (attemptArray!!.length() > 0) {
                                                attemptArray?.getJSONObject(i)?.put("correct", "1")
                                                attemptArray?.getJSONObject(i)
                                                    ?.put("user_answer", questions!![i].userAnswer)
                                            }
                                        }

                                        correctCount3++
                                        if (subjectName == "JEE_ADVANCE") {
                                            when {
                                                // matches() needs the whole string to fit the
                                                // pattern. "[0-9]" therefore accepts only a
                                                // one-digit key such as "7", not "12", and
                                                // "[a-z](;[a-z])+" only letters joined by ";", such
                                                // as "a;c". when takes the first branch that fits. A correct answer whose key
                                                // fits none of them adds no marks but is already
                                                // counted in correctCount3.
                                                questions!![i].correctAnswer.matches("[0-9]".toRegex()) -> {
                                                    answeredCount += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    if (questions!!.get(i).subjectName
                                                            .equals("Math", true)
                                                    ) {
                                                        currentQuestion += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    } else if (questions!!.get(i).subjectName
                                                            .equals("PHYSICS", true)
                                                    ) {
                                                        physicsScore += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    } else {
                                                        answeredCount2 += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    }
                                                }

                                                // Multi-option keys add calculateLevel's 1 to 4 to
                                                // the total, not the multiple_correct value. The
                                                // Math bucket uses calculateMarks instead, which can
                                                // reach the full multiple_correct. For key a;c;d and
                                                // answer a,c, calculateLevel gives 2 (66 percent)
                                                // and calculateMarks also gives 2, one per option
                                                // picked.
                                                questions!![i].correctAnswer.matches("[a-z](;[a-z])+".toRegex()) && questions!![i].correctAnswer.length > 2 -> {
                                                    answeredCount += calculateLevel(
                                                        questions!![i].userAnswer,
                                                        questions!![i].correctAnswer,
                                                        gradeSettings?.getInt("multiple_correct") ?: 4,
                                                        2
                                                    )

                                                    if (questions!![i].subjectName.equals(
                                                            "Math",
                                                            true
                                                        )
                                                    ) {
                                                        currentQuestion += calculateMarks(
                                                            questions!![i].userAnswer,
                                                            questions!![i].correctAnswer,
                                                            gradeSettings?.getInt("multiple_correct") ?: 4,
                                                            2
                                                        )
                                                    } else if (questions!![i].subjectName.equals(
                                                            "PHYSICS",
                                                            true
                                                        )
                                                    ) {
                                                        physicsScore += calculateLevel(
                                                            questions!![i].userAnswer,
                                                            questions!![i].correctAnswer,
                                                            gradeSettings?.getInt("multiple_correct") ?: 4,
                                                            2
                                                        )
                                                    } else {
                                                        answeredCount2 += calculateLevel(
                                                            questions!![i].userAnswer,
                                                            questions!![i].correctAnswer,
                                                            gradeSettings?.getInt("multiple_correct") ?: 4,
                                                            2
                                                        )
                                                    }
                                                }

                                                // A one-letter key earns single_correct, or 3 when
                                                // gradeSettings is null.
                                                questions!![i].correctAnswer.matches("[a-z]".toRegex()) -> {
                                                    answeredCount += gradeSettings?.getInt("single_correct") ?: 3
                                                    if (questions!![i].subjectName.equals(
                                                            "Math",
                                                            true
                                                        )
                                                    ) {
                                                        currentQuestion += gradeSettings?.getInt("single_correct") ?: 3
                                                    } else if (questions!![i].subjectName.equals(
                                                            "PHYSICS",
                                                            true
                                                        )
                                                    ) {
                                                        physicsScore += gradeSettings?.getInt("single_correct") ?: 3
                                                    } else {
                                                        answeredCount2 += gradeSettings?.getInt("single_correct") ?: 3
                                                    }
                                                }
                                            }
                                        } else {
                                            answeredCount += gradeSettings?.getInt("multiple_correct") ?: 4
                                            if (questions!![i].subjectName.equals("Math", true)) {
                                                currentQuestion += calculateLevel(
                                                    questions!![i].userAnswer,
                                                    questions!![i].correctAnswer,
                                                    gradeSettings?.getInt("multiple_correct") ?: 4,
                                                    2
                                                )


                                            } else if (questions!![i].subjectName.equals("PHYSICS", true)) {
                                                physicsScore += calculateLevel(
                                                    questions!![i].userAnswer,
                                                    questions!![i].correctAnswer,
                                                    gradeSettings?.getInt("multiple_correct") ?: 4,
                                                    2
                                                )
                                            } else if (questions!![i].subjectName.equals("BIOLOGY", true)) {
                                                botanyScore += calculateLevel(
                                                    questions!![i].userAnswer,
                                                    questions!![i].correctAnswer,
                                                    gradeSettings?.getInt("multiple_correct") ?: 4,
                                                    2
                                                )
                                            } else {
                                                answeredCount2 += calculateLevel(
                                                    questions!![i].userAnswer,
                                                    questions!![i].correctAnswer,
                                                    gradeSettings?.getInt("multiple_correct") ?: 4,
                                                    2
                                                )
                                            }
                                        }
                                    } else {
                                        // A wrong answer is counted in chemistryAnswered only when
                                        // its key is a single digit, or lowercase letters joined
                                        // by ";".
                                        // Any other key is neither scored nor counted, and
                                        // attemptArray gets no entry for it.
                                        if (questions!![i].correctAnswer.matches("[0-9]".toRegex())) {
                                            chemistryAnswered++

                                            if (examName == "NEET") {
                                                // Inside this regime examName is JEE_ADVANCE, so
                                                // this NEET test fails. A wrong numerical answer
                                                // costs nothing, but it is still counted and
                                                // recorded with correct 0.
                                                answeredCount -= gradeSettings?.getInt("numerial_wrong") ?: 0

                                                if (questions!!.get(i).subjectName.equals(
                                                        "MATHS",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else if (questions!![i].subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else if (questions!![i].subjectName.equals(
                                                        "BIOLOGY",
                                                        true
                                                    )
                                                ) {
                                                    botanyScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                }
                                            }

                                            if (attemptArray!=null) {
                                                if (attemptArray!!.length() > 0) {
                                                    attemptArray?.getJSONObject(i)
                                                        ?.put("user_answer", questions!![i].userAnswer)
                                                    attemptArray?.getJSONObject(i)?.put("correct", "0")
                                                }
                                            }
                                        } else if (questions!![i].correctAnswer.matches("[a-z](;[a-z])*".toRegex())) {
                                            // A wrong key longer than two characters, such as a;c,
                                            // costs multiple_wrong (default 2), and a single
                                            // letter costs single_wrong (default 1). For example,
                                            // key a;c answered b lowers the total by 2 and raises
                                            // chemistryAnswered by 1.
                                            if (questions!![i].correctAnswer.length > 2 && subjectName == "JEE_ADVANCE"
                                            ) {
                                                answeredCount -= gradeSettings?.getInt("multiple_wrong") ?: 2
                                                if (questions!!.get(i).subjectName.equals(
                                                        "Math",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("multiple_wrong") ?: 2
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("multiple_wrong") ?: 2
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("multiple_wrong") ?: 2
                                                }
                                            } else {
                                                answeredCount -= gradeSettings?.getInt("single_wrong") ?: 1
                                                if (questions!!.get(i).subjectName.equals(
                                                        "MATHS",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("single_wrong") ?: 1
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("single_wrong") ?: 1
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "BIOLOGY",
                                                        true
                                                    )
                                                ) {
                                                    botanyScore -= gradeSettings?.getInt("single_wrong") ?: 1
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("single_wrong") ?: 1
                                                }
                                            }

                                            if (attemptArray!=null) {
                                                if (attemptArray!!.length() > 0) {
                                                    attemptArray?.getJSONObject(i)
                                                        ?.put("user_answer", questions!![i].userAnswer)
                                                    attemptArray?.getJSONObject(i)?.put("correct", "0")
                                                }
                                            }
                                            chemistryAnswered++
                                        }
                                    }

                                }
                            }
                        }
                    } else {
                        // Same walk without partial credit. AppController.isAnswerCorrect decides
                        // correctness, and only digit keys and one-letter keys earn marks here:
                        // numerial_correct (default 4) and single_correct (default 3).
                        for (i in questions!!.indices) {

                            if (questions != null && i < questions!!.size) {
                                Log.e(
                                    "check_submit_fulllength",
                                    "subject " + questions!![0].subjectName
                                )
                                Log.e(
                                    "check_full_length_crs",
                                    "i " + i + ", attemptArray  " + attemptArray?.length()
                                )

                                if (questions!![i].userAnswer.isEmpty()) {
                                    answeredCount3++

                                    if (attemptArray!=null) {
                                        if (attemptArray!!.length() > 0) {
                                            attemptArray?.getJSONObject(i)?.put("user_answer", "skip")
                                        }
                                    }
                                } else {
                                    if (AppController.instance.isAnswerCorrect(
                                            questions!![i].correctAnswer,
                                            questions!![i].userAnswer
                                        )
                                    ) {

                                        if (attemptArray!=null) {
                                            if (attemptArray!!.length() > 0) {
                                                attemptArray?.getJSONObject(i)?.put("correct", "1")
                                                attemptArray?.getJSONObject(i)
                                                    ?.put("user_answer", questions!![i].userAnswer)
                                            }
                                        }
                                        correctCount3++
                                        if (subjectName == "JEE_ADVANCE") {
                                            when {
                                                questions!![i].correctAnswer.matches("[0-9]".toRegex()) -> {
                                                    answeredCount += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    if (questions!!.get(i).subjectName
                                                            .equals("Math", true)
                                                    ) {
                                                        currentQuestion += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    } else if (questions!!.get(i).subjectName
                                                            .equals("PHYSICS", true)
                                                    ) {
                                                        physicsScore += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    } else {
                                                        answeredCount2 += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    }
                                                }

                                                questions!![i].correctAnswer.matches("[a-z]".toRegex()) && questions!![i].correctAnswer.length > 2 -> {
                                                    answeredCount += gradeSettings?.getInt("multiple_correct") ?: 4

                                                    if (questions!![i].subjectName.equals(
                                                            "Math",
                                                            true
                                                        )
                                                    ) {
                                                        currentQuestion += gradeSettings?.getInt("multiple_correct") ?: 4
                                                    } else if (questions!![i].subjectName.equals(
                                                            "PHYSICS",
                                                            true
                                                        )
                                                    ) {
                                                        physicsScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                                    } else {
                                                        answeredCount2 += gradeSettings?.getInt("multiple_correct") ?: 4
                                                    }
                                                }

                                                questions!![i].correctAnswer.matches("[a-z]".toRegex()) -> {
                                                    answeredCount += gradeSettings?.getInt("single_correct") ?: 3
                                                    if (questions!![i].subjectName.equals(
                                                            "Math",
                                                            true
                                                        )
                                                    ) {
                                                        currentQuestion += gradeSettings?.getInt("single_correct") ?: 3
                                                    } else if (questions!![i].subjectName.equals(
                                                            "PHYSICS",
                                                            true
                                                        )
                                                    ) {
                                                        physicsScore += gradeSettings?.getInt("single_correct") ?: 3
                                                    } else {
                                                        answeredCount2 += gradeSettings?.getInt("single_correct") ?: 3
                                                    }
                                                }
                                            }
                                        } else {
                                            answeredCount += gradeSettings?.getInt("multiple_correct") ?: 4
                                            if (questions!![i].subjectName.equals("Math", true)) {
                                                currentQuestion += gradeSettings?.getInt("multiple_correct") ?: 4
                                            } else if (questions!![i].subjectName.equals("PHYSICS", true)) {
                                                physicsScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                            } else if (questions!![i].subjectName.equals("BIOLOGY", true)) {
                                                botanyScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                            } else {
                                                answeredCount2 += gradeSettings?.getInt("multiple_correct") ?: 4
                                            }
                                        }
                                    } else {
                                        // Wrong digit keys are counted and recorded but lose no
                                        // marks, since examName is JEE_ADVANCE in this regime.
                                        // Wrong one-letter keys lose single_wrong (default 0). Any
                                        // other key is neither counted nor recorded.
                                        if (questions!![i].correctAnswer.matches("[0-9]".toRegex())) {
                                            chemistryAnswered++

                                            if (examName == "NEET") {
                                                answeredCount -= gradeSettings?.getInt("numerial_wrong") ?: 0

                                                if (questions!!.get(i).subjectName.equals(
                                                        "MATHS",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else if (questions!![i].subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else if (questions!![i].subjectName.equals(
                                                        "BIOLOGY",
                                                        true
                                                    )
                                                ) {
                                                    botanyScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                }
                                            }

                                            if (attemptArray!=null) {
                                                if (attemptArray!!.length() > 0) {
                                                    attemptArray?.getJSONObject(i)
                                                        ?.put("user_answer", questions!![i].userAnswer)
                                                    attemptArray?.getJSONObject(i)?.put("correct", "0")
                                                }
                                            }
                                        } else if (questions!![i].correctAnswer.matches("[a-z]".toRegex())) {
                                            if (questions!![i].correctAnswer.length > 2 && subjectName == "JEE_ADVANCE"
                                            ) {
                                                answeredCount -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                                if (questions!!.get(i).subjectName.equals(
                                                        "Math",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                                }
                                            } else {
                                                answeredCount -= gradeSettings?.getInt("single_wrong") ?: 0
                                                if (questions!!.get(i).subjectName.equals(
                                                        "MATHS",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("single_wrong") ?: 0
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("single_wrong") ?: 0
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "BIOLOGY",
                                                        true
                                                    )
                                                ) {
                                                    botanyScore -= gradeSettings?.getInt("single_wrong") ?: 0
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("single_wrong") ?: 0
                                                }
                                            }

                                            if (attemptArray!=null) {
                                                if (attemptArray!!.length() > 0) {
                                                    attemptArray?.getJSONObject(i)
                                                        ?.put("user_answer", questions!![i].userAnswer)
                                                    attemptArray?.getJSONObject(i)?.put("correct", "0")
                                                }
                                            }
                                            chemistryAnswered++
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Configured marks for exams other than JEE_ADVANCE. subjectName is then not
                    // JEE_ADVANCE, so every correct answer earns multiple_correct (default 4),
                    // whatever its key.
                    for (i in questions!!.indices) {
                        Log.e(
                            "check_submit_fulllength",
                            " subjectName--- " + Gson().toJson(questions!!.get(i).subjectName)
                        )

                        if (questions != null && i < questions!!.size) {
                            if (questions!![i].userAnswer.isEmpty()) {
                                answeredCount3++

                                if (attemptArray!=null) {
                                    if (attemptArray!!.length() > 0) {
                                        attemptArray?.getJSONObject(i)?.put("user_answer", "skip")
                                    }
                                }
                            } else {
                                if (AppController.instance.isAnswerCorrect(
                                        questions!![i].correctAnswer,
                                        questions!![i].userAnswer
                                    )
                                ) {

                                    if (attemptArray!=null) {
                                        if (attemptArray!!.length() > 0) {
                                            attemptArray?.getJSONObject(i)?.put("correct", "1")
                                            attemptArray?.getJSONObject(i)
                                                ?.put("user_answer", questions!![i].userAnswer)
                                        }
                                    }
                                    correctCount3++

                                    if (subjectName == "JEE_ADVANCE") {

                                        when {
                                            questions!![i].correctAnswer.matches("[0-9]".toRegex()) -> {
                                                answeredCount += gradeSettings?.getInt("numerial_correct") ?: 4
                                                if (questions!!.get(i).subjectName
                                                        .equals("Math", true)
                                                ) {
                                                    currentQuestion += gradeSettings?.getInt("numerial_correct") ?: 4
                                                } else if (questions!!.get(i).subjectName
                                                        .equals("PHYSICS", true)
                                                ) {
                                                    physicsScore += gradeSettings?.getInt("numerial_correct") ?: 4
                                                } else {
                                                    answeredCount2 += gradeSettings?.getInt("numerial_correct") ?: 4
                                                }
                                            }

                                            questions!![i].correctAnswer.matches("[a-z]".toRegex()) && questions!![i].correctAnswer.length > 2 -> {
                                                answeredCount += gradeSettings?.getInt("multiple_correct") ?: 4

                                                if (questions!![i].subjectName.equals(
                                                        "Math",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion += gradeSettings?.getInt("multiple_correct") ?: 4
                                                } else if (questions!![i].subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                                } else {
                                                    answeredCount2 += gradeSettings?.getInt("multiple_correct") ?: 4
                                                }
                                            }

                                            questions!![i].correctAnswer.matches("[a-z]".toRegex()) -> {
                                                answeredCount += gradeSettings?.getInt("single_correct") ?: 3
                                                if (questions!![i].subjectName.equals("Math", true)) {
                                                    currentQuestion += gradeSettings?.getInt("single_correct") ?: 3
                                                } else if (questions!![i].subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore += gradeSettings?.getInt("single_correct") ?: 3
                                                } else {
                                                    answeredCount2 += gradeSettings?.getInt("single_correct") ?: 3
                                                }
                                            }
                                        }

                                    } else {
                                        answeredCount += gradeSettings?.getInt("multiple_correct") ?: 4
                                        // Buckets: Math goes to currentQuestion, PHYSICS to
                                        // physicsScore, BIOLOGY and BOTANY to botanyScore, ZOOLOGY
                                        // to chemistryPosition, and anything else to
                                        // answeredCount2. For example, a correct ZOOLOGY answer
                                        // with multiple_correct 4 adds 4 to both answeredCount and
                                        // chemistryPosition.
                                        if (questions!!.get(i).subjectName.equals("Math", true)) {
                                            currentQuestion += gradeSettings?.getInt("multiple_correct") ?: 4


                                        } else if (questions!!.get(i).subjectName.equals("PHYSICS", true)) {
                                            physicsScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                        } else if (questions!!.get(i).subjectName.equals("BIOLOGY", true)) {
                                            botanyScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                        } else if (questions!!.get(i).subjectName.equals("BOTANY", true)) {
                                            botanyScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                        } else if (questions!!.get(i).subjectName.equals("ZOOLOGY", true)) {
                                            chemistryPosition += gradeSettings?.getInt("multiple_correct") ?: 4
                                        } else {
                                            answeredCount2 += gradeSettings?.getInt("multiple_correct") ?: 4
                                        }
                                    }

                                }
                                else {
                                    // A wrong digit key costs numerial_wrong (default 0), and only
                                    // in NEET. A wrong one-letter key costs single_wrong (default
                                    // 0). With NEET and single_wrong 1, a Botany key b answered c
                                    // lowers answeredCount and botanyScore by 1 each. Other keys
                                    // are neither counted nor recorded.
                                    if (questions!![i].correctAnswer.matches("[0-9]".toRegex())) {
                                        chemistryAnswered++
                                        if (examName == "NEET") {
                                            answeredCount -= gradeSettings?.getInt("numerial_wrong") ?: 0

                                            if (questions!!.get(i).subjectName.equals(
                                                    "MATHS",
                                                    true
                                                )
                                            ) {
                                                currentQuestion -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            } else if (questions!![i].subjectName.equals(
                                                    "PHYSICS",
                                                    true
                                                )
                                            ) {
                                                physicsScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            } else if (questions!![i].subjectName.equals(
                                                    "BIOLOGY",
                                                    true
                                                )
                                            ) {
                                                botanyScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            } else if (questions!![i].subjectName.equals(
                                                    "BOTANY",
                                                    true
                                                )
                                            ) {
                                                botanyScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            } else if (questions!![i].subjectName.equals(
                                                    "ZOOLOGY",
                                                    true
                                                )
                                            ) {
                                                chemistryPosition -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            } else {
                                                answeredCount2 -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            }
                                        }

                                        if (attemptArray!=null) {
                                            if (attemptArray!!.length() > 0) {
                                                attemptArray?.getJSONObject(i)
                                                    ?.put("user_answer", questions!![i].userAnswer)
                                                attemptArray?.getJSONObject(i)?.put("correct", "0")
                                            }
                                        }
                                    } else if (questions!![i].correctAnswer.matches("[a-z]".toRegex())) {

                                        if (questions!![i].correctAnswer.length > 2 && subjectName == "JEE_ADVANCE"
                                        ) {
                                            answeredCount -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                            if (questions!!.get(i).subjectName.equals("Math", true)) {
                                                currentQuestion -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                            } else if (questions!!.get(i).subjectName.equals(
                                                    "PHYSICS",
                                                    true
                                                )
                                            ) {
                                                physicsScore -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                            } else {
                                                answeredCount2 -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                            }
                                        } else {
                                            answeredCount -= gradeSettings?.getInt("single_wrong") ?: 0
                                            if (questions!!.get(i).subjectName.equals("MATHS", true)) {
                                                currentQuestion -= gradeSettings?.getInt("single_wrong") ?: 0
                                            } else if (questions!!.get(i).subjectName.equals(
                                                    "PHYSICS",
                                                    true
                                                )
                                            ) {
                                                physicsScore -= gradeSettings?.getInt("single_wrong") ?: 0
                                            } else if (questions!!.get(i).subjectName.equals(
                                                    "BIOLOGY",
                                                    true
                                                )
                                            ) {
                                                botanyScore -= gradeSettings?.getInt("single_wrong") ?: 0
                                            } else if (questions!!.get(i).subjectName.equals(
                                                    "BOTANY",
                                                    true
                                                )
                                            ) {
                                                botanyScore -= gradeSettings?.getInt("single_wrong") ?: 0
                                            } else if (questions!!.get(i).subjectName.equals(
                                                    "ZOOLOGY",
                                                    true
                                                )
                                            ) {
                                                chemistryPosition -= gradeSettings?.getInt("single_wrong") ?: 0
                                            } else {
                                                answeredCount2 -= gradeSettings?.getInt("single_wrong") ?: 0
                                            }
                                        }

                                        if (attemptArray!=null) {
                                            if (attemptArray!!.length() > 0) {
                                                attemptArray?.getJSONObject(i)
                                                    ?.put("user_answer", questions!![i].userAnswer)
                                                attemptArray?.getJSONObject(i)?.put("correct", "0")
                                            }
                                        }
                                        chemistryAnswered++
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Fixed marks when no grade settings arrived. A correct answer adds 4 to the
                // total, or 3 for a one-letter key in JEE_ADVANCE, and a wrong one-letter key
                // takes 1 off. For JEE_MAINS, three correct, two wrong one-letter keys and one
                // skip give answeredCount 12 - 2 = 10, correctCount3 3, chemistryAnswered 2 and
                // answeredCount3 1.
                for (i in questions!!.indices) {
                    if (questions != null && i < questions!!.size) {
                    Log.e(
                        "check_full_length_crs",
                        "i " + i + ", attemptArray  " + attemptArray?.length()
                    )

                    if (questions!![i].userAnswer.isEmpty()) {
                        answeredCount3++

                        if (attemptArray!=null) {
                            if (attemptArray!!.length() > 0) {
                                attemptArray?.getJSONObject(i)?.put("user_answer", "skip")
                            }
                        }

                    } else {
                        if (AppController.instance.isAnswerCorrect(
                                questions!![i].correctAnswer,
                                questions!![i].userAnswer
                            )
                        ) {

                            if (attemptArray!=null) {
                                if (attemptArray!!.length() > 0) {
                                    attemptArray?.getJSONObject(i)?.put("correct", "1")
                                    attemptArray?.getJSONObject(i)
                                        ?.put("user_answer", questions!![i].userAnswer)
                                }
                            }

                            correctCount3++
                            if (subjectName == "JEE_ADVANCE") {
                                when {
                                    questions!![i].correctAnswer.matches("[0-9]".toRegex()) -> {
                                        answeredCount += 4
                                        if (questions!!.get(i).subjectName
                                                .equals("Math", true)
                                        ) {
                                            currentQuestion += 4
                                        } else if (questions!!.get(i).subjectName.equals(
                                                "PHYSICS",
                                                true
                                            )
                                        ) {
                                            physicsScore += 4
                                        } else {
                                            answeredCount2 += 4
                                        }
                                    }

                                    questions!![i].correctAnswer.matches("[a-z]".toRegex()) && questions!![i].correctAnswer.length > 2 -> {
                                        answeredCount += 4

                                        if (questions!![i].subjectName.equals("Math", true)) {
                                            currentQuestion += 4
                                        } else if (questions!![i].subjectName.equals(
                                                "PHYSICS",
                                                true
                                            )
                                        ) {
                                            physicsScore += 4
                                        } else {
                                            answeredCount2 += 4
                                        }
                                    }

                                    questions!![i].correctAnswer.matches("[a-z]".toRegex()) -> {
                                        answeredCount += 3
                                        if (questions!![i].subjectName.equals("Math", true)) {
                                            currentQuestion += 3
                                        } else if (questions!![i].subjectName.equals("PHYSICS", true)) {
                                            physicsScore += 3
                                        } else {
                                            answeredCount2 += 3
                                        }
                                    }
                                }
                            } else {
                                answeredCount += 4
                                if (questions!!.get(i).subjectName.equals("Math", true)) {
                                    currentQuestion += 4
                                } else if (questions!!.get(i).subjectName.equals("PHYSICS", true)) {
                                    physicsScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                } else if (questions!!.get(i).subjectName.equals("BIOLOGY", true)) {
                                    botanyScore += 4
                                } else if (questions!!.get(i).subjectName.equals("BOTANY", true)) {
                                    botanyScore += 4
                                } else if (questions!!.get(i).subjectName.equals("ZOOLOGY", true)) {
                                    chemistryPosition += 4
                                } else {
                                    answeredCount2 += 4
                                }
                            }

                        } else {
                            if (questions!![i].correctAnswer.matches("[0-9]".toRegex())) {
                                chemistryAnswered++

                                if (examName == "NEET") {
                                    answeredCount -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                    if (questions!!.get(i).subjectName.equals(
                                            "MATHS",
                                            true
                                        )
                                    ) {
                                        currentQuestion -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                    } else if (questions!![i].subjectName.equals(
                                            "PHYSICS",
                                            true
                                        )
                                    ) {
                                        physicsScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                    } else if (questions!![i].subjectName.equals(
                                            "BIOLOGY",
                                            true
                                        )
                                    ) {
                                        botanyScore -= 1
                                    } else if (questions!![i].subjectName.equals(
                                            "BOTANY",
                                            true
                                        )
                                    ) {
                                        botanyScore -= 1
                                    } else if (questions!![i].subjectName.equals(
                                            "ZOOLOGY",
                                            true
                                        )
                                    ) {
                                        chemistryPosition -= 1
                                    } else {
                                        answeredCount2 -= 1
                                    }
                                }

                                if (attemptArray!=null) {
                                    if (attemptArray!!.length() > 0) {
                                        attemptArray?.getJSONObject(i)
                                            ?.put("user_answer", questions!![i].userAnswer)
                                        attemptArray?.getJSONObject(i)?.put("correct", "0")
                                    }
                                }
                            } else if (questions!![i].correctAnswer.matches("[a-z]".toRegex())) {

                                if (questions!![i].correctAnswer.length > 2 && subjectName == "JEE_ADVANCE"
                                ) {
                                    answeredCount -= 2
                                    if (questions!!.get(i).subjectName.equals("Math", true)) {
                                        currentQuestion -= 2
                                    } else if (questions!!.get(i).subjectName.equals("PHYSICS", true)) {
                                        physicsScore -= 2
                                    } else {
                                        answeredCount2 -= 2
                                    }
                                } else {
                                    answeredCount -= 1
                                    if (questions!!.get(i).subjectName.equals("MATHS", true)) {
                                        currentQuestion -= 1
                                    } else if (questions!!.get(i).subjectName.equals("PHYSICS", true)) {
                                        physicsScore -= 1
                                    } else if (questions!!.get(i).subjectName.equals("BIOLOGY", true)) {
                                        botanyScore -= 1
                                    } else if (questions!!.get(i).subjectName.equals("BOTANY", true)) {
                                        botanyScore -= 1
                                    } else if (questions!!.get(i).subjectName.equals("ZOOLOGY", true)) {
                                        chemistryPosition -= 1
                                    } else {
                                        answeredCount2 -= 1
                                    }
                                }


                                if (attemptArray!=null) {
                                    if (attemptArray!!.length() > 0) {
                                        attemptArray?.getJSONObject(i)
                                            ?.put("user_answer", questions!![i].userAnswer)
                                        attemptArray?.getJSONObject(i)?.put("correct", "0")
                                    }
                                }

                                chemistryAnswered++
                            }
                        }

                    }

                }
                }
            }

        } catch (e :IndexOutOfBoundsException) {
            // Only IndexOutOfBoundsException is caught here. The walk stops at that question, the
            // counters keep what was added so far, and the logs below still run. A JSONException
            // from getInt on a missing grade key, or a NullPointerException when questions is
            // null, reaches the caller's catch.
            Log.e("check_submit_fulllength", "exception "+e.message)

            e.printStackTrace()
        }

        Log.e("check_submit_fulllength", "correct " + correctCount3)
        Log.e("check_submit_fulllength", "wrong " + chemistryAnswered)
        Log.e("check_submit_fulllength", "skipped " + answeredCount3)
        Log.e("check_submit_fulllength", "score " + answeredCount)
        Log.e("check_submit_fulllength", "botonyScore " + botanyScore)
        Log.e("check_submit_fulllength", "zoologyScore " + chemistryPosition)
        Log.e("check_submit_fulllength", "mathsScore " + currentQuestion)
        Log.e("check_submit_fulllength", "physicsScore " + physicsScore)
        Log.e("check_submit_fulllength", "chemistryScore " + answeredCount2)
        Log.e("check_submit_fulllength", "---------------------------------------------------------------")
    }


    /**
     * show: Glide plays the raw animation into loading_animation and both loading images become
     * visible. The destroyed check comes before Glide because Glide rejects loads for a destroyed
     * activity. hide: the images go after 1000 ms, so a show made within that second is undone
     * when the delayed hide runs.
     */
    private fun toggleLoading(show: Boolean, activity: FullLengthTestActivity) {
        if (show) {
            val gifImageView = activity.findViewById<ImageView>(R.id.loading_animation)
            if (activity.isDestroyed) return
            Glide.with(activity).load(R.raw.trans_croppd).into(gifImageView)
            activity.findViewById<ImageView>(ViewIds.loadingBackground)?.visibility = View.VISIBLE
            activity.findViewById<ImageView>(ViewIds.loadingForeground)?.visibility = View.VISIBLE
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                hideLoadingImages(activity)
            }, 1000)
        }
    }


    /**
     * Hides the test, start and section-start layouts and the test header. showLayout calls it
     * before showing one of them.
     */
    private fun hideTestLayouts() {
        findViewById<RelativeLayout>(ViewIds.testLayout)?.visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.startTestLayout)?.visibility = View.GONE
        findViewById<ConstraintLayout>(ViewIds.startSectionLayout)?.visibility = View.GONE
        findViewById<TextView>(ViewIds.testHeaderText)?.visibility = View.GONE
    }


    private fun hideLoadingImages(activity: FullLengthTestActivity) {
        activity.findViewById<ImageView>(ViewIds.loadingBackground)?.visibility = View.GONE
        activity.findViewById<ImageView>(ViewIds.loadingForeground)?.visibility = View.GONE
    }


    // Fills the attempt array with one unanswered entry per question
    private fun createAttemptArray(){
        // Replaces attemptArray with a new array. The section stash is filled only when the
        // section is left. seconds starts as the string 0 and later holds a number, which
        // getString still reads back as text.
        attemptArray = JSONArray()
        for (i in questions!!.indices) {
            val jsonObject = JSONObject()
            jsonObject.put("seconds", "0")
            jsonObject.put("correct", "0")
            jsonObject.put("user_answer", "skip")
            jsonObject.put("time", "0")
            jsonObject.put("post_id", questions!![i].postId)
            jsonObject.put("concept", questions!![i].conceptInvolved)
            attemptArray!!.put(jsonObject)
        }
    }

    /**
     * Shows exactly one of the three layouts, chosen by key. Any other key leaves all of them
     * hidden. The two start buttons get fresh listeners on every call, which replace the earlier
     * ones.
     */
    private fun showLayout( layout : String){
        hideTestLayouts()
 findViewById<NeumorphButton>(ViewIds.btnStartTest)?.setOnClickListener { onStartTestClick(this, it) }
        findViewById<Button>(ViewIds.btnNextSection)?.setOnClickListener { onCloseClick(this, it) }

        when (layout ){
            "start_section_layout" -> {

                findViewById<ConstraintLayout>(ViewIds.startSectionLayout)?.visibility = View.VISIBLE

            }
            "test_layout" -> {

                findViewById<RelativeLayout>(ViewIds.testLayout)?.visibility = View.VISIBLE
              findViewById<TextView>(ViewIds.testHeaderText)?.visibility = View.VISIBLE


            }
            "start_test_layout" -> {
                findViewById<RelativeLayout>(ViewIds.startTestLayout)?.visibility = View.VISIBLE
            }
        }
    }

/**
 * Start button: shows the test layout and loads questions for the section onAttemptSubmitted
 * chose, which is MATHS, or BOTANY for NEET.
 */
private fun onStartTestClick(activity: FullLengthTestActivity, view: View) {
        activity.hideTestLayouts()
    activity.showLayout("test_layout")
    activity.loadLiveTest()
}

    /**
     * Confirm button of the submit dialog. It points questions and attemptArray at the section
     * named by currentSubject, books the time spent on the current question, stops both timers and
     * posts the section with submitTestSection. callSubmitButton, set by the finish buttons, then
     * makes onReportLoaded follow with the final submission.
     */
    private  fun onSubmitFinalTest(activity: FullLengthTestActivity, view: View) {
        Log.e("submit_final_test", "1")

        when (examName) {
            "NEET" -> {

                // In NEET, Maths and Botany both select BOTANY with biologyQuestions. Biology is
                // not listed, and an unlisted subject keeps the open section and its list.
                when (currentSubject) {
                    "Chemistry" -> {
                        currentSection = "CHEMISTRY"
                        questions = chemistryQuestions
                        // A null stash, as for a section that has not been left yet, keeps
                        // attemptArray as it is.
                        this.chemistryAttemptArray?.let {
                            attemptArray = it
                        }
                    }
                    "Maths" -> {
                        currentSection = "BOTANY"
                        questions = biologyQuestions
                        this.botanyAttemptArray?.let {
                            attemptArray = it
                        }
                    }
                    "Physics" -> {
                        currentSection = "PHYSICS"
                        questions = physicsQuestions
                        this.physicsAttemptArray?.let {
                            attemptArray = it
                        }
                    }
                    "Zoology" -> {
                        currentSection = "ZOOLOGY"
                        questions = zoologyQuestions
                        this.zoologyAttemptArray?.let {
                            attemptArray = it
                        }
                    }
                    "Botany" -> {
                        currentSection = "BOTANY"
                        questions = biologyQuestions
                        this.botanyAttemptArray?.let {
                            attemptArray = it
                        }
                    }
                }
                Log.e(
                    "check_full_length_crs",
                    "22 biologyAttemptArray " + this.attemptArray?.length()
                )
            }
            else -> {

                // For other exams, Biology and Botany fall back to the Maths section and its
                // stash, and Zoology keeps the open section.
                when (currentSubject) {
                    "Chemistry" -> {
                        currentSection = "CHEMISTRY"
                        questions = chemistryQuestions
                        this.chemistryAttemptArray?.let {
                            attemptArray = it
                        }
                    }
                    "Maths" -> {
                        currentSection = "MATHS"
                        questions = mathsQuestions
                        this.mathsAttemptArray?.let {
                            attemptArray = it
                        }
                    }
                    "Physics" -> {
                        currentSection = "PHYSICS"
                        questions = physicsQuestions
                        this.physicsAttemptArray?.let {
                            attemptArray = it
                        }
                    }
                    "Biology" -> {
                        currentSection = "MATHS"
                        questions = mathsQuestions
                        this.mathsAttemptArray?.let {
                            attemptArray = it
                        }
                    }
                    "Botany" -> {
                        currentSection = "MATHS"
                        questions = mathsQuestions
                        this.mathsAttemptArray?.let {
                            attemptArray = it
                        }
                    }


                }
            }
        }

        // timerRunnable2 must exist, so startTimer has to have run. Removing it stops the tick
        // before the time is booked.
        activity.timerHandler?.removeCallbacks(activity.timerRunnable2!!)

        Log.e("live test", "maths attempt array: " + this.attemptArray)

        // elapsedMillis, which grows by 1000 per tick, is added to the seconds entry at
        // correctCount2. After 5 ticks, an entry holding 12 becomes 5012. A null attemptArray
        // skips this step through the safe calls.
        val prevSeconds = this.attemptArray?.getJSONObject(correctCount2)?.getString("seconds")?.toInt()
        val updatedSeconds = prevSeconds?.plus(elapsedMillis)
        this.attemptArray?.getJSONObject(correctCount2)?.put("seconds", updatedSeconds)

        // The title contains submit, so the plain progress_dialog layout is used.
        showProgressDialog("submitting assignment test...")

        // Cancelling does not clear countDownTimer, so a later startCountdown will not create a
        // new one.
        countDownTimer?.cancel()
        Log.e("check_submit_button", "333")
        submitTestSection()
    }


    /**
     * Section start button: hides the section image and the layouts, then requests the open
     * section's questions.
     */
    private fun onCloseClick(activity: FullLengthTestActivity, view: View) {
    activity.findViewById<ImageView>(ViewIds.sectionImage)?.visibility = View.GONE
        activity.hideTestLayouts()
        activity.loadLiveTest()
}

    /**
     * Runs on every dismissal of the submit dialog, whether by cancel, by an outside tap or by
     * onResultReceived. With isSecondSubject set, it submits the Botany (NEET) or Maths section
     * the way onSubmitFinalTest does.
     */
    private fun onSubmitDialogDismissed(activity: FullLengthTestActivity, di: DialogInterface) {
        if (isSecondSubject) {

            when (examName) {
                "NEET" -> {

                            currentSection = "BOTANY"
                            questions = biologyQuestions
                    this.botanyAttemptArray?.let {
                        attemptArray = it
                    }
                    Log.e(
                        "check_full_length_crs",
                        "33 biologyAttemptArray " + this.attemptArray?.length()
                    )
                }
                else -> {

                            currentSection = "MATHS"
                            questions = mathsQuestions
                    this.mathsAttemptArray?.let {
                        attemptArray = it
                    }
                    Log.e(
                        "check_full_length_crs",
                        "22 mathsAttemptArray " + this.attemptArray?.length()
                    )
                }
            }

           activity.timerHandler?.removeCallbacks(activity.timerRunnable2!!)

            Log.e("live test", "maths attempt array: " + this.attemptArray)

            // Adds elapsedMillis to the seconds entry at correctCount2. attemptArray must be
            // non-null at this point.
            val prevSeconds = this.attemptArray!!.getJSONObject(correctCount2).getString("seconds").toInt()
            val updatedSeconds = prevSeconds + elapsedMillis
            this.attemptArray!!.getJSONObject(correctCount2).put("seconds", updatedSeconds)

            // The capital S makes title.contains("submit") false, so this shows the
            // dialog_setting_test layout with its 30-step progress bar.
            showProgressDialog("Submitting assignment test...")
            countDownTimer?.cancel()
            Log.e("check_submit_button", "444")
            submitTestSection()



        }
        // Cleared on every dismissal, so a later section reply opens the next subject instead of
        // sending the final submission.
        callSubmitButton = false
    }


    /**
     * Builds the palette dialog for the open section. maxReachedIndex moves only when the palette
     * opens, so the statuses reflect the furthest page seen at an opening.
     */
    private fun showQuestionPalette() {
        if (savedIndex >= maxReachedIndex) {
            maxReachedIndex = savedIndex
        }

        questionList.clear()
        paletteStatuses.clear()

        // 4 = current, 3 = visited without answer, 2 = answered, 1 = not reached yet
        for (i in questions!!.indices) {
            // For example, with 8 questions, savedIndex 3 and maxReachedIndex 5: indices 0 to 2
            // and 4 get 2 or 3 depending on the answer, index 3 gets 4, and 5 to 7 get 1.
            val isCurrent = i == savedIndex
            paletteStatuses.add(if (isCurrent) 4 else if (i < maxReachedIndex) {
                if (questions!![i].userAnswer.isEmpty()) 3 else 2
            } else 1)
        }

        Log.e("check_pallete_list", Gson().toJson(paletteStatuses))
        presenter2.setQuestions(paletteStatuses, this)
        // A new Dialog replaces questionDialog on every opening. presenter2 receives the statuses
        // before it is attached as the grid's adapter.
        questionDialog = Dialog(this)
        questionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        questionDialog.setCancelable(true)
        questionDialog.setCanceledOnTouchOutside(true)
        questionDialog.setContentView(R.layout.dialog_question_palette)
        questionDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val cancelButton = questionDialog.findViewById<Button>(R.id.btnCancel)
        val rvCqbPalette = questionDialog.findViewById<RecyclerView>(R.id.rvQuestions)
        rvCqbPalette.adapter = presenter2

    cancelButton.setOnClickListener { onPaletteCancelClick(this, it) }
        questionDialog.show()
    }


    private fun onDismissDialogClick(activity: FullLengthTestActivity, view: View) {
    activity.confirmDialog?.dismiss()
}

    /**
     * Closes the palette. questionDialog must already have been created by showQuestionPalette.
     */
    private fun onPaletteCancelClick(activity: FullLengthTestActivity, view: View) {
    activity.questionDialog.dismiss()
}


    private fun onFinishDialogClick(activity: FullLengthTestActivity, view: View) {
        Log.e("check_dialog","finish")
    activity.confirmDialog?.dismiss()
}


    /**
     * Announces the start of the attempt with start_test set to start, using the live or the
     * full-length endpoint. setupTest calls it last, after the views and listeners are ready.
     */
    private fun trackStartTest() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["test_id"] = testId
        params["start_test"] = "start"

        Log.e("check_start_full", "startNewLiveTest $isLiveTest, params $params")

        if (isLiveTest) {
            presenter?.submitRetry("start_new_live_test_new_flow", params)
        } else {
            presenter?.submitFirstAttempt("start_full_length_test_new_flow", params)
        }
    }


    /**
     * Builds a new non-cancelable dialog on each call and keeps it in progressDialog. Titles
     * containing submit, matched case-sensitively, get progress_dialog. All others get
     * dialog_setting_test with a progress bar of max 30 and a percent label.
     */
    private fun showProgressDialog(title: String) {
        progressDialog = Dialog(this)
        // requestFeature has to come before setContentView below.
        progressDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)

        if (!title.contains("submit")) {
            progressDialog?.setContentView(R.layout.dialog_setting_test)
            progressBar = progressDialog?.findViewById(R.id.progress)
            progressBar!!.max = 30
            percentText = progressDialog?.findViewById(R.id.percent)

        } else {
            progressDialog?.setContentView(R.layout.progress_dialog)
        }

        progressDialog?.findViewById<TextView>(R.id.tvTitle)?.text = title
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }


    /**
     * Reads the intent, lays out the exam's sections, wires the pager, buttons and listeners, then
     * sends the start request. The Bundle must be present, because extras!! sits outside the try.
     */
    private fun setupTest() {
        // Counters start at zero here, and scoreAttempts resets its own again on every call.
        correctCount = 0
        answeredCount = 0
        correctCount3 = 0
        answeredCount3 = 0
        chemistryAnswered = 0
        chemistryCorrect = 0
        answeredCount2 = 0

        chemistryPosition = 0
        physicsScore = 0
        val intent = intent.extras!!
        // Any missing extra throws at its !!. The catch calls finish(), which only schedules
        // closing, so the rest of setupTest still runs with the fields not yet read left at their
        // defaults.
        try {
            testId = intent.getString("test_id")!!
            testName = intent.getString("test_name")!!
            courseId = intent.getString("test_name_new")!!
            startTime = intent.getString("test_time")!!
            currentTime = intent.getString("current_time")!!
            examName = getIntent().getStringExtra("test_category")!!
            if (getIntent().hasExtra("status")) {
                sessionId = getIntent().getStringExtra("status")!!
            }
        } catch (e: Exception) {
            Log.e("check_full_length", "check the intent params " + e.message)
            finish()
        }
        var layoutManager: GridLayoutManager? = null
        sectionNames.clear()
        subjectAdapter = SectionAdapter(sectionNames)

        // Any value for is_full_length, even an empty one, switches to the full-length endpoints.
        if (intent.getString("is_full_length") != null) {
            isLiveTest = false
        }
        // Per exam: chip labels in the order selectSubject expects, grid columns equal to the
        // number of subjects, and the texts on the start screen. An unlisted exam leaves
        // layoutManager null and the subject list empty.
        when (examName) {
            "JEE_ADVANCE" -> {
                sectionNames.add("Maths")
                sectionNames.add("Chemistry")
                sectionNames.add("Physics")
                isNeetTest = false
                layoutManager = GridLayoutManager(this@FullLengthTestActivity, 3)
                findViewById<MaterialTextView>(ViewIds.firstSubjectLabel)?.text = "Maths"
                findViewById<GradientTextView>(ViewIds.totalQuestionCount)?.text = "54"
                findViewById<TextView>(ViewIds.headerTitle)?.text = "NTA JEE Advanced Test"
                findViewById<TextView>(ViewIds.summaryTitle)?.text = "NTA JEE Advanced Test"
                findViewById<GradientTextView>(ViewIds.firstSectionCount).text = "18"
                findViewById<GradientTextView>(ViewIds.secondSectionCount).text = "18"
                findViewById<GradientTextView>(ViewIds.thirdSectionCount).text = "18"
                findViewById<MaterialTextView>(ViewIds.fourthSectionLabel)?.visibility = View.GONE
                findViewById<GradientTextView>(ViewIds.fourthSectionCount)?.visibility = View.GONE
            }

            "NEET" -> {
                sectionNames.add("Botany")
                sectionNames.add("Zoology")
                sectionNames.add("Chemistry")
                sectionNames.add("Physics")
                isNeetTest = true
                layoutManager = GridLayoutManager(this@FullLengthTestActivity, 4)

                findViewById<GradientTextView>(ViewIds.totalQuestionCount)?.text = "180"
                findViewById<TextView>(ViewIds.headerTitle)?.text = "NTA NEET Test"
                findViewById<TextView>(ViewIds.summaryTitle)?.text = "NTA NEET Test"
                findViewById<GradientTextView>(ViewIds.firstSectionCount).text = "45"
                findViewById<GradientTextView>(ViewIds.secondSectionCount).text = "45"
                findViewById<GradientTextView>(ViewIds.thirdSectionCount).text = "45"
                findViewById<GradientTextView>(ViewIds.fourthSectionCount).text = "45"
                findViewById<MaterialTextView>(ViewIds.firstSubjectLabel)?.text = "Botany"
                findViewById<MaterialTextView>(ViewIds.fourthSectionLabel)?.visibility = View.VISIBLE
                findViewById<GradientTextView>(ViewIds.fourthSectionCount)?.visibility = View.VISIBLE
            }

            "JEE_MAINS" -> {
                sectionNames.add("Maths")
                sectionNames.add("Chemistry")
                sectionNames.add("Physics")
                isNeetTest = false
                layoutManager = GridLayoutManager(this@FullLengthTestActivity, 3)
                findViewById<GradientTextView>(ViewIds.totalQuestionCount)?.text = "75"
                findViewById<TextView>(ViewIds.headerTitle)?.text = "NTA JEE Main Test"
                findViewById<TextView>(ViewIds.summaryTitle)?.text = "NTA JEE Main Test"
                findViewById<GradientTextView>(ViewIds.firstSectionCount).text = "25"
                findViewById<GradientTextView>(ViewIds.secondSectionCount).text = "25"
                findViewById<GradientTextView>(ViewIds.thirdSectionCount).text = "25"
                findViewById<MaterialTextView>(ViewIds.firstSubjectLabel)?.text = "Maths"
                findViewById<MaterialTextView>(ViewIds.fourthSectionLabel)?.visibility = View.GONE
                findViewById<GradientTextView>(ViewIds.fourthSectionCount)?.visibility = View.GONE
            }
        }

        subjectAdapter?.setSections(sectionNames)
        // A chip tap records the target in sectionName and raises isSectionChanged, then posts the
        // open section. onReportLoaded opens the target once that post is answered. Tapping the
        // open section posts nothing.
        subjectAdapter?.setItemClickListener(object : ValueCallback<String> {
            override fun accept(t: String) {
                exitRequested = false
                callSubmitButton = false
                isSectionChanged = true
                sectionName = t
                // Switching is only needed when the chosen subject is not the one already open
                when (t) {
                    "Maths" -> {
                       if(currentSection != "MATHS") submitTestSection()
                    }

                    "Chemistry" -> {
                        if(currentSection != "CHEMISTRY") submitTestSection()
                    }

                    "Physics" -> {
                        if(currentSection != "PHYSICS") submitTestSection()
                    }

                    "Zoology" -> {
                        if(currentSection != "ZOOLOGY") submitTestSection()
                    }

                    "Botany" -> {
                        if(currentSection != "BOTANY") submitTestSection()
                    }
                }
            }
        })
        findViewById<RecyclerView>(ViewIds.subjectList)?.adapter = subjectAdapter
        findViewById<RecyclerView>(ViewIds.subjectList)
            ?.layoutManager = layoutManager
        findViewById<GradientTextView>(ViewIds.durationText)?.text = "3"
        timerView = findViewById<TextView>(R.id.timer)
        // Built again here, replacing the presenter made in onCreate.
        presenter = TestPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(
                    this,
                    "api_tokenn"
                ), PrefsHelper.getInstance().getString(this, "id")
            ), this
        )
        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener { onBackClicked(this, it) }


        findViewById<WrapContentViewPager>(R.id.viewPager).setPageTransformer(
            true,
            ZoomPageTransformer()
        )
        findViewById<WrapContentViewPager>(R.id.viewPager)?.clipToPadding = false
        val padding =
            (AppController.getInstance().dpToPx(4f)).toInt()
        findViewById<WrapContentViewPager>(R.id.viewPager)
            ?.setPadding(padding, padding, padding, padding)

        // One adapter for the whole test. NEET sets both isFinished and isLocked, JEE_ADVANCE only
        // isFinished, and JEE_MAINS neither.
        testPagerAdapter = TestPagerAdapter(this)
        when (examName) {
            "NEET" -> {
                testPagerAdapter.isFinished = true
                testPagerAdapter.isLocked = true
            }

            "JEE_ADVANCE" -> {
                testPagerAdapter.isFinished = true
                testPagerAdapter.isLocked = false
            }

            "JEE_MAINS" -> {
                testPagerAdapter.isFinished = false
                testPagerAdapter.isLocked = false
            }
        }

        // Screen height comes from the real metrics on VERSION_CODES.R and later, and from the
        // default display before that. 40 percent of it goes to pageIndex, so a 2400 px screen
        // gives 960.
        val displayMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        val screenHeight = displayMetrics.heightPixels
        val estimatedKeyboardHeight = (screenHeight * 0.4).toInt()
        testPagerAdapter.pageIndex = estimatedKeyboardHeight
        // Option callback from the pager, given a map with position and, for forward moves,
        // test_question. On the last question it does nothing in either direction. Otherwise
        // test_question moves one page on and its absence moves one page back, never below page 0.
        testPagerAdapter.optionClickListener = object : ValueCallback<HashMap<String, Any>> {
            override fun accept(t: HashMap<String, Any>) {
                val position = t["position"] as Int
                if (position == (questions?.size ?: 0) - 1) return
                if (t.containsKey("test_question")) {
                    val nextIndex = position + 1
                    if (nextIndex < (questions?.size ?: 0)) {
                        findViewById<WrapContentViewPager>(R.id.viewPager)
                            .setCurrentItem(nextIndex, true)
                    }
                    return
                }
                val prevIndex = position - 1
                if (prevIndex >= 0) {
                    findViewById<WrapContentViewPager>(R.id.viewPager)
                        .setCurrentItem(prevIndex, true)
                }

            }
        }
        // Pager finish callback. In Physics or Botany (isMathsSection) it clicks btnNext, which
        // opens the submit dialog with callSubmitButton set. In other sections it posts the
        // section at once, and onReportLoaded opens the next subject.
        testPagerAdapter.finishClickListener = object : ValueCallback<HashMap<String, Any>> {
            override fun accept(t: HashMap<String, Any>) {
                Log.e("check_submit_button", "isMathsSection $isMathsSection")
                Log.e("check_submit_button", "callSubmitButton $callSubmitButton")
                if (isMathsSection) {
                    findViewById<Button>(R.id.btnNext).performClick()
                    return
                }
                submitTestSection()
            }
        }
        // The palette card toggles the inline grid, and the question counter opens the palette
        // dialog.
        findViewById<FrameLayout>(ViewIds.paletteCard)?.setOnClickListener { toggleSectionList(this, it) }
        findViewById<GradientTextView>(ViewIds.questionCounter).setOnClickListener { onSubmitClicked(this, it) }
        testPagerAdapter.answerListener = StringConsumer()
        findViewById<WrapContentViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                @SuppressLint("RestrictedApi")
                override fun onPageSelected(position: Int) {
                    Log.e("check_current_question", "position $position")
                    // In NEET, positions 35 and above set the adapter's isTimed flag, and lower
                    // positions clear it.
                    if (examName == "NEET") {
                        if (position >= 35) {
                            testPagerAdapter.isTimed = true
                        } else {
                            testPagerAdapter.isTimed = false
                        }
                    }

                    savedIndex = position
                    // The label is built in two steps: positions below 9 get a leading zero, then
                    // the text is read back and wrapped. Position 4 of 45 gives Question 05 / 45,
                    // and position 9 gives Question 10 / 45.
                    findViewById<GradientTextView>(ViewIds.questionCounter)?.text =
                        if (position < 9) "0${position + 1}" else "${position + 1}"
                    findViewById<GradientTextView>(ViewIds.questionCounter)?.text =
                        "Question ${findViewById<GradientTextView>(ViewIds.questionCounter)?.text} / ${questions?.size}"


                    questionAdapter?.setSelectedPosition(position)
                    questionAdapter?.notifyDataSetChanged()
                    // At correctCount2, the time bookkeeping below is skipped entirely.
                    if (correctCount2 == position) {
                        correctCount2 = (position)
                        return
                    }
                    // Only positions covered by attemptArray take part in time tracking. Other
                    // pages just update correctCount2.
                    if (position < (attemptArray?.length() ?: 0)) {
                        timerRunnable2?.let { runnable ->
                            timerHandler?.removeCallbacks(runnable)
                        }
                        // Add the time spent on the question just left to its stored seconds
                        if (correctCount2 in 0 until attemptArray!!.length()) {
                            // For example, leaving index 2 whose seconds holds 3000 after 4 ticks
                            // stores 7000. startTimer then resets elapsedMillis and restarts
                            // counting on the new page.
                            val previousPosition = correctCount2
                            val previousTime =
                                attemptArray!!.getJSONObject(previousPosition).getString("seconds")
                            val savedTime = previousTime.toInt() + elapsedMillis
                            Log.e(
                                "test",
                                "time: $savedTime position: $previousPosition"
                            )
                            attemptArray!!.getJSONObject(previousPosition)
                                .put("seconds", savedTime)
                        }
                        correctCount2 = position
                        startTimer()
                    }
                    correctCount2 = (position)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

        // btnNext and tv_finalSubmit open the submit dialog for the final submission, btnSubmit
        // advances through onNextSectionClicked, and the retry image requests the questions again.
        findViewById<Button>(R.id.btnNext)?.setOnClickListener { onFinishSectionClicked(this, it) }

        findViewById<TextView>(R.id.tv_finalSubmit).setOnClickListener { onFinishTestClicked(this, it) }
        findViewById<ImageView>(ViewIds.retryButton)?.setOnClickListener { onRetryClicked(this, it) }
        findViewById<Button>(R.id.btnSubmit)?.setOnClickListener { onNextSectionClicked(this, it) }

        // Both branches send the start request. Only a later section shows the AppUtils progress
        // dialog first.
        if (isFirstSection) {
            trackStartTest()
        } else {
            with(AppUtils) { this@FullLengthTestActivity.showProgressDialog() }
            trackStartTest()
        }
    }



   /**
    * Moves the chip highlight to the subject's index in sectionNames, which depends on the exam.
    * CHEMISTRY is 2 for NEET and 1 otherwise, and PHYSICS is 3 or 2. MATHS, BIOLOGY and BOTANY use
    * 0 and ZOOLOGY uses 1. Unknown keys change nothing.
    */
   private fun selectSubject(subject: String) {
       when (subject) {
           "MATHS" -> {
               subjectAdapter?.setSelectedPosition(0)
               subjectAdapter?.notifyDataSetChanged()
           }
           "CHEMISTRY" -> {
               if (examName == "NEET") {
                   subjectAdapter?.setSelectedPosition(2)
                   subjectAdapter?.notifyDataSetChanged()
               } else {
                   subjectAdapter?.setSelectedPosition(1)
                   subjectAdapter?.notifyDataSetChanged()
               }
           }
           "PHYSICS" -> {
               if (examName == "NEET") {
                   subjectAdapter?.setSelectedPosition(3)
                   subjectAdapter?.notifyDataSetChanged()
               } else {
                   subjectAdapter?.setSelectedPosition(2)
                   subjectAdapter?.notifyDataSetChanged()
               }
           }
           "BIOLOGY" -> {
               subjectAdapter?.setSelectedPosition(0)
               subjectAdapter?.notifyDataSetChanged()
           }
           "BOTANY" -> {
               subjectAdapter?.setSelectedPosition(0)
               subjectAdapter?.notifyDataSetChanged()
           }
           "ZOOLOGY" -> {
               subjectAdapter?.setSelectedPosition(1)
               subjectAdapter?.notifyDataSetChanged()
           }
       }
   }



    /**
     * Counts entries whose user_answer is not skip in any letter case. It must run after
     * scoreAttempts, which writes user_answer, and it needs a non-null attemptArray.
     */
    private fun countAnsweredQuestions() {
        submittedCount = 0
        for (j in 0 until attemptArray!!.length()) {
            val attemptData = attemptArray!!.getJSONObject(j)
            val userAnswer = attemptData.getString("user_answer")
            if (!userAnswer.equals("skip", ignoreCase = true)) {
                submittedCount++
            }
        }
    }



    companion object {

        // Adds one second to the elapsed time and schedules the next tick.
        private fun onTimerTick(activity: FullLengthTestActivity) {
            activity.elapsedMillis += 1000
            val elapsedSeconds = activity.elapsedMillis / 1000
            Log.e("test", "time finished: $elapsedSeconds seconds ")

            // Reposting timerRunnable2 keeps the chain going until removeCallbacks stops it.
            // startTimer removes the old runnable before installing a new one, so a restart does
            // not leave the old chain ticking.
            activity.timerHandler?.postDelayed(activity.timerRunnable2!!, 1000)
        }
    }


    /**
     * Carries answers from a section's earlier list into a freshly loaded one, by index. Non-empty
     * answers overwrite the target's, and empty ones leave it alone. The target items change in
     * place and the same list is returned, so the target needs at least as many items as the
     * source. Source answers b, empty, c on targets x, y, z give b, y, c.
     */
    private fun copyUserAnswers(source: List<QuestionDetail>, target: List<QuestionDetail>): List<QuestionDetail> {
        for (i in source.indices) {
            if (source[i].userAnswer.isNotEmpty()) {
                target[i].userAnswer = source[i].userAnswer
            }
        }
        return target
    }



    /**
     * Handles the start reply. An error ends the screen. Otherwise it reads the remaining time and
     * the grading settings and prepares the start screen for the first section.
     */
    override fun onAttemptSubmitted(response: JSONObject) {
        Log.e("check_adv_test", "onStartFullLengthTest: $response")

        showAlertOnUiThread(false)

        // A refused or failed start ends the screen with the reason.
        if (response.has("error")) {
            Toast.makeText(this, response.getString("error"), Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val dataArray = response.getJSONArray("data")
        val dataObj = dataArray.getJSONObject(0)
        // remain_milisecs is read as a string and must parse as a Long, or the call throws.
        if (dataObj.has("remain_milisecs") && !dataObj.isNull("remain_milisecs")) {
            val milis = dataObj.getString("remain_milisecs")
            remainingSecs = milis.toLong()
        }

        if (response.has("grade_settings") && !response.isNull("grade_settings")) {
            val marksObj = response.getJSONObject("grade_settings")
            Log.e("check_adv_test", "marksObj: $marksObj")

            this.gradeSettings = marksObj
            // The max-question values arrive as strings. They must be present and numeric, because
            // nothing in this method catches a failed read or parse.
            correctCount = gradeSettings?.getString("numerical_max_question")?.toInt() ?: 0
            correctMarks = gradeSettings?.getString("multiple_max_question")?.toInt() ?: 0
            sectionQuestionLimit = gradeSettings?.getString("single_max_question")?.toInt() ?: 0
            hasGradeSettings = true

            // Partial credit is on only when partially_correct is the string 1.
            isAdvancedMode = if (marksObj.has("partially_correct") && !marksObj.isNull("partially_correct")) {
                marksObj.getString("partially_correct") == "1"
            } else {
                false
            }
        } else {
            // Without grade_settings, scoring uses fixed marks. gradeSettings itself keeps any
            // earlier value.
            hasGradeSettings = false
            isAdvancedMode = false
        }



        // When maths or biology status is present together with physics and chemistry status, the
        // label for NEET reads Section 3 - Botany; with only status it reads Section 1. Either way
        // the first section is MATHS, or BOTANY for NEET. With neither field no start layout is
        // shown and currentSection keeps its value.
        if ((dataObj.has("maths_status") || dataObj.has("biology_status")) && dataObj.has("physics_status") && dataObj.has("chemistry_status")){
            if (examName == "NEET") {
                currentSubject = "Botany"
                currentSection = "BOTANY"
                findViewById<TextView>(ViewIds.sectionTitleText)?.text = "Section 3 - Botany"
            } else {
                currentSubject = "Maths"
                currentSection = "MATHS"
                findViewById<TextView>(ViewIds.sectionTitleText)?.text = "Section 1 - Maths"
            }
            showLayout("start_test_layout")

        } else if (dataObj.has("status")) {
            Log.e("check_start_full", "else if")
            if (examName == "NEET") {
                currentSubject = "Botany"
                currentSection = "BOTANY"
                findViewById<TextView>(ViewIds.sectionTitleText)?.text = "Section 1 - Botany"
            } else {
                currentSubject = "Maths"
                currentSection = "MATHS"
                findViewById<TextView>(ViewIds.sectionTitleText)?.text = "Section 1 - Maths"
            }
            showLayout("start_test_layout")

        }


        // The start button's label follows the status extra read in setupTest.
        if (sessionId == "COMPLETED") {
            findViewById<Button>(ViewIds.btnStartTest)?.text = "Retake"
        } else if (sessionId == "STARTED") {
            findViewById<Button>(ViewIds.btnStartTest)?.text = "Resume"
        } else {
            findViewById<Button>(ViewIds.btnStartTest)?.text = "Start"
        }
    }


    /**
     * Switches the test to the given subject section: keeps the attempt state of the section
     * being left and loads the question palette and pager of the new one. If the new section
     * has no questions, the live test is loaded again instead.
     */
    fun selectSection(selection: String) {
        Log.e("submit_full_test","setSelection next section "+selection)
        when (selection) {

            "Chemistry" -> {
                Log.e("check_current_selection",selection)
                // Selecting the section that is already open does nothing.
                if (currentSection=="CHEMISTRY")return
                findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE

                findViewById<Button>(R.id.btnSubmit)?.setText("Next Section")
                isMathsSection = false
                // Stashes the state of the section being left under its own fields. Physics uses
                // chemistrySavedIndex, and Botany and Biology share biologySavedIndex and
                // botanyAttemptArray.
                when(currentSection) {
                    "CHEMISTRY"->{
                        chemistryAttemptCount = testPagerAdapter.attemptedNumerical
                        chemistryAttemptArray = attemptArray
                    }
                    "MATHS"->{
                        mathsAttemptCount = testPagerAdapter.attemptedNumerical
                        mathsAttemptArray = attemptArray
                    }
                    "PHYSICS"->{
                         chemistrySavedIndex = testPagerAdapter.attemptedNumerical
                        physicsAttemptArray = attemptArray
                    }
                    "ZOOLOGY"->{
                        zoologyAttemptCount = testPagerAdapter.attemptedNumerical
                        zoologyAttemptArray = attemptArray
                    }
                    "BIOLOGY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    "BOTANY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }

                    else -> {}
                }
                    selectSubject("CHEMISTRY")
                // currentSection changes before loadLiveTest, which sends it, read as
                // currentSection2, as the subject.
                currentSection="CHEMISTRY"
                // Without a non-empty Chemistry list, the questions are fetched and onDataLoaded
                // completes the switch, creating a fresh attemptArray if Chemistry has no stash.
                if (chemistryQuestions!=null){
                    if(chemistryQuestions?.isEmpty()!!){
                        testPagerAdapter.attemptedNumerical =0
                        loadLiveTest()
                        return}
                }else{
                    testPagerAdapter.attemptedNumerical =0
                    loadLiveTest()
                    return}
                // Restores the target's saved count and array, then rebuilds the palette grid with
                // a new adapter starting at question 1.
                testPagerAdapter.attemptedNumerical =chemistryAttemptCount
                attemptArray = chemistryAttemptArray
                Log.e("check_full_length_crs","chemistryAttemptArray ${attemptArray?.length()}")
                questions=chemistryQuestions
                val qRecyclerView: RecyclerView? = findViewById(R.id.qRecyclerView)
                qRecyclerView?.layoutManager = GridLayoutManager(this, 5)
                questionAdapter = QuestionNavAdapter(null)
                questionAdapter!!.setFallbackQuestions(questions)
                questionAdapter!!.setSelectedPosition(0)
                // Grid taps move the pager to the tapped page. The value arrives as a Number and
                // is converted to Int.
                questionAdapter!!.setSelectionListener(object : ValueCallback<Any?> {
                    fun selectPage(page: Int) {
                        findViewById<WrapContentViewPager?>(R.id.viewPager)?.setCurrentItem(page)
                    }

                    override fun accept(value: Any?) {
                        selectPage((value as kotlin.Number).toInt())
                    }
                })
                qRecyclerView?.adapter = questionAdapter
                findViewById<GradientTextView>(ViewIds.questionCounter)?.text =
                    "Question " + "01" + " / " + questions!!.size
                findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE

                if (progressDialog != null && progressDialog?.isShowing == true) progressDialog?.dismiss()
                // Attaches the shared adapter again with the target list and limits.
                // startCountdown does nothing while a countdown exists, and startTimer begins
                // timing the page the pager shows.
                testPagerAdapter.questions = questions!!
                testPagerAdapter.numericalCount = correctCount
            testPagerAdapter.multipleCount = correctMarks
                testPagerAdapter.singleCount = sectionQuestionLimit
                val viewPager1: WrapContentViewPager? =
                    findViewById(R.id.viewPager)
                viewPager1?.adapter = testPagerAdapter
                startCountdown()
                startTimer()
            }

            "Maths" -> {
                Log.e("check_current_selection",selection)
                // Same steps as Chemistry, for MATHS with mathsAttemptCount, mathsAttemptArray and
                // mathsQuestions.
                if (currentSection=="MATHS")return
                findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE

                findViewById<Button>(R.id.btnSubmit)?.setText("Next Section")
                isMathsSection = false
                when(currentSection) {
                    "CHEMISTRY"->{
                        chemistryAttemptCount = testPagerAdapter.attemptedNumerical
                        chemistryAttemptArray = attemptArray
                        Log.e("fullLengthTest","chemistryattemps: "+chemistryAttemptCount)
                    }
                    "MATHS"->{
                        mathsAttemptCount = testPagerAdapter.attemptedNumerical
                        mathsAttemptArray = attemptArray
                    }
                    "PHYSICS"->{
                        chemistrySavedIndex = testPagerAdapter.attemptedNumerical
                        physicsAttemptArray = attemptArray
                    }
                    "ZOOLOGY"->{
                        zoologyAttemptCount = testPagerAdapter.attemptedNumerical
                        zoologyAttemptArray = attemptArray
                    }
                    "BIOLOGY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    "BOTANY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    else -> {}
                }
                selectSubject("MATHS")
                currentSection="MATHS"
                if (mathsQuestions!=null){
                    if(mathsQuestions?.isEmpty()!!){
                        testPagerAdapter.attemptedNumerical =0
                        loadLiveTest()
                        return}
                }else{
                    testPagerAdapter.attemptedNumerical =0
                    loadLiveTest()
                    return}
                testPagerAdapter.attemptedNumerical =mathsAttemptCount
                attemptArray = mathsAttemptArray
                Log.e("check_full_length_crs","mathsAttemptArray ${attemptArray?.length()}")
                questions=mathsQuestions
                val qRecyclerView: RecyclerView? = findViewById(R.id.qRecyclerView)
                qRecyclerView?.layoutManager = GridLayoutManager(this, 5)
                questionAdapter = QuestionNavAdapter(null)
                questionAdapter!!.setFallbackQuestions(questions)
                questionAdapter!!.setSelectedPosition(0)
                questionAdapter!!.setSelectionListener(object : ValueCallback<Any?> {
                    fun selectPage(page: Int) {
                        findViewById<WrapContentViewPager?>(R.id.viewPager)?.setCurrentItem(page)
                    }

                    override fun accept(value: Any?) {
                        selectPage((value as kotlin.Number).toInt())
                    }
                })
                qRecyclerView?.adapter = questionAdapter
                findViewById<GradientTextView>(ViewIds.questionCounter)?.text =
                    "Question " + "01" + " / " + questions!!.size
                findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE

                if (progressDialog != null && progressDialog?.isShowing == true) progressDialog?.dismiss()
                testPagerAdapter.questions = questions!!
                testPagerAdapter.numericalCount = correctCount
            testPagerAdapter.multipleCount = correctMarks
                testPagerAdapter.singleCount = sectionQuestionLimit
                val viewPager1: WrapContentViewPager? =
                    findViewById(R.id.viewPager)
                viewPager1?.adapter = testPagerAdapter
                startCountdown()
                startTimer()
            }

            "Physics" -> {
                Log.e("check_current_selection",selection)
                // Same steps for PHYSICS. isMathsSection is set, so finishing Physics goes through
                // the submit dialog, and its count is restored from chemistrySavedIndex.
                if (currentSection=="PHYSICS")return
                findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                isMathsSection = true

                when(currentSection) {
                    "CHEMISTRY"->{
                        chemistryAttemptCount = testPagerAdapter.attemptedNumerical
                        chemistryAttemptArray = attemptArray
                        Log.e("fullLengthTest","chemistryattemps: "+chemistryAttemptCount)
                    }
                    "MATHS"->{
                        mathsAttemptCount = testPagerAdapter.attemptedNumerical
                        mathsAttemptArray = attemptArray
                    }
                    "PHYSICS"->{
                        chemistrySavedIndex = testPagerAdapter.attemptedNumerical
                        physicsAttemptArray = attemptArray
                    }
                    "ZOOLOGY"->{
                        zoologyAttemptCount = testPagerAdapter.attemptedNumerical
                        zoologyAttemptArray = attemptArray
                    }
                    "BIOLOGY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    "BOTANY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    else -> {}
                }
                selectSubject("PHYSICS")
                currentSection="PHYSICS"
                if (physicsQuestions!=null){
                    if(physicsQuestions?.isEmpty()!!){
                        testPagerAdapter.attemptedNumerical =0
                        loadLiveTest()
                        return}
                }else{
                    testPagerAdapter.attemptedNumerical =0
                    loadLiveTest()
                    return}
                testPagerAdapter.attemptedNumerical =chemistrySavedIndex
                attemptArray = physicsAttemptArray
                Log.e("check_full_length_crs","physicsAttemptArray ${attemptArray?.length()}")

                questions=physicsQuestions
                val qRecyclerView: RecyclerView? = findViewById(R.id.qRecyclerView)
                qRecyclerView?.layoutManager = GridLayoutManager(this, 5)
                questionAdapter = QuestionNavAdapter(null)
                questionAdapter!!.setFallbackQuestions(questions)
                questionAdapter!!.setSelectedPosition(0)
                questionAdapter!!.setSelectionListener(object : ValueCallback<Any?> {
                    fun selectPage(page: Int) {
                        findViewById<WrapContentViewPager?>(R.id.viewPager)?.setCurrentItem(page)
                    }

                    override fun accept(value: Any?) {
                        selectPage((value as kotlin.Number).toInt())
                    }
                })
                qRecyclerView?.adapter = questionAdapter

                findViewById<GradientTextView>(ViewIds.questionCounter)?.text =
                    "Question " + "01" + " / " + questions!!.size
                findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE

                if (progressDialog != null && progressDialog?.isShowing == true) progressDialog?.dismiss()
                testPagerAdapter.questions = questions!!
                testPagerAdapter.numericalCount = correctCount
            testPagerAdapter.multipleCount = correctMarks
                testPagerAdapter.singleCount = sectionQuestionLimit
                val viewPager1: WrapContentViewPager? =
                    findViewById(R.id.viewPager)
                viewPager1?.adapter = testPagerAdapter
                startCountdown()
                startTimer()
            }

            "Zoology" -> {
                // Same steps for ZOOLOGY with zoologyAttemptCount, zoologyAttemptArray and
                // zoologyQuestions.
                if (currentSection=="ZOOLOGY")return
                findViewById<Button>(R.id.btnSubmit)?.setText("Next Section")
                findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                isMathsSection = false
                when(currentSection) {
                    "CHEMISTRY"->{
                        chemistryAttemptCount = testPagerAdapter.attemptedNumerical
                        chemistryAttemptArray = attemptArray
                    }
                    "MATHS"->{
                        mathsAttemptCount = testPagerAdapter.attemptedNumerical
                        mathsAttemptArray = attemptArray
                    }
                    "PHYSICS"->{
                        chemistrySavedIndex = testPagerAdapter.attemptedNumerical
                        physicsAttemptArray = attemptArray
                    }
                    "ZOOLOGY"->{
                        zoologyAttemptCount = testPagerAdapter.attemptedNumerical
                        zoologyAttemptArray = attemptArray
                    }
                    "BIOLOGY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    "BOTANY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }

                    else -> {}
                }
                selectSubject("ZOOLOGY")
                currentSection="ZOOLOGY"
                if (zoologyQuestions!=null){
                    if(zoologyQuestions?.isEmpty()!!){
                        testPagerAdapter.attemptedNumerical =0
                        loadLiveTest()
                        return}
                }else{
                    testPagerAdapter.attemptedNumerical =0
                    loadLiveTest()
                    return}
                testPagerAdapter.attemptedNumerical =zoologyAttemptCount
                attemptArray = zoologyAttemptArray
                Log.e("check_full_length_crs","chemistryAttemptArray ${attemptArray?.length()}")
                questions=zoologyQuestions
                val qRecyclerView: RecyclerView? = findViewById(R.id.qRecyclerView)
                qRecyclerView?.layoutManager = GridLayoutManager(this, 5)
                questionAdapter = QuestionNavAdapter(null)
                questionAdapter!!.setFallbackQuestions(questions)
                questionAdapter!!.setSelectedPosition(0)
                questionAdapter!!.setSelectionListener(object : ValueCallback<Any?> {
                    fun selectPage(page: Int) {
                        findViewById<WrapContentViewPager?>(R.id.viewPager)?.setCurrentItem(page)
                    }

                    override fun accept(value: Any?) {
                        selectPage((value as kotlin.Number).toInt())
                    }
                })
                qRecyclerView?.adapter = questionAdapter


                findViewById<GradientTextView>(ViewIds.questionCounter)?.text =
                    "Question " + "01" + " / " + questions!!.size
                findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE

                if (progressDialog != null && progressDialog?.isShowing == true) progressDialog?.dismiss()
                testPagerAdapter.questions = questions!!
                testPagerAdapter.numericalCount = correctCount
            testPagerAdapter.multipleCount = correctMarks
                testPagerAdapter.singleCount = sectionQuestionLimit
                val viewPager1: WrapContentViewPager? =
                    findViewById(R.id.viewPager)
                viewPager1?.adapter = testPagerAdapter
                startCountdown()
                startTimer()
            }

            "Botany" -> {
                Log.e("check_current_selection",selection)
                // Same steps for BOTANY, using biologyQuestions, botanyAttemptArray and
                // biologySavedIndex. isMathsSection is set as it is for Physics.
                if (currentSection=="BOTANY")return
                findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                isMathsSection = true

                when(currentSection) {
                    "CHEMISTRY"->{
                        chemistryAttemptCount = testPagerAdapter.attemptedNumerical
                        chemistryAttemptArray = attemptArray
                    }
                    "MATHS"->{
                        mathsAttemptCount = testPagerAdapter.attemptedNumerical
                        mathsAttemptArray = attemptArray
                    }
                    "PHYSICS"->{
                        chemistrySavedIndex = testPagerAdapter.attemptedNumerical
                        physicsAttemptArray = attemptArray
                    }
                    "ZOOLOGY"->{
                        zoologyAttemptCount = testPagerAdapter.attemptedNumerical
                        zoologyAttemptArray = attemptArray
                    }
                    "BIOLOGY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    "BOTANY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    else -> {}
                }
                selectSubject("BOTANY")
                currentSection="BOTANY"
                if (biologyQuestions!=null){
                    if(biologyQuestions?.isEmpty()!!){
                        testPagerAdapter.attemptedNumerical =0
                        loadLiveTest()
                        return}
                }else{
                    testPagerAdapter.attemptedNumerical =0
                    loadLiveTest()
                    return}
                testPagerAdapter.attemptedNumerical =biologySavedIndex
                attemptArray = botanyAttemptArray
                Log.e("check_full_length_crs","biologyAttemptArray ${attemptArray?.length()}")

                questions=biologyQuestions
                val qRecyclerView: RecyclerView? = findViewById(R.id.qRecyclerView)
                qRecyclerView?.layoutManager = GridLayoutManager(this, 5)
                questionAdapter = QuestionNavAdapter(null)
                questionAdapter!!.setFallbackQuestions(questions)
                questionAdapter!!.setSelectedPosition(0)
                questionAdapter!!.setSelectionListener(object : ValueCallback<Any?> {
                    fun selectPage(page: Int) {
                        findViewById<WrapContentViewPager?>(R.id.viewPager)?.setCurrentItem(page)
                    }

                    override fun accept(value: Any?) {
                        selectPage((value as kotlin.Number).toInt())
                    }
                })
                qRecyclerView?.adapter = questionAdapter
                findViewById<GradientTextView>(ViewIds.questionCounter)?.text =
                    "Question " + "01" + " / " + questions!!.size
                findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE

                if (progressDialog != null && progressDialog?.isShowing == true) progressDialog?.dismiss()
                testPagerAdapter.questions = questions!!
                testPagerAdapter.numericalCount = correctCount
            testPagerAdapter.multipleCount = correctMarks
                testPagerAdapter.singleCount = sectionQuestionLimit
                val viewPager1: WrapContentViewPager? =
                    findViewById(R.id.viewPager)
                viewPager1?.adapter = testPagerAdapter
                startCountdown()
                startTimer()
            }

            else -> {
                // Unknown selection: only logged
                Log.e("check_current_selection","else")
            }
        }

    }


    /**
     * Palette tap: closes the dialog and jumps to the page. The page change runs onPageSelected,
     * which books the time of the question being left.
     */
    override fun onQuestionClick(position: Int) {
        questionDialog.dismiss()
        findViewById<WrapContentViewPager>(R.id.viewPager).setCurrentItem(position)
    }


    /**
     * Handles the final reply: dismisses both dialogs and shows the finished toast. A live test
     * sets show_review to 1, which onCreate had reset to 0, and closes. A full-length test opens
     * the completion screen with the test, the exam and the last chosen chip label. An exception
     * still closes the screen.
     */
    override fun onResultReceived(response: JSONObject) {
        Log.e("check_submit_button", "onSubmitFullTestFinal")
        Log.e("submit_full_test", "onSubmitFullTestFinal response " + response)
        Log.e("check_submit_live_test", "onSubmitFullTestFinal response " + response)
        confirmDialog?.dismiss()
        try {
            progressDialog?.dismiss()
            Toast.makeText(this, "Test Finished", Toast.LENGTH_LONG).show()
            if (isLiveTest) {
                PrefsHelper.getInstance().putString(this, "show_review", "1")
            }
            if (isLiveTest) {
                Log.e("check_submit_button", "onSubmitFullTestFinal isLiveTest " + isLiveTest)
                finish()
            } else {
                Log.e("check_submit_button", "onSubmitFullTestFinal isLiveTest " + isLiveTest)
                startActivity(Intent(this, FullLengthTestCompletionActivity::class.java).apply {
                    putExtra("test_type", sectionName)
                    putExtra("test_id", testId)
                    putExtra("test_category", examName)
                    putExtra("is_full_length", "1")
                    putExtra("is_main_report", "1")
                    putExtra("test_name_new", courseId)
                })
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("check_submit_button", "catch isLiveTest " + e.message)
            finish()
        }
    }


    /**
     * Scores a multi-option answer. The key is split on semicolons and the answer on commas, and
     * both are sorted and lower-cased. An exact match gives currentMarks, any option outside the
     * key gives -wrongPenalty, and a partial subset gives the number of options picked. For key
     * a;c;d: d,a,c gives currentMarks, a,c gives 2, a,b gives -2 with penalty 2, and an empty
     * answer gives 0.
     */
    fun calculateMarks(
        selectedOptions: String,
        correctOptions: String,
        currentMarks: Int,
        wrongPenalty: Int
    ): Int {

        val correctList = correctOptions.split(";").filter { it.isNotEmpty() }.sorted()
        val userList = selectedOptions.split(",").filter { it.isNotEmpty() }.sorted()

        val correctListLower = correctList.map { it.lowercase() }
        val userListLower = userList.map { it.lowercase() }

        return if (correctListLower == userListLower) {
            // Full marks for exact match
            currentMarks
        } else {
            // Wrong answer
            val wrong = userListLower.isNotEmpty() && userListLower.any { it !in correctListLower }

            if (wrong) {
                -wrongPenalty
            } else {
                userListLower.size
            }
        }
    }


    /**
     * Grades a multi-option answer from counts alone: picked options times 100, divided by key
     * options in integer division. 100 gives 4, 75 to 99 gives 3, 51 to 74 or exactly 50 with two
     * picks gives 2, and anything else gives 1. For key a;c;d, two picks give 66 and so 2, and
     * four picks give 133 and so 1. currentMarks and wrongPenalty are not used, and the key must
     * hold at least one option or the division fails.
     */
    fun calculateLevel(
        selectedOptions: String,
        correctOptions: String,
        currentMarks: Int,
        wrongPenalty: Int
    ): Int {

        val correctList = correctOptions.split(";").filter { it.isNotEmpty() }.sorted()
        val userList = selectedOptions.split(",").filter { it.isNotEmpty() }.sorted()

        val correctListLower = correctList.map { it.lowercase() }
        val userListLower = userList.map { it.lowercase() }
        // Share of the correct options that the user selected, in percent
        val percentage = userListLower.size * 100 / correctListLower.size
        val level = if (percentage == 100) {
            4
        } else if (percentage in 75..99) {
            3
        } else if (percentage in 51..74 || (percentage == 50 && userListLower.size == 2)) {
            2
        } else if (percentage == 50) {
            1
        } else {
            1
        }
        Log.e("check_multi_marks","correctOptions "+correctListLower+"--userOptions "+userListLower+"--"+level)
        return level
    }


    /**
     * A back press never leaves directly. It raises exitRequested and shows the cancelable exit
     * sheet with its close icon.
     */
    override fun onBackPressed() {
        exitRequested = true
        showBottomAlertDialog(
            "Are you sure you want to exit?",
            "All progress will be lost and you have to start again.",
            "Exit Test",
            true,
            true
        )
    }


    /**
     * Keeps the screen on during the test, registers the palette click handler, builds the
     * presenter and resets show_review to 0. On VERSION_CODES.M and later, setupTest runs only
     * once storage permission is granted, and a refusal shows the permission dialog instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_full_length_test)
        presenter2.setClickHandler(this)
        Log.e("check_screen", "FullLengthTestActivity")
        val tvReset = findViewById<TextView>(R.id.tvReset)
        tvReset.setPaintFlags(tvReset.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        presenter = TestPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )
        PrefsHelper.getInstance().putString(this, "show_review", "0")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestStoragePermission(this) { isGranted ->
                if (isGranted) {
                    setupTest()
                } else {
                    PermissionHelper.showPermissionDialog(this, true, requestPermission = AppSettingsOpener(this))
                }
            }
        } else {
            setupTest()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // A progress dialog still showing would leak its window once the activity is gone.
        progressDialog?.dismiss()
    }

    /**
     * Starts the countdown once per activity. The guard below makes later calls from section
     * switches do nothing.
     */
    fun startCountdown() {
        if (countDownTimer != null) return // Prevent duplicate timers
        val timeZone = TimeZone.getTimeZone("Asia/Kolkata")
        dateFormatter.timeZone = timeZone
        // The window end is startTime shifted by AppController.addHours(…, 3). endTime is that end
        // minus currentTime, minus remainingMillis2. With an end three hours after a 10:00:00
        // start and a current time of 11:30:00, endTime is 5,400,000 ms when remainingMillis2 is
        // 0.
        val startTimeMillis = dateFormatter.parse(startTime)!!.let {
            AppController.getInstance().addHours(it, 3).time
        }
        val currentTimeMillis = dateFormatter.parse(currentTime)!!.time
        val remainingTime2 = (startTimeMillis - currentTimeMillis)
        endTime = remainingTime2 - remainingMillis2
        // ExamCountDownTimer gets the remaining length in milliseconds together with this
        // activity.
        countDownTimer = ExamCountDownTimer(endTime, this).apply { start() }
    }


    /**
     * Final submission of the open section. It scores the section, counts answers and posts
     * everything to the live or full-length final endpoint, with the same map fields as
     * submitTestSection.
     */
    fun submitTest() {
        Log.e("check_submit_button", "888" + " isLiveTest " + isLiveTest)
        Log.e("check_submit_live_test", "isLiveTest " + isLiveTest)
        try {
            scoreAttempts(examName)
            countAnsweredQuestions()
            val answersArray = buildAnswersJson()
            // With no questions, the id comes from the first Biology (NEET) or Maths question, so
            // that list must then hold at least one item.
            val testId2 = if (questions!!.isEmpty()) {
                if (examName == "NEET") {
                    biologyQuestions!![0].testId
                } else {
                    mathsQuestions!![0].testId
                }
            } else {
                questions!![0].testId
            }
            val params = HashMap<String, String>()
            params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
            params["test_id"] = testId2
            params["test_name"] = testName
            // formatElapsedTime runs before remain_milisecs is read, and it is what sets
            // remainingMillis, so these two lines must keep this order.
            params["total_time"] = formatElapsedTime()
            params["remain_milisecs"] = remainingMillis.toString()
            params["subject"] = currentSubject
            params["questions"] = answersArray.toString()
            params["attempt"] = attemptArray.toString()
            params["submit_ques"] = submittedCount.toString()
            params["marks_gained"] = answeredCount.toString()
            var totalMarks = ""
            var percentage = 0.0

            // Percentage of the exam's total. 90 marks in NEET give 50, and 20 in JEE_ADVANCE give
            // 30.303…, sent as 30.3 after flooring to two decimals. Zero or negative scores, and
            // unknown exams, are sent as 0.
            when (examName) {
                "NEET" -> {
                    totalMarks = "180"
                    percentage = (answeredCount.toDouble() / 180) * 100
                }

                "JEE_MAINS" -> {
                    totalMarks = "100"
                    percentage = (answeredCount.toDouble() / 100) * 100
                }

                "JEE_ADVANCE" -> {
                    totalMarks = "66"
                    percentage = (answeredCount.toDouble() / 66) * 100
                }
            }

            val decimalFormat = DecimalFormat("#.##")
            decimalFormat.roundingMode = RoundingMode.FLOOR

            params["total_marks"] = totalMarks
            if (percentage<=0){
                params["percentage"] = "0"
            }else{
                params["percentage"] = decimalFormat.format(percentage)
            }

            Log.e("check_submit_fulllength", "fin total_marks " + totalMarks)
            Log.e("check_submit_fulllength", "fin score " + answeredCount)
            Log.e("check_submit_fulllength", "fin testId: " + testId2)
            Log.e("check_submit_fulllength", "fin attemptArray " + attemptArray?.length())
            Log.e("check_submit_fulllength", "fin testName " + testName)
            Log.e("check_submit_fulllength", "fin currentSectionNew " + currentSubject)
            if (isLiveTest) {
                presenter?.saveProgress(
                    "submit_new_live_test_final_new_flow",
                    params
                )
            } else {
                presenter?.submitFullTest(
                    "submit_full_length_test_final_new_flow",
                    params
                )
            }
        } catch (e: Exception) {
            // Failures are logged, and the request is not sent.
            e.printStackTrace()
            Log.e("check_submit_fulllength", "999 " + e.message)
            Log.e("submit_full_test", "final")
        }
    }


    /**
     * Builds the submit confirmation. isSecondSubject switches it to the Times Up text and
     * relabels btnSubmit. Confirming runs onSubmitFinalTest, and every dismissal runs
     * onSubmitDialogDismissed.
     */
    fun showSubmitDialog() {
        Log.e("check_submit_button", "222")
        val dialog = Dialog(this).apply {
            confirmDialog = this
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_submit_test)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val btnSubscribe: Button? = dialog.findViewById(R.id.btnSubscribe)
        val tvCancel: TextView? = dialog.findViewById(R.id.tvCancel)
        val tvTitle: TextView? = dialog.findViewById(R.id.tvTitle)
        val tvTitleDescription: TextView? = dialog.findViewById(R.id.tvTitleDescription)

        tvTitle?.text = "Submit Test"
        if (isSecondSubject) {
            tvTitle?.text = "Times Up!"
            tvTitleDescription?.text = ""
            findViewById<Button>(R.id.btnSubmit)?.text = "Submit Test"
        } else {
            tvTitleDescription?.text = "Are you sure you want to submit the test?"
        }
        tvCancel?.setOnClickListener({ onFinishDialogClick(this, it) })
        btnSubscribe?.setOnClickListener { onSubmitFinalTest(this, it) }
        dialog.setOnDismissListener { onSubmitDialogDismissed(this, it) }
        // This replaces the tvCancel listener set above, so cancelling runs onDismissDialogClick.
        // Both handlers only dismiss the dialog, which then runs onSubmitDialogDismissed.
        tvCancel?.setOnClickListener({ onDismissDialogClick(this, it) })

        // Showing a dialog on a finishing activity can fail for lack of a valid window, so it is
        // skipped then.
        if (!isFinishing) {
            dialog.show()
        }
    }


    /**
     * The scoring and counting calls run first, and the map then reads answeredCount,
     * submittedCount and attemptArray as they stand afterwards.
     */
    fun submitTestSection() {
        // Shows the AppUtils progress dialog. onReportLoaded's AppUtils.dismissDialog, or the
        // catch below, closes it.
        with(AppUtils) { showProgressDialog() }
        try {
            scoreAttempts(examName)
            countAnsweredQuestions()
            val answers = buildAnswersJson()
            // With no questions loaded, the id comes from the first Biology question (NEET) or the
            // first Maths question. If that list is null or empty, the exception is logged, the
            // loading dialog is closed and no request is posted.
            val sectionTestId = if (questions!!.isEmpty()) {
                if (examName == "NEET") {
                    biologyQuestions!![0].testId
                } else {
                    mathsQuestions!![0].testId
                }
            } else {
                questions!![0].testId
            }
            val map = HashMap<String, String>()
            map["user_id"] = PrefsHelper.getInstance().getString(this, "id")
            map["test_id"] = sectionTestId
            map["test_name"] = testName
            // Same ordering rule as in submitTest: formatElapsedTime sets remainingMillis before
            // the next line reads it.
            map["total_time"] = formatElapsedTime()
            map["remain_milisecs"] = remainingMillis.toString()
            map["subject"] = currentSubject
            map["questions"] = answers.toString()
            map["attempt"] = attemptArray.toString()
            map["submit_ques"] = submittedCount.toString()
            map["marks_gained"] = answeredCount.toString()

            var totalMarks = ""
            // Same percentages as submitTest. For example, 45 marks in JEE_MAINS give 45, and an
            // unknown exam gives 0.0 with an empty total_marks.
            val percentage: Double = when (examName) {
                "JEE_MAINS" -> {
                    totalMarks = "100"
                    answeredCount.toDouble() / 100 * 100
                }
                "NEET" -> {
                    totalMarks = "180"
                    answeredCount.toDouble() / 180 * 100
                }
                "JEE_ADVANCE" -> {
                    totalMarks = "66"
                    answeredCount.toDouble() / 66 * 100
                }
                else -> 0.0
            }
            val format = DecimalFormat("#.##")
            format.roundingMode = RoundingMode.FLOOR
            map["total_marks"] = totalMarks
            if (percentage <= 0.0) {
                map["percentage"] = "0"
            } else {
                map["percentage"] = format.format(percentage)
            }

            Log.e("check_submit_fulllength", "sec total_marks $totalMarks")
            Log.e("check_submit_fulllength", "sec score $answeredCount")
            Log.e("check_submit_fulllength", "sec testId: $sectionTestId")
            Log.e("check_submit_fulllength", "sec attemptArray ${attemptArray?.length()}")
            Log.e("check_submit_fulllength", "sec testName $testName")
            Log.e("check_submit_fulllength", "sec currentSectionNew $currentSubject")
            Log.e("check_submit_fulllength", "sec ---------------------------------------------------------")

            // Both variants go through loadReport, with different endpoint names.
            if (isLiveTest) {
                presenter?.loadReport("submit_new_live_test_section_new_flow", map)
            } else {
                presenter?.loadReport("submit_full_length_test_section_new_flow", map)
            }
        } catch (ex: Exception) {
            Log.e("check_submit_button", "exception 1 " + ex.message)
            ex.printStackTrace()
            AppUtils.dismissDialog()
            progressDialog?.dismiss()
        }
    }


    /**
     * Restarts the per-question clock on the page the pager shows.
     */
    fun startTimer() {

        Log.e("test", "track duration")
        // Timing starts on the page on screen, also when a section's questions have just been set.
        correctCount2 = findViewById<WrapContentViewPager>(R.id.viewPager)?.currentItem ?: 0

        // elapsedMillis restarts at 0, the handler is created once on the main looper, and any
        // pending tick is removed before the new runnable is posted, so one tick chain runs. The
        // first tick comes after 1000 ms.
        elapsedMillis = 0
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
        }
        timerRunnable2?.let { timerHandler?.removeCallbacks(it) }
        timerRunnable2 = Runnable { onTimerTick(this) }
        timerHandler?.postDelayed(timerRunnable2!!, 1000)

    }


    /**
     * Installs a freshly loaded question list for the section named by currentSection2. Earlier
     * answers for that section are copied into the new list, and a section without a stash gets a
     * new attemptArray. The pager, palette grid and timers are then set up as in selectSection.
     */
    override fun onDataLoaded(response: JSONObject) {
        AppUtils.dismissDialog()
        Log.e("check_submit_fulllength", "onLoadNewFullLengthTest: $response")
        try {
            isTestLoaded = true
            if (response.has("is_attempted")) {
                response.getBoolean("is_attempted")
            }
            val questionType = object : TypeToken<List<QuestionDetail>>() {}.type
            val attemptType = object : TypeToken<List<Any>>() {}.type
            // The attempt array is parsed only for the log.
            if (response.has("attempt") && !response.isNull("attempt")) {
                val attempts: List<Any> = gson.fromJson(response.getJSONArray("attempt").toString(), attemptType)
                Log.e("check_live_test", "attempt: $attempts")
            }
            // A missing data array throws here. The catch below only logs it, and questions is not
            // yet replaced.
            val questionList: List<QuestionDetail> = gson.fromJson(response.getJSONArray("data").toString(), questionType)
            Log.e("check_submit_fulllength", "questionList " + questionList.size)
            Log.e("check_submit_fulllength", "onLoadNewFullLengthTest: " + Gson().toJson(questionList))
            showAlertOnUiThread(false)
            showLayout("test_layout")
            // questions points at the new list before the branch below, because createAttemptArray
            // sizes the array from it.
            questions = questionList

            findViewById<GradientTextView>(ViewIds.questionCounter)?.text = "Question 01 / " + questions!!.size

            findViewById<RecyclerView>(R.id.qRecyclerView)?.layoutManager = GridLayoutManager(this, 5)

            questionAdapter = QuestionNavAdapter(null).apply { setFallbackQuestions(questions) }
            questionAdapter?.setSelectedPosition(0)
            questionAdapter?.setSelectionListener(object : ValueCallback<Int> {
                override fun accept(value: Int) {
                    findViewById<WrapContentViewPager>(R.id.viewPager)?.currentItem = value
                }
            })
            findViewById<RecyclerView>(R.id.qRecyclerView)?.adapter = questionAdapter

            findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE

            when (currentSection2) {
                "CHEMISTRY" -> {
                    // The stash decides. With none, this is a first load and a new attemptArray is
                    // made. Otherwise answers move from the old list into the new one and
                    // attemptArray stays as it is, so recorded times survive a reload.
                    // copyUserAnswers returns the new list, so questions and chemistryQuestions
                    // end up as the same list.
                    if (chemistryAttemptArray == null) {
                        createAttemptArray()
                    } else {
                        questions = chemistryQuestions?.let { copyUserAnswers(it, questionList) }
                    }
                    findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                    findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                    findViewById<Button>(R.id.btnSubmit)?.text = "Next Section"
                    chemistryQuestions = questionList
                }
                "MATHS" -> {
                    // Maths tests its question list rather than its stash to tell a first load
                    // from a reload.
                    if (mathsQuestions == null) {
                        createAttemptArray()
                    } else {
                        questions = copyUserAnswers(mathsQuestions ?: emptyList(), questionList)
                    }
                    mathsQuestions = questionList
                    findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                    findViewById<Button>(R.id.btnSubmit)?.text = "Next Section"
                }
                "PHYSICS" -> {
                    // Physics also sets isPhysicsLoaded and leaves btnSubmit's label unchanged.
                    if (physicsAttemptArray == null) {
                        createAttemptArray()
                    } else {
                        questions = physicsQuestions?.let { copyUserAnswers(it, questionList) }
                    }
                    findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                    findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                    isPhysicsLoaded = true
                    physicsQuestions = questionList
                }
                "ZOOLOGY" -> {
                    if (zoologyAttemptArray == null) {
                        createAttemptArray()
                    } else {
                        questions = zoologyQuestions?.let { copyUserAnswers(it, questionList) }
                    }
                    zoologyQuestions = questionList
                    findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                    findViewById<Button>(R.id.btnSubmit)?.text = "Next Section"
                }
                "BIOLOGY" -> {
                    if (botanyAttemptArray == null) {
                        createAttemptArray()
                    } else {
                        questions = biologyQuestions?.let { copyUserAnswers(it, questionList) }
                    }
                    biologyQuestions = questionList
                    findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                    findViewById<Button>(R.id.btnSubmit)?.text = "Next Section"
                }
                "BOTANY" -> {
                    // BOTANY shares biologyQuestions and botanyAttemptArray with BIOLOGY, so
                    // answers from either section carry over into the other.
                    if (botanyAttemptArray == null) {
                        createAttemptArray()
                    } else {
                        questions = biologyQuestions?.let { copyUserAnswers(it, questionList) }
                    }
                    biologyQuestions = questionList
                    findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                    findViewById<Button>(R.id.btnSubmit)?.text = "Next Section"
                }
            }

            // questions must be set by now. A null here is caught below and only logged.
            testPagerAdapter.questions = questions!!
            testPagerAdapter.numericalCount = correctCount
            testPagerAdapter.multipleCount = correctMarks
            testPagerAdapter.singleCount = sectionQuestionLimit
            findViewById<WrapContentViewPager>(R.id.viewPager)?.adapter = testPagerAdapter
            startCountdown()
            startTimer()
            // An empty list still reaches the pager, and the toast asks the user to retry.
            if (questions!!.isEmpty()) {
                Toast.makeText(this, "Please check internet and retry", Toast.LENGTH_SHORT).show()
            }
        } catch (ex: Exception) {
            Log.e("check_live_test", "catch: " + ex.message)
            ex.printStackTrace()
        }
    }


    /**
     * Runs after a section post. exitRequested ends the screen, and callSubmitButton sends the
     * final submission. Otherwise the next subject opens: the chip the user tapped, or the next
     * one in order.
     */
    override fun onReportLoaded(response: JSONObject) {

        Log.e("check_submit_button","555")
        AppUtils.dismissDialog()

        try {

            if (exitRequested) {
                finish()

            } else {

                Log.e("check_submit_button","666 callSubmitButton $callSubmitButton")

                if (callSubmitButton) {
                    Log.e("check_submit_button","777")
                    submitTest()
                } else {
                    if (isSectionChanged) {
                        isSectionChanged = false
                        currentSubject = sectionName

                    } else {
                        // Order: Maths, Chemistry, Physics; for NEET, Botany, Zoology, Chemistry,
                        // Physics. Biology goes to Chemistry. Physics maps to itself, and
                        // selectSection returns at once when Physics is already open.
                        when (currentSubject) {
                            "Maths" -> currentSubject = "Chemistry"
                            "Chemistry" -> currentSubject = "Physics"
                            "Physics" -> currentSubject = "Physics"
                            "Botany" -> if (examName == "NEET") currentSubject =
                                "Zoology" else currentSubject = "Chemistry"
                            "Zoology" -> currentSubject = "Chemistry"
                            "Biology" -> currentSubject = "Chemistry"
                        }
                    }
                    // selectSection takes the title-case label and works out the upper-case key
                    // itself.
                    selectSection(currentSubject)
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e("submit_full_test", "onSubmitTestSection ${ex.printStackTrace()}")
        }
    }


    /**
     * One object per question of the open section, in order: its key, ids, concept, difficulty,
     * image, type and the answer as stored. A skipped answer stays empty here, whereas
     * attemptArray holds skip. The array is sent as the questions field.
     */
    fun buildAnswersJson(): JSONArray {
        val array = JSONArray()
        for (i in questions!!.indices) {
            val obj = JSONObject()

            obj.put("correct_answer", questions!![i].correctAnswer)
            obj.put("post_id", questions!![i].postId)
            obj.put("test_id", questions!![i].testId)

            obj.put("concept_involved", questions!![i].conceptInvolved)
            obj.put("conceptname", questions!![i].conceptName)
            obj.put("question_difficulty", questions!![i].questionDifficulty)
            obj.put("difficultyname", questions!![i].difficultyName)
            obj.put("image", questions!![i].image)
            obj.put("question_type", questions!![i].questionType)

            obj.put("user_answer", questions!![i].userAnswer)
            obj.put("typename", questions!![i].typeName)

            array.put(obj)
        }
        return array
    }
}

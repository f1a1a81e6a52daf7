package com.welvodor.fulllengthtest

import android.app.Dialog
import android.os.CountDownTimer
import android.os.Handler
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import callback.ActivityCallback
import com.google.gson.e_2
import com.welvodor.R
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.SectionAdapter
import com.welvodor.utils.WrapContentViewPager
import app.ids.ViewIds
import java.text.SimpleDateFormat
import app.model.QuestionDetail
import app.model.TestQuestion
import org.json.JSONArray
import org.json.JSONObject
import app.question.PaletteAdapter
import app.question.QuestionNavAdapter
import app.tests.TestPresenter
import testpager.TestPagerAdapter

class FullLengthTestActivity : AppCompatActivity(), ActivityCallback,
    PaletteAdapter.PaletteClickListener {

    lateinit var loadingDialog: Dialog
    private var progressDialog: Dialog? = null
    private var confirmDialog: Dialog? = null

    private val sectionNames = ArrayList<String>()
    private var currentSubject = ""
    private var currentSection = ""
    private var currentQuestion = 0

    private var correctCount = 0
    private var correctMarks = 0
    private var sectionQuestionLimit = 0

    private var testQuestions = ArrayList<TestQuestion>()
    private var paletteStatuses = ArrayList<Int>()

    private var testId = ""
    private var examName = ""
    private var testName = ""
    private var sessionId = ""
    private var currentSection2 = ""
    private var courseId = ""
    private var isLiveTest = true
    private var isSectionChanged = false

    private var startTime = ""
    private var currentTime = ""
    /**
     * Uses the default locale; SimpleDateFormat is not thread-safe, so use it from one thread
     * only.
     */
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    private var gradeSettings: JSONObject? = null
    lateinit var currentTestData: TestPagerAdapter

    private val gson = e_2()

    private var timerHandler: Handler? = null
    private var timerRunnable2: Runnable? = null
    private var countDownTimer: CountDownTimer? = null
    private var remainingMillis: Long = 0
    private var remainingMillis2: Long = 0

    private var pausedTime: Long = 0
    private var endTime: Long = 0

    private var questionAdapter: QuestionNavAdapter? = null


    /**
     * Hides the action bar and the toolbar md when run.
     */
    private val timerRunnable = object : Runnable {
        override fun run() {
            supportActionBar?.f()
            findViewById<Toolbar>(ViewIds.md)?.setVisibility(View.GONE)
        }
    }

    private var isMathsSection = false
    private var isNeetTest = false

    private var mathsAttemptCount = 0
    private var botanyAttemptCount = 0
    private var chemistryAttemptCount = 0
    private var chemistrySavedIndex = 0
    private var biologySavedIndex = 0
    private var zoologyAttemptCount = 0
    private var maxReachedIndex = 0
    private var isSecondSubject: Boolean = false
    private var answeredCount = 0
    private var answeredCount2 = 0
    private var answeredCount3 = 0
    private var correctCount2 = 0
    private var correctCount3 = 0
    private var physicsScore = 0
    private var botanyScore = 0
    private var chemistryPosition = 0
    private var chemistryAnswered = 0
    private var attemptArray: JSONArray? = null
    private var mathsAttemptArray: JSONArray? = null
    private var physicsAttemptArray: JSONArray? = null
    private var chemistryAttemptArray: JSONArray? = null
    private var botanyAttemptArray: JSONArray? = null
    private var zoologyAttemptArray: JSONArray? = null

    private var callSubmitButton: Boolean = false

    private var exitRequested = false

    private var sectionIndex = 0
    private var questions: List<QuestionDetail>? = null

    private var progressBar: ProgressBar? = null
    private var elapsedMillis = 0
    private var timerView: TextView? = null
    private var percentText: TextView? = null
    private var subjectAdapter: SectionAdapter? = null

    private var finished = false

    private var submittedCount = 0
    private var physicsQuestions: List<QuestionDetail>? = null
    private var chemistryQuestions: List<QuestionDetail>? = null
    private var mathsQuestions: List<QuestionDetail>? = null
    private var zoologyQuestions: List<QuestionDetail>? = null
    private var botanyQuestions: List<QuestionDetail>? = null

    private var hasGradeSettings: Boolean = false
    private var isAdvancedMode: Boolean = false

    private var isFirstSection: Boolean = true

    private var subjectKey: String = ""

    private val presenter2 = lazy { ResultFactory }
    private var presenter: TestPresenter? = null


    private var currentSection3: String = ""


    /**
     * Also writes remainingMillis as endTime - pausedTime, so calling this to build the label
     * updates the stored remaining time too.
     */
    private fun formatElapsedTime(): String {
        remainingMillis = endTime - pausedTime
        val milli = remainingMillis

        // Each part is taken modulo its unit, e.g. 3725000 ms gives 1 h, 2 min, 5 s, shown as
        // "01:02:05".
        val seconds = (milli / 1000).toInt() % 60
        val minutes = (milli / 60000 % 60).toInt()
        // Hours wrap at 24, so a span of 25 hours shows as "01".
        val hours = (milli / 3600000 % 24).toInt()

        Log.e("TestActivity", "milli: $milli hours: $hours min: $minutes seconds: $seconds")

        val hours2 = "$hours"
        val minutes2 = "$minutes"
        val seconds3 = "$seconds"
        // Only one-character strings get a leading zero, so each part is always at least two
        // characters wide.
        val hours3 = if (hours2.length == 1) "0$hours2" else hours2
        val minutes3 = if (minutes2.length == 1) "0$minutes2" else minutes2
        val seconds4 = if (seconds3.length == 1) "0$seconds3" else seconds3
        return "$hours3:$minutes3:$seconds4"
    }

    private fun onBackClicked(activity: FullLengthTestActivity, view: View) {
        activity.onBackPressed()
    }

    private fun toggleSectionList(activity: FullLengthTestActivity, view: View) {
        // The visibility of list ga decides the direction: w5 follows the list and D3 turns 180
        // degrees while open, back to 0 when closed.
        if (activity.findViewById<RecyclerView>(ViewIds.ga)?.getVisibility() == View.VISIBLE) {
            activity.findViewById<RecyclerView>(ViewIds.ga)?.setVisibility(View.GONE)
            activity.findViewById<ImageView>(ViewIds.w5)?.setVisibility(View.GONE)
            activity.findViewById<ImageView>(ViewIds.D3)?.setRotation(0f)
        } else {
            activity.findViewById<RecyclerView>(ViewIds.ga)?.setVisibility(View.VISIBLE)
            activity.findViewById<ImageView>(ViewIds.w5)?.setVisibility(View.VISIBLE)
            activity.findViewById<ImageView>(ViewIds.D3)?.setRotation(180f)
        }
    }

    private fun onSubmitClicked(activity: FullLengthTestActivity, view: View) {
        activity.showQuestionPalette()
    }

    private fun onFinishSectionClicked(activity: FullLengthTestActivity, view: View) {
        Log.e("check_submit_button", "111")
        // The flag and the physicsAttemptArray snapshot are set before the submit dialog opens.
        activity.callSubmitButton = true
        activity.physicsAttemptArray = activity.attemptArray
        activity.showSubmitDialog()
    }

    private fun onFinishTestClicked(activity: FullLengthTestActivity, view: View) {
        Log.e("check_submit_button", "111")
        activity.callSubmitButton = true
        activity.physicsAttemptArray = activity.attemptArray
        activity.showSubmitDialog()
    }

    private fun onRetryClicked(activity: FullLengthTestActivity, view: View) {
        activity.loadLiveTest()
    }

    private fun onNextSectionClicked(activity: FullLengthTestActivity, view: View) {
        // A "Finish" label on Y7 means there is no section to move to; the attempts are stored as
        // chemistryAttemptArray and the submit dialog opens instead of advancing.
        if (activity.findViewById<Button>(ViewIds.Y7)?.getText() == "Finish") {
            activity.chemistryAttemptArray = activity.attemptArray
            activity.showSubmitDialog()
            return
        }
        // Section order: CHEMISTRY to PHYSICS, BOTANY to ZOOLOGY, and BIOLOGY, ZOOLOGY or MATHS to
        // CHEMISTRY. Any other value matches no branch and reshows the current questions.
        when (activity.currentSection2) {
            "CHEMISTRY" -> {
                val button = activity.findViewById<Button>(ViewIds.K3)
                button?.visibility = View.GONE
                activity.isMathsSection = true
                val button2 = activity.findViewById<Button>(ViewIds.Y7)
                button2?.visibility = View.GONE
                // The count and attempt array of the section being left are saved before the next
                // section's values are loaded into the same adapter and attemptArray, which would
                // otherwise overwrite them.
                activity.chemistryAttemptCount = activity.getTestPagerAdapter().getAttemptedNumerical()
                activity.chemistryAttemptArray = activity.attemptArray /*get array of attempt*/
                activity.currentSection2 = "PHYSICS"
                activity.selectSubject("PHYSICS")
                // With no cached questions for the next subject, the count is reset to 0 and they
                // are fetched; the return skips the shared tail below, which needs questions set.
                if (activity.physicsQuestions == null || activity.physicsQuestions?.isEmpty() == true) {
                    val button3 = activity.findViewById<Button>(ViewIds.Y7)
                    button3?.visibility = View.GONE
                    activity.getTestPagerAdapter().setAttemptedNumerical(0)
                    activity.loadLiveTest()
                    return
                } else {
                    // This branch restores chemistrySavedIndex and physicsAttemptArray as the
                    // adapter's count and attempt array.
                    activity.getTestPagerAdapter().setAttemptedNumerical(activity.chemistrySavedIndex)/* get to saved count*/
                    activity.attemptArray = activity.physicsAttemptArray/*get to saved attempt array*/
                    Log.e(
                        "check_full_length_crs",
                        "22 physicsAttemptArray " + activity.attemptArray?.length()
                    )
                    activity.questions = activity.physicsQuestions
                }
            }

            "BOTANY" -> {
                val button = activity.findViewById<Button>(ViewIds.K3)
                button?.visibility = View.GONE
                activity.isMathsSection = false
                val button2 = activity.findViewById<Button>(ViewIds.Y7)
                button2?.visibility = View.GONE
                // BOTANY and BIOLOGY both save into biologySavedIndex and botanyAttemptArray.
                activity.biologySavedIndex = activity.getTestPagerAdapter().getAttemptedNumerical()
                activity.botanyAttemptArray = activity.attemptArray /*get array of attempt*/
                activity.currentSection2 = "ZOOLOGY"
                activity.selectSubject("ZOOLOGY")
                if (activity.zoologyQuestions == null || activity.zoologyQuestions?.isEmpty() == true) {
                    activity.getTestPagerAdapter().setAttemptedNumerical(0)
                    activity.loadLiveTest()
                    return
                } else {
                    activity.getTestPagerAdapter().setAttemptedNumerical(activity.zoologyAttemptCount)/* get to saved count*/
                    activity.attemptArray = activity.zoologyAttemptArray/*get to saved attempt array*/
                    Log.e(
                        "check_full_length_crs",
                        "33 chemistryAttemptArray " + activity.attemptArray?.length()
                    )
                    activity.questions = activity.zoologyQuestions
                }
            }

            "BIOLOGY" -> {
                val button = activity.findViewById<Button>(ViewIds.K3)
                button?.visibility = View.GONE
                activity.isMathsSection = false
                val button2 = activity.findViewById<Button>(ViewIds.Y7)
                button2?.visibility = View.GONE
                activity.biologySavedIndex = activity.getTestPagerAdapter().getAttemptedNumerical()
                activity.botanyAttemptArray = activity.attemptArray /*get array of attempt*/
                activity.currentSection2 = "CHEMISTRY"
                activity.selectSubject("CHEMISTRY")
                if (activity.chemistryQuestions == null || activity.chemistryQuestions?.isEmpty() == true) {
                    activity.getTestPagerAdapter().setAttemptedNumerical(0)
                    activity.loadLiveTest()
                    return
                } else {
                    activity.getTestPagerAdapter().setAttemptedNumerical(activity.chemistryAttemptCount)/* get to saved count*/
                    activity.attemptArray = activity.chemistryAttemptArray/*get to saved attempt array*/
                    Log.e(
                        "check_full_length_crs",
                        "33 chemistryAttemptArray " + activity.attemptArray?.length()
                    )
                    activity.questions = activity.chemistryQuestions
                }
            }

            "ZOOLOGY" -> {
                val button = activity.findViewById<Button>(ViewIds.K3)
                button?.visibility = View.GONE
                activity.isMathsSection = false
                val button2 = activity.findViewById<Button>(ViewIds.Y7)
                button2?.visibility = View.GONE
                activity.zoologyAttemptCount = activity.getTestPagerAdapter().getAttemptedNumerical()
                activity.zoologyAttemptArray = activity.attemptArray /*get array of attempt*/
                activity.currentSection2 = "CHEMISTRY"
                activity.selectSubject("CHEMISTRY")
                if (activity.chemistryQuestions == null || activity.chemistryQuestions?.isEmpty() == true) {
                    activity.getTestPagerAdapter().setAttemptedNumerical(0)
                    activity.loadLiveTest()
                    return
                } else {
                    activity.getTestPagerAdapter().setAttemptedNumerical(activity.chemistryAttemptCount)/* get to saved count*/
                    activity.attemptArray = activity.chemistryAttemptArray/*get to saved attempt array*/
                    Log.e(
                        "check_full_length_crs",
                        "33 chemistryAttemptArray " + activity.attemptArray?.length()
                    )
                    activity.questions = activity.chemistryQuestions
                }
            }

            "MATHS" -> {
                val button = activity.findViewById<Button>(ViewIds.K3)
                button?.visibility = View.GONE
                activity.isMathsSection = false
                val button2 = activity.findViewById<Button>(ViewIds.Y7)
                button2?.visibility = View.GONE
                activity.mathsAttemptCount = activity.getTestPagerAdapter().getAttemptedNumerical()
                activity.mathsAttemptArray = activity.attemptArray /*get array of attempt*/
                activity.currentSection2 = "CHEMISTRY"
                activity.selectSubject("CHEMISTRY")
                if (activity.chemistryQuestions == null || activity.chemistryQuestions?.isEmpty() == true) {
                    activity.getTestPagerAdapter().setAttemptedNumerical(0)
                    activity.loadLiveTest()
                    return
                } else {
                    activity.getTestPagerAdapter().setAttemptedNumerical(activity.chemistryAttemptCount)/* get to saved count*/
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
        activity.findViewById<TextView>(ViewIds.v8).visibility = View.VISIBLE
        // The null check comes first, so the !! on isShowing is reached only with a dialog.
        if (activity.progressDialog != null && activity.progressDialog?.isShowing()!!) {
            activity.progressDialog?.dismiss()
        }
        val testPagerAdapter = activity.getTestPagerAdapter()
        // Throws if questions was never loaded, which can happen when a branch with no reload
        // reaches this line first.
        testPagerAdapter.setQuestions(activity.questions!!)
        activity.getTestPagerAdapter().setNumericalCount(activity.correctCount)
        activity.getTestPagerAdapter().setMultipleCount(activity.correctMarks)
        activity.getTestPagerAdapter().setSingleCount(activity.sectionQuestionLimit)
        // The adapter is set again so the pager rebuilds its pages from the new question list.
        activity.findViewById<WrapContentViewPager?>(ViewIds.ka)?.adapter = activity.getTestPagerAdapter()
        // Countdown and timer start only after the pager holds the new section.
        activity.startCountdown()
        activity.startTimer()
    }

    private fun loadLiveTest() {
        AppUtils.showLoader(this)
        Log.e("check_full_length", "loadNewLiveTest:")
        val headers: MutableMap<String, Any?> = ArrayMap()
        // The subject sent is currentSection2, so it must already name the section to load.
        headers["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        headers["test_id"] = testId
        headers["subject"] = currentSection2
        Log.e("check_live_test", "liveTest: $headers")
        Log.e("check_live_test", "isLiveTest: $isLiveTest")
        Log.e("check_live_test", "currentSection: $currentSection2")
        // isLiveTest chooses which presenter call and request key are used; with a null presenter
        // no request is made.
        if (isLiveTest) {
            presenter?.loadTopicDetails("load_new_live_test_new_flow", headers)
        } else {
            // Full Length Test Mode
            presenter?.loadSubjects("load_full_length_test_new_flow", headers)
        }
    }

    private fun showBottomAlertDialog(
        title: String,
        description: String,
        buttonText: String,
        isCancelable: Boolean,
        showCancelIcon: Boolean
    ) {
        Log.e("check_exit_test", "showAlertDialog")
        val dialog = Dialog(this, R.style.DialogStyle)
        // requestFeature must run before setContentView, or Android throws.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        // When not cancelable, both back and outside touches are ignored; when cancelable, an
        // outside touch also closes the dialog.
        if (!isCancelable) {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        } else {
            dialog.setCanceledOnTouchOutside(true)
        }

        dialog.setContentView(R.layout.bottom_alert_dialog)
        // Applied after setContentView so the dialog spans the full width at the bottom.
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The layout bottom_alert_dialog must contain title, cancel, description and
        // request_permission, or these !! throw.
        val titleText = dialog.findViewById<TextView>(R.id.title)!!
        titleText.text = title
        val cancelImage = dialog.findViewById<ImageView>(R.id.cancel)!!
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
        btnOk.setOnClickListener(DialogExitListener(dialog, this))
        dialog.show()
    }

    private fun showAlertOnUiThread(shouldShow: Boolean) {
        // Posted to the main thread because view changes must run there; callers may be on another
        // thread.
        runOnUiThread { toggleLoading(shouldShow, this) }
    }
}

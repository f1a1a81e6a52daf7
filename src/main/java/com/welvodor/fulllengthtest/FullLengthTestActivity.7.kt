package com.welvodor.fulllengthtest

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.api2.RestApi
import callback.ActivityCallback
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.fulllengthtestperformance.FullLengthTestCompletionActivity
import com.welvodor.utils.PermissionHelper
import com.welvodor.utils.PrefsHelper
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_full_length_test.*
import app.model.QuestionDetail
import org.json.JSONArray
import org.json.JSONObject
import app.question.PaletteAdapter
import testpager.TestPagerAdapter
import app.tests.TestPresenter

class FullLengthTestActivity : AppCompatActivity(), ActivityCallback, PaletteAdapter.PaletteClickListener {

    override fun onQuestionClick(position: Int) {
        // The palette dialog is closed before the pager moves to the chosen question.
        getQuestionDialog().dismiss()
        viewPager.setCurrentItem(position)
    }

    val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private var presenter: TestPresenter? = null
    private var exitRequested = false
    var isSectionChanged = false
    private var isLiveTest = true
    var isSecondSubject = false
    private var answeredCount = 0
    private var remainingMillis: Long = 0
    private var remainingMillis2: Long = 0
    private var startTime = ""
    private var currentTime = ""
    private var endTime: Long = 0
    var pausedTime: Long = 0
    private var answeredCount3 = 0
    private var correctCount3 = 0

    private var questions: List<QuestionDetail>? = null

    private var sectionName = ""
    private var testId = ""
    private var courseId = ""
    private var examName = ""
    var currentSection = ""
    private var currentSubject = ""
    private var testName = ""

    lateinit var currentTestData: TestPagerAdapter

    override fun onFinalSubmitResponse(response: JSONObject) {
        Log.e("check_submit_button", "onSubmitFullTestFinal")
        Log.e("submit_full_test", "onSubmitFullTestFinal response " + response)
        Log.e("check_submit_live_test", "onSubmitFullTestFinal response " + response)
        confirmDialog?.dismiss()
        try {
            progressDialog?.dismiss()
            Toast.makeText(this, "Test Finished", Toast.LENGTH_LONG).show()
            // A live test leaves show_review at "1" and closes. Any other test opens the report
            // screen. onCreate resets the flag to "0" when a test starts.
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

    fun calculateMarks(
        selectedOptions: String,
        correctOptions: String,
        currentMarks: Int,
        wrongPenalty: Int
    ): Int {

        // Correct options are split on ";" but selected options on ",", so each string must use
        // its own separator. Order and letter case are ignored.
        val correctList = correctOptions.split(";").filter { it.isNotEmpty() }.sorted()
        val userList = selectedOptions.split(",").filter { it.isNotEmpty() }.sorted()

        val correctListLower = correctList.map { it.lowercase() }
        val userListLower = userList.map { it.lowercase() }

        // An exact match gives currentMarks. Any selected option outside the correct set gives
        // -wrongPenalty. A partial pick with no wrong option scores one mark per option chosen.
        // For example, correct "A;C;D" and selected "a,c" gives 2. An empty selection gives 0,
        // unless the correct list is also empty.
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

    override fun onBackPressed() {
        // Back does not leave at once. A confirmation dialog is shown, and the flag records that
        // back was pressed.
        exitRequested = true
        showBottomAlertDialog(
            "Are you sure you want to exit?",
            "All progress will be lost and you have to start again.",
            "Exit Test",
            true,
            true
        )
    }

    private var mathsQuestions: MutableList<QuestionDetail>? = null
    private var biologyQuestions: MutableList<QuestionDetail>? = null
    private var physicsQuestions: MutableList<QuestionDetail>? = null
    private var mathsAttemptArray: JSONArray? = null
    private var physicsAttemptArray: JSONArray? = null

    private var attemptArray: JSONArray? = null
    private var submittedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen stays on for the whole timed test.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_full_length_test)
        getPresenter().setClickHandler(this)
        Log.e("check_screen", "FullLengthTestActivity")
        tvReset.setPaintFlags(tvReset.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        presenter = TestPresenter(
            RestApi.createWithCredentials(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )
        PrefsHelper.getInstance().putString(this, "show_review", "0")
        // Below API 23 there is no runtime permission prompt, so the test is set up at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestStoragePermission(this) { isGranted ->
                if (isGranted) {
                    resumeTest()
                } else {
                    PermissionHelper.showPermissionDialog(this, true, listener = AppSettingsOpener(this))
                }
            }
        } else {
            setupTest()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so the dialog window does not outlive the activity.
        progressDialog?.dismiss()
    }

    private var countDownTimer: CountDownTimer? = null
    private var confirmDialog: Dialog? = null
    private var progressDialog: Dialog? = null
    fun startCountdown() {
        // Calling this more than once keeps the first timer running and does not start a second
        // one.
        if (countDownTimer != null) return // Prevent duplicate timers
        val timeZone = TimeZone.getTimeZone("Asia/Kolkata")
        dateFormatter.timeZone = timeZone
        // Both times are read as Asia/Kolkata wall-clock strings, so the timezone must be set
        // before parsing. An unparseable string throws here. The test window closes 3 hours after
        // startTime.
        val startTimeMillis = dateFormatter.parse(startTime)!!.let {
            AppController.getInstance().addHours(it, 3).time
        }
        val currentTimeMillis = dateFormatter.parse(currentTime)!!.time
        // For example, a start of 10:00 and a current time of 11:30 leave 5,400,000 ms.
        // remainingMillis2 is then taken off that.
        val remainingTime2 = (startTimeMillis - currentTimeMillis)
        endTime = remainingTime2 - remainingMillis2
        countDownTimer = ExamCountDownTimer(endTime, this).apply { start() }
    }

    private var chemistrySavedIndex = 0

    fun submitTest() {
        Log.e("check_submit_button", "888" + " isLiveTest " + isLiveTest)
        Log.e("check_submit_live_test", "isLiveTest " + isLiveTest)
        try {
            // These run first because they fill answeredCount and the attempt data that the params
            // below read.
            scoreAttempts(examName)
            countAnsweredQuestions()
            val answersArray = buildAnswersJson()
            // With no questions in the main list, the test id comes from the first biology
            // question for NEET and from the first maths question otherwise. That list must then
            // be non-empty.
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
            params["total_time"] = formatElapsedTime()
            params["remain_milisecs"] = remainingMillis.toString()
            params["subject"] = currentSubject
            params["questions"] = answersArray.toString()
            // A null attemptArray is sent as the text "null".
            params["attempt"] = attemptArray.toString()
            params["submit_ques"] = submittedCount.toString()
            params["marks_gained"] = answeredCount.toString()
            var totalMarks = ""
            var percentage = 0.0

            // An exam name not listed here leaves total_marks empty and percentage at 0.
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
            // FLOOR keeps at most two decimals without rounding up. A score of 123 out of 180 is
            // 68.333…, sent as "68.33".
            decimalFormat.roundingMode = RoundingMode.FLOOR

            params["total_marks"] = totalMarks
            // A zero or negative score, which penalties can produce, is sent as "0".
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
            // Live tests and other tests post to different endpoints. onFinalSubmitResponse
            // handles both replies.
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
            e.printStackTrace()
            Log.e("check_submit_fulllength", "999 " + e.message)
            Log.e("submit_full_test", "final")
        }
    }

    fun showSubmitDialog() {
        Log.e("check_submit_button", "222")
        val dialog = Dialog(this).apply {
            // Kept so that onFinalSubmitResponse can dismiss this dialog when the server replies.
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
            btnSubmit?.text = "Submit Test"
        } else {
            tvTitleDescription?.text = "Are you sure you want to submit the test?"
        }
        tvCancel?.setOnClickListener(this::onFinishDialogClick)
        btnSubscribe?.setOnClickListener { onSubmitFinalTest(it) }
        dialog.setOnDismissListener { onSubmitDialogDismissed(it) }
        tvCancel?.setOnClickListener(this::onDismissDialogClick)

        // Showing a dialog on an activity that is finishing would fail, so it is skipped.
        if (!isFinishing) {
            dialog.show()
        }
    }

}

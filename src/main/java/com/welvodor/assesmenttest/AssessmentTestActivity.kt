/*
 * Runs a timed, multi-section assessment in a single activity: maths or biology comes first, then
 * chemistry, then physics. initTest reports the test start through QuestionPresenter.
 * parseResponse then picks the section to show, and loadTest fetches that section's questions,
 * which arrive in onItemsLoaded and are shown page by page through TestPagerAdapter in a
 * ViewPager. Each section keeps its own question list and JSON attempt array in parallel fields,
 * and switching sections swaps them into questionList and attemptArray. A main-thread handler
 * times the current page, and that time is credited to the page's attempt entry when the page
 * changes. Submitting sends one section per request, and each onResponse call swaps in the next
 * section and submits it until physics is done and the activity finishes with RESULT_OK.
 */
package com.welvodor.assesmenttest

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.ResponseHandler
import app.api2.RestApi
import app.ids.ViewIds
import app.model.QuestionDetail
import app.model.TestQuestion
import app.question.PaletteAdapter
import app.question.QuestionNavAdapter
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PermissionHelper
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.SectionAdapter
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.WrapContentViewPager
import com.welvodor.utils.ZoomPageTransformer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject
import quiz.TestPagerAdapter
import questions.QuestionPresenter
import soup.neumorphism.NeumorphButton

/**
 * Acts as the presenter's ResponseHandler, so QuestionPresenter calls back into parseResponse,
 * onItemsLoaded and onResponse. Acts as the palette dialog's click listener, so onQuestionClick
 * can move the pager.
 */
class AssessmentTestActivity : AppCompatActivity(), ResponseHandler,
    PaletteAdapter.PaletteClickListener {

    /**
     * Ticker state owned by startTrackingDuration: the runnable re-posts itself on the handler
     * once a second, and each run adds 1000 to elapsedMillis; elapsedMillis is reset to 0 on every
     * restart and is added to an attempt's "seconds" entry when the page changes or the test is
     * submitted.
     */
    var runnable: Runnable? = null
    var handler: Handler? = null
    var elapsedMillis = 0
    /**
     * Set by startCountdown to the remaining test duration in milliseconds; formatTotalTime
     * reports this value minus startTimeMillis as the "total_time" parameter.
     */
    private var totalTimeMillis: Long = 0
    /**
     * A non-null value is the guard that makes startCountdown run once, so later section switches
     * reuse the same countdown; onDestroy cancels it and clears it.
     */
    private var countDownTimer: CountDownTimer? = null
    var startTimeMillis: Long = 0
    /**
     * Per-section tallies rebuilt from zero by calculateScore, and by countAnswered for
     * submittedCount, each time a section is submitted.
     */
    private var correctCount = 0
    private var wrongCount = 0
    private var skippedCount = 0
    private var submittedCount = 0
    /**
     * Questions of the section on screen. After onItemsLoaded the matching subject field holds the
     * same list object, so answers written into these QuestionDetail items are also seen through
     * that field.
     */
    var questionList: List<QuestionDetail>? = null
    /**
     * Per-subject question lists and attempt arrays hold each section's state while another
     * section is on screen; a section's pair is swapped into questionList and attemptArray when
     * the user enters it, and saved back from them when the user leaves it.
     */
    var mathsQuestions: List<QuestionDetail>? = null
    /**
     * Holds one JSONObject per question of questionList, in the same order. calculateScore,
     * countAnswered and the page timer address entries by question index, so the two must stay
     * aligned.
     */
    var attemptArray: JSONArray? = null
    var chemistryQuestions: List<QuestionDetail>? = null
    var mathsAttempts: JSONArray? = null
    var physicsQuestions: List<QuestionDetail>? = null
    var physicsAttempts: JSONArray? = null
    var biologyQuestions: List<QuestionDetail>? = null
    var chemistryAttempts: JSONArray? = null
    /**
     * Built in onCreate and again in initTest; every server call of this screen (start, load,
     * submit) goes through it.
     */
    private var instructionPresenter: QuestionPresenter? = null
    /**
     * Copies of testPagerAdapter.attemptedNumerical saved when a section is left and written back
     * into the adapter when the section is entered again.
     */
    var mathsAttemptedNumerical = 0
    var timerView: TextView? = null
    /**
     * currentIndex is the page whose time is being counted and credited; currentPosition just
     * mirrors the last page the pager selected.
     */
    var currentPosition = 0
    var chemistryAttemptedNumerical = 0
    var currentIndex = 0
    var physicsAttemptedNumerical = 0
    /**
     * Scores use +4 for a correct answer and -1 for a wrong one; calculateScore files any subject
     * that matches neither "Math" nor "PHYSICS" under chemistryScore.
     */
    private var totalScore = 0
    var biologyAttemptedNumerical = 0
    private var mathsScore = 0
    var biologyAttempts: JSONArray? = null
    private var physicsScore = 0
    private var chemistryScore = 0
    /**
     * testTime and currentTime come from intent extras and are parsed with dateFormat, so they
     * must follow its "yyyy-MM-dd HH:mm:ss" pattern.
     */
    private var statusText = ""
    private var testTime = ""
    private var currentTime = ""
    private var testCategory = ""
    private var testId = ""
    lateinit var testPagerAdapter: TestPagerAdapter
    /**
     * Created on first use; onCreate registers this activity as its click handler, and
     * showQuestionPalette refills it before each dialog.
     */
    val paletteAdapter: PaletteAdapter by lazy {
        PaletteAdapter()
    }
    /**
     * currentPage follows the pager, and maxPageVisited is the highest page reached so far;
     * showQuestionPalette grows maxPageVisited and uses both to colour the palette.
     */
    var currentPage: Int = 0
    private var maxPageVisited: Int = 0
    private var testQuestions = ArrayList<TestQuestion>()
    /**
     * Palette state codes rebuilt per dialog; the meaning of each number is given in
     * showQuestionPalette.
     */
    private var paletteStates: ArrayList<Int> = ArrayList()
    /**
     * While true, initTest shows the shared AppUtils progress dialog and reports the start;
     * showLoading later dismisses that dialog through AppUtils.dismissDialog.
     */
    private var isFirstLaunch = true
    private var isFirstQuestion = true
    /**
     * Built in initTest over the sections list, which lists the tabs in order: maths or biology at
     * 0, chemistry at 1, physics at 2.
     */
    lateinit var sectionsAdapter: SectionAdapter
    private val sections = ArrayList<String>()
    /**
     * Names of sections the user may not enter yet; initTest locks Chemistry and Physics, and the
     * next-section button unlocks them one at a time.
     */
    val lockedSections = ArrayMap<String, String>()
    lateinit var questionDialog: Dialog

    private val hideToolbarRunnable = Runnable {
        supportActionBar?.hide()
        findViewById<Toolbar>(ViewIds.toolbar)?.visibility = View.GONE
    }
    /**
     * When true, showSubmitDialog switches to its time-up form with no cancel option.
     */
    private var timeUp = false
    private var submitDialog: Dialog? = null
    var currentSubject: String = ""
    private var totalQuestions = 0
    var questionPaletteAdapter: QuestionNavAdapter? = null
    var progressDialog: Dialog? = null
    var progressBar: ProgressBar? = null
    var percentView: TextView? = null
    private var dialogButton: Button? = null
    /**
     * Its time zone is set to "Asia/Kolkata" before every parse in startCountdown and
     * parseResponse, so both intent timestamps are read in that zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val gson: Gson = Gson()
    private var testName = ""

    /**
     * Shows a non-titled dialog pinned to the bottom of the screen. closable decides whether back
     * or an outside touch dismisses it, and showCancel decides whether the close icon is visible.
     * The action button dismisses the dialog and finishes the activity, so that button is an exit
     * from the test.
     */
    private fun showBottomAlertDialog(
        title: String,
        message: String,
        buttonText: String,
        closable: Boolean,
        showCancel: Boolean
    ) {
        val dialog = Dialog(this, R.style.DialogStyle)
        // A window feature must be requested before setContentView adds the content; calling it
        // later throws.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        if (!closable) {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        } else {
            dialog.setCanceledOnTouchOutside(true)
        }
        dialog.setContentView(R.layout.bottom_alert_dialog)
        // Applied after setContentView so the dialog spans the full screen width and only grows as
        // tall as its content.
        dialog.window!!.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        val titleView = dialog.findViewById<TextView>(R.id.title)!!
        titleView.text = title

        val closeButton = dialog.findViewById<ImageView>(R.id.cancel)!!
        closeButton.setOnClickListener { dialog.dismiss() }

        if (showCancel) {
            closeButton.visibility = View.VISIBLE
        } else {
            closeButton.visibility = View.GONE
        }
        val desc = dialog.findViewById<TextView>(R.id.description)!!
        desc.text = message
        val actionButton = dialog.findViewById<Button>(R.id.request_permission)!!
        actionButton.text = buttonText
        actionButton.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Shows or hides the full-screen loading overlay on the UI thread, after first dismissing the
     * shared AppUtils progress dialog. The isDestroyed check returns early because Glide cannot
     * load into a destroyed activity.
     */
    private fun showLoading(show: Boolean) {
        AppUtils.dismissDialog()
        runOnUiThread {
            if (show) {
                val imageView = findViewById<ImageView>(R.id.loading_animation)
                if (isDestroyed) {
                    return@runOnUiThread
                }
                if (!isDestroyed) {
                    // Plays the animated raw resource in the loading image view through Glide.
                    Glide.with(this).load(R.raw.trans_croppd).into(imageView)
                }
                findViewById<ImageView>(ViewIds.loadingBackground)?.visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.loadingImage)?.visibility = View.VISIBLE
            } else {
                // Hiding waits one second, so the overlay stays up a moment after loading ends;
                // the posted hide still runs if show is requested again within that second.
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<ImageView>(ViewIds.loadingBackground)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.loadingImage)?.visibility = View.GONE
                }, 1000)
            }
        }
    }

    /**
     * Hides all three screens and then shows the one named by mode; an unknown mode leaves all
     * three hidden. The two start buttons are rebound on every call, and setOnClickListener
     * replaces the earlier listener, so each button keeps one handler. Each button switches to the
     * test screen, shows the setup dialog and loads the current section.
     */
    private fun showLayout(mode: String) {
        hideLayouts()
        findViewById<NeumorphButton>(ViewIds.pot_yes_btn)?.setOnClickListener {
            hideLayouts()
            showLayout("test_layout")
            showProgressDialog("Setting up your test...")
            loadTest()
        }
        findViewById<Button>(ViewIds.pot_liv_yes_btn)?.setOnClickListener {
            findViewById<ImageView>(ViewIds.pot_liv_img)?.visibility = View.VISIBLE
            hideLayouts()
            showLayout("test_layout")
            showProgressDialog("Setting up your test...")
            loadTest()
        }
        when (mode) {
            "start_test_layout" -> {
                findViewById<RelativeLayout>(ViewIds.layout_start_section)?.visibility = View.VISIBLE
            }

            "start_section_layout" -> {
                findViewById<ConstraintLayout>(ViewIds.map_layout)?.visibility = View.VISIBLE
            }

            "test_layout" -> {
                findViewById<RelativeLayout>(ViewIds.test_layout)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sends the user id and test id under "start_assessment_test" through the presenter; a missing
     * id preference is passed on exactly as PrefsHelper returns it.
     */
    private fun trackTestStart() {
        val attempt = ArrayMap<String, String>()
        attempt["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        attempt["test_id"] = testId
        instructionPresenter?.submitAnswer("start_assessment_test", attempt)
    }

    /**
     * Replaces attemptArray with a new array holding one default entry per question: "skip"
     * answer, "0" for correct, seconds and time, plus the question's post id and concept. For
     * example, a 3-question section gives 3 entries at indices 0 to 2. A subject field that still
     * references the old array keeps it unchanged.
     */
    private fun initAttempts() {
        attemptArray = JSONArray()
        for (index in questionList!!.indices) {
            val newAttempt = JSONObject()
            newAttempt.put("seconds", "0")
            newAttempt.put("correct", "0")
            newAttempt.put("user_answer", "skip")
            newAttempt.put("time", "0")
            newAttempt.put("post_id", questionList!![index].postId)
            newAttempt.put("concept", questionList!![index].conceptInvolved)
            attemptArray!!.put(newAttempt)
        }
    }

    /**
     * Sends the section now in questionList and attemptArray as one request. calculateScore runs
     * first because it writes answers and correctness into attemptArray and sets totalScore;
     * buildWeakChapters and countAnswered then read that state.
     */
    private fun submitTest() {
        calculateScore()
        val weakChaptersArray = buildWeakChapters()
        countAnswered()
        // The test id is taken from the first question; an empty section sends an empty string.
        val questionTestId = if (questionList!!.isNotEmpty()) questionList!![0].testId else ""
        val answersArray = buildAnswersJson()

        val submitParams = HashMap<String, String>()
        // Each question is worth 4 marks, so the maximum is size * 4. For example, 7 correct and 1
        // wrong out of 10 gives 27 / 40 * 100 = 67.5, sent as "67.5"; 1 / 3 * 100 = 33.333 is cut
        // down to "33.33" by FLOOR rounding.
        val percentage = totalScore.toDouble() / (questionList!!.size * 4) * 100
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.FLOOR
        submitParams["percentage"] = df.format(percentage)
        submitParams["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        submitParams["test_id"] = questionTestId
        submitParams["test_name"] = testName
        submitParams["total_time"] = formatTotalTime()
        submitParams["subject"] = currentSubject
        submitParams["weak_chapters"] = weakChaptersArray.toString()
        submitParams["questions"] = answersArray.toString()
        submitParams["attempt"] = attemptArray.toString()
        submitParams["submit_ques"] = submittedCount.toString()
        submitParams["marks_gained"] = totalScore.toString()
        submitParams["total_marks"] = (questionList!!.size * 4).toString()
        submitParams["total_question"] = questionList!!.size.toString()
        Log.e("assesment", "percentage ${df.format(percentage)}")
        // The server's reply comes back through onResponse, which submits the next section in the
        // chain.
        instructionPresenter?.submitFeedback("submit_assessment_test", submitParams)
    }

    /**
     * Resets every tally and then scores questionList against attemptArray by index. An empty
     * userAnswer counts as skipped and is recorded as "skip". A correct answer adds 4 to the total
     * and to the subject bucket, and a wrong one subtracts 1. For example, 3 correct, 1 wrong and
     * 1 skipped gives 12 - 1 = 11.
     */
    private fun calculateScore() {
        correctCount = 0
        wrongCount = 0
        skippedCount = 0
        totalScore = 0
        mathsScore = 0
        physicsScore = 0
        chemistryScore = 0
        for (position in questionList!!.indices) {
            if (questionList!![position].userAnswer.isEmpty()) {
                skippedCount++
                attemptArray!!.getJSONObject(position).put("user_answer", "skip")
            } else {
                val correctAnswer = questionList!![position].correctAnswer
                if (isAnswerCorrect(correctAnswer, questionList!![position].userAnswer)) {
                    attemptArray!!.getJSONObject(position).put("correct", "1")
                    attemptArray!!.getJSONObject(position)
                        .put("user_answer", questionList!![position].userAnswer)
                    correctCount++
                    totalScore += 4
                    // The subject is matched by case-insensitive substring: names containing
                    // "Math" or "PHYSICS" get their own bucket, and every other name falls into
                    // chemistryScore.
                    if (questionList!![position].subjectName.contains("Math", true)) {
                        mathsScore += 4
                    } else if (questionList!![position].subjectName.contains("PHYSICS", true)) {
                        physicsScore += 4
                    } else {
                        chemistryScore += 4
                    }
                    Log.e("score", "Adding score")
                    Log.e("score", "Total score: $totalScore maths: $mathsScore physics: $physicsScore chemistry: $chemistryScore")
                } else {
                    totalScore--
                    if (questionList!![position].subjectName.contains("Math", true)) {
                        mathsScore--
                    } else if (questionList!![position].subjectName.contains("PHYSICS", true)) {
                        physicsScore--
                    } else {
                        chemistryScore--
                    }
                    Log.e("score", "Reducing score")
                    Log.e("score", "Total score: $totalScore maths: $mathsScore physics: $physicsScore chemistry: $chemistryScore")
                    // Wrong answers keep the user's text in the attempt and set "correct" back to
                    // "0", so a re-score after an answer changes still reflects the latest result.
                    attemptArray!!.getJSONObject(position).put("user_answer", questionList!![position].userAnswer)
                    attemptArray!!.getJSONObject(position).put("correct", "0")
                    wrongCount++
                }
            }
        }
    }

    /**
     * Returns true at the first question with a non-empty answer; an empty list gives false.
     */
    private fun hasAnswers(questions: List<QuestionDetail>): Boolean {
        for (question in questions) {
            if (question.userAnswer.isNotEmpty()) return true
        }
        return false
    }

    /**
     * Lists every question of the section that isApproximately not answered correctly by
     * isAnswerCorrect. Skipped questions fail that check whenever the key is non-empty, so they
     * are listed too. Each entry carries post id, topic id and concept.
     */
    private fun buildWeakChapters(): JSONArray {
        val weakChapters = JSONArray()
        for (question in questionList!!) {
            // A new object is built for every question, but only the ones that fail the check are
            // added to the result.
            val weakChapter = JSONObject()
            if (!isAnswerCorrect(question.correctAnswer, question.userAnswer)) {
                weakChapter.put("post_id", question.postId)
                weakChapter.put("topic_id", question.topicId)
                weakChapter.put("concept", question.conceptInvolved)
                weakChapters.put(weakChapter)
            }
        }
        return weakChapters
    }

    // Multi-option answers are ";"-separated in the key and ","-separated in the user's answer
    private fun isAnswerCorrect(correctAnswer: String, userAnswer: String): Boolean {
        // A key longer than 2 characters takes the multi-option path. Each ";"-separated option
        // must match one of the user's ","-parts (trimmed, case-insensitive), and the part counts
        // must be equal. For example, key "A;C" with answer "c, a" passes, while "A,C,D" fails on
        // count 3 vs 2. A 3-digit numeric key such as "125" also comes here: it splits to one
        // option and matches "125" with 1 == 1.
        if (correctAnswer.length > 2) {
            val correctOptions = correctAnswer.split(";")
            for (option in correctOptions) {
                if (userAnswer.split(",").none { it.trim().equals(option.trim(), true) }) {
                    return false
                }
            }
            return correctOptions.size == userAnswer.split(",").size
        }
        // Keys of up to 2 characters, such as "B", are compared directly after stripping ";" from
        // both sides, ignoring case, so "b" matches "B".
        return correctAnswer.replace(";", "").equals(userAnswer.replace(";", ""), true)
    }

    /**
     * Builds one object per question, in questionList order, for the "questions" submit parameter.
     * userAnswer is sent raw here, so skipped questions carry an empty string, whereas
     * attemptArray holds "skip".
     */
    fun buildAnswersJson(): JSONArray {
        val answersArray = JSONArray()
        for (question in questionList!!) {
            val answerObj = JSONObject()
            answerObj.put("correct_answer", question.correctAnswer)
            answerObj.put("post_id", question.postId)
            answerObj.put("test_id", question.testId)
            answerObj.put("concept_involved", question.conceptInvolved)
            answerObj.put("conceptname", question.conceptName)
            answerObj.put("question_difficulty", question.questionDifficulty)
            answerObj.put("difficultyname", question.difficultyName)
            answerObj.put("image", question.image)
            answerObj.put("question_type", question.questionType)
            answerObj.put("user_answer", question.userAnswer)
            answerObj.put("typename", question.typeName)
            answersArray.put(answerObj)
        }
        return answersArray
    }

    /**
     * Splits the millisecond difference into zero-padded hours, minutes and seconds. For example,
     * 3,723,000 ms gives 1 h 2 m 3 s, shown as "01:02:03". Hours wrap at 24, so 25 hours shows as
     * "01".
     */
    private fun formatTotalTime(): String {
        val difference = totalTimeMillis - startTimeMillis
        val seconds = (difference / 1000).toInt() % 60
        val minutes = ((difference / (1000 * 60)) % 60).toInt()
        val hours = ((difference / (1000 * 60 * 60)) % 24).toInt()

        Log.e("TestActivity", "milli: $difference hours: $hours min: $minutes seconds: $seconds")

        val hourText = if (hours.toString().length == 1) "0$hours" else "$hours"
        val minuteText = if (minutes.toString().length == 1) "0$minutes" else "$minutes"
        val secondText = if (seconds.toString().length == 1) "0$seconds" else "$seconds"

        return "$hourText:$minuteText:$secondText"
    }

    /**
     * Starts the test countdown the first time it is called; later calls return at once because
     * countDownTimer is already set. totalQuestions must already be filled in by parseResponse,
     * since the end time is derived from it.
     */
    fun startCountdown() {
        if (countDownTimer != null) {
            return
        }

        dateFormat.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
        // Both timestamps come from the intent, not the device clock; a string that does not match
        // the pattern makes parse throw ParseException.
        val startTime = dateFormat.parse(testTime)!!
        // Each question allows 5 minutes. For example, a start of 10:00:00 with 30 questions ends
        // at 12:30:00. With currentTime 10:20:00 the duration is 130 minutes, or 7,800,000 ms, and
        // the logged minutes value is 130 % 60 = 10.
        val endTime = AppController.getInstance().addMinutes(startTime, totalQuestions * 5)
        val currentDate = dateFormat.parse(currentTime)!!

        val duration = endTime.time - currentDate.time
        val minutes = (duration / (1000 * 60) % 60).toInt()
        Log.e("millies", "milli: $minutes")

        totalTimeMillis = duration
        countDownTimer = QuestionCountDownTimer(duration, this)
        countDownTimer!!.start()
    }

    /**
     * Restarts per-page timing: it zeroes elapsedMillis, creates the main-thread handler once, and
     * removes any earlier runnable before posting a new one, so only one chain ticks at a time.
     * Callers credit the previous page's time before calling this, because the reset discards it.
     */
    fun startTrackingDuration() {
        Log.e("test", "track duration")
        elapsedMillis = 0
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }

        if (runnable != null) {
            handler?.removeCallbacks(runnable!!)
        }

        runnable = Runnable {
            // The runnable re-posts itself only while the activity is at least STARTED. Once it
            // stops below that state, the chain ends and restarts only on the next call to this
            // method.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                elapsedMillis += 1000
                Log.e("test", "time finished: ${elapsedMillis / 1000} seconds ")
                handler?.postDelayed(runnable!!, 1000)
            }
        }

        handler?.postDelayed(runnable!!, 1000)
    }

    /**
     * Hides the test, start and map screens; showLayout calls this first so that at most one of
     * them is visible.
     */
    private fun hideLayouts() {
        findViewById<RelativeLayout>(ViewIds.test_layout)?.visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.layout_start_section)?.visibility = View.GONE
        findViewById<ConstraintLayout>(ViewIds.map_layout)?.visibility = View.GONE
    }

    /**
     * Requests the questions of whichever section currentSubject names at call time, so callers
     * set currentSubject before calling.
     */
    private fun loadTest() {
        val attempt = ArrayMap<String, String>()
        attempt["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        attempt["test_id"] = testId
        attempt["subject"] = currentSubject
        Log.e("live", "liveTest: $attempt")
        instructionPresenter?.loadQuestions("load_assessment_test", attempt)
    }

    /**
     * Copies each non-empty answer from the old list onto the item at the same index of the new
     * list, editing the new list's items in place, and returns that list. The target must be at
     * least as long as the source, or indexing throws.
     */
    private fun copyAnswers(
        sourceQuestions: List<QuestionDetail>,
        targetQuestions: List<QuestionDetail>
    ): List<QuestionDetail> {
        for (index in sourceQuestions.indices) {
            if (sourceQuestions[index].userAnswer.isNotEmpty()) {
                targetQuestions[index].userAnswer = sourceQuestions[index].userAnswer
            }
        }
        return targetQuestions
    }

    private fun showQuestionPalette() {
        // maxPageVisited only grows, so pages reached earlier stay marked as visited after the
        // user goes back.
        if (currentPage >= maxPageVisited) {
            maxPageVisited = currentPage
        }

        // 4 = current, 3 = visited but unanswered, 2 = answered, 1 = not visited
        paletteStates.clear()
        // For example, with 6 questions, currentPage 3 and maxPageVisited 3: pages 0 to 2 get 2 or
        // 3 depending on their answer, page 3 gets 4, and pages 4 and 5 get 1.
        for (index in questionList!!.indices) {
            if (index == currentPage) {
                paletteStates.add(4)
            } else if (index < maxPageVisited) {
                if (questionList!![index].userAnswer.isEmpty()) {
                    paletteStates.add(3)
                } else {
                    paletteStates.add(2)
                }
            } else {
                paletteStates.add(1)
            }
        }

        paletteAdapter.setQuestions(paletteStates, this)
        // A new dialog is built on each call and kept in questionDialog, which onQuestionClick
        // dismisses before moving the pager.
        questionDialog = Dialog(this)
        questionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        questionDialog.setCancelable(true)
        questionDialog.setCanceledOnTouchOutside(true)
        questionDialog.setContentView(R.layout.dialog_question_palette)
        questionDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val closeButton = questionDialog.findViewById<Button>(R.id.btnCancel)
        questionDialog.findViewById<RecyclerView>(R.id.rvQuestions).adapter = paletteAdapter

        closeButton.setOnClickListener {
            questionDialog.dismiss()
        }

        questionDialog.show()
    }

    /**
     * Shows a non-cancelable progress dialog and makes the activity window ignore touches until
     * the dialog is dismissed. A message containing "submit" picks the plain progress layout. Any
     * other message picks the setup layout and binds progressBar and percentView from it. Each
     * call replaces progressDialog with a new dialog.
     */
    private fun showProgressDialog(message: String) {
        progressDialog = Dialog(this)
        progressDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Blocks touches on the activity while the dialog is shown
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        if (message.contains("submit")) {
            progressDialog?.setContentView(R.layout.progress_dialog)
        } else {
            progressDialog?.setContentView(R.layout.dialog_setting_test)
            progressBar = progressDialog?.findViewById(R.id.progress)
            percentView = progressDialog?.findViewById(R.id.percent)
        }

        val messageView = progressDialog?.findViewById<TextView>(R.id.message)

        if (messageView != null) {
            messageView.text = message
        }
        if (messageView != null) {
            messageView.setTextColor(Color.WHITE)
        }

        // The dismiss listener is what clears FLAG_NOT_TOUCHABLE, so the activity accepts touches
        // again only after this dialog is dismissed.
        progressDialog?.setOnDismissListener {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }

        // Retry action: marks the shared RestApi state as cancelled, resets the progress readout
        // to 0 and "0/0", and after one second clears the flag and loads the section again, but
        // only if the activity is still at least STARTED.
        dialogButton?.setOnClickListener {
            val lastCall = RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ).lastCall
            lastCall?.h(true)
            RestApi.isCancelled = true
            progressBar?.progress = 0
            percentView?.text = "0/0"
            Handler(Looper.getMainLooper()).postDelayed({
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    RestApi.isCancelled = false
                    loadTest()
                }
            }, 1000)
        }

        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    /**
     * Prepares the image folder under the app's external pictures directory, stores its path under
     * "test_images_dir", and starts downloading the question images on the IO dispatcher.
     * lifecycleScope ties that work to the activity's lifetime. The shared cancel flag is reset
     * before the download starts.
     */
    private fun downloadImages() {
        val imageDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Examprep_test_images")
        PrefsHelper.getInstance().putString(this, "test_images_dir", imageDir.absolutePath)

        if (!imageDir.exists()) {
            imageDir.mkdirs()
        }

        RestApi.isCancelled = false
        val token = PrefsHelper.getInstance().getString(this, "api_tokenn")
        val userId = PrefsHelper.getInstance().getString(this, "id")

        lifecycleScope.launch(Dispatchers.IO) {
            downloadQuestionImagesCoroutine(token, userId, imageDir, this@AssessmentTestActivity)
        }
    }

    /**
     * Tab positions follow the order of the sections list built in initTest. Maths and biology
     * share position 0 because each category contains only one of them. The locked states are
     * pushed again and the adapter is redrawn in full.
     */
    private fun updateSectionTabs(currentSubject: String) {
        when (currentSubject) {
            "CHEMISTRY" -> sectionsAdapter.setSelectedPosition(1)
            "MATHS" -> sectionsAdapter.setSelectedPosition(0)
            "PHYSICS" -> sectionsAdapter.setSelectedPosition(2)
            "BIOLOGY" -> sectionsAdapter.setSelectedPosition(0)
        }
        sectionsAdapter.setStates(lockedSections)
        sectionsAdapter.notifyDataSetChanged()
    }

    /**
     * Counts attempt entries whose user_answer is anything but "skip" (case-insensitive);
     * calculateScore must already have written the answers for this count to be current.
     */
    private fun countAnswered() {
        submittedCount = 0
        for (position in 0 until attemptArray!!.length()) {
            if (!attemptArray!!.getJSONObject(position).getString("user_answer").equals("skip", true)) {
                submittedCount++
            }
        }
    }

    /**
     * Runs after each section submit and moves the chain on. Maths or biology is followed by
     * chemistry, or by physics if chemistry was never loaded. Chemistry is followed by physics,
     * and after physics the activity finishes. For example, in a maths test: submit maths, then
     * chemistry, then physics, and the physics reply closes with RESULT_OK. A section whose list
     * is null is passed over.
     */
    override fun onResponse(response: JSONObject) {
        when (currentSubject) {
            "CHEMISTRY" -> {
                currentSubject = "PHYSICS"
                questionList = physicsQuestions
                if (questionList != null) {
                    if (physicsAttempts != null) {
                        attemptArray = physicsAttempts
                    }
                    submitTest()
                    return
                }
                progressDialog?.dismiss()
                Toast.makeText(this, "Test Finished", Toast.LENGTH_LONG).show()
                setResult(Activity.RESULT_OK)
                finish()
            }

            "MATHS", "BIOLOGY" -> {
                currentSubject = "CHEMISTRY"
                questionList = chemistryQuestions
                if (questionList != null) {
                    if (chemistryAttempts != null) {
                        attemptArray = chemistryAttempts
                    }
                    submitTest()
                } else {
                    currentSubject = "PHYSICS"
                    questionList = physicsQuestions
                    if (questionList != null) {
                        if (physicsAttempts != null) {
                            attemptArray = physicsAttempts
                        }
                        submitTest()
                        return
                    }
                    progressDialog?.dismiss()
                    Toast.makeText(this, "Test Finished", Toast.LENGTH_LONG).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            "PHYSICS" -> {
                progressDialog?.dismiss()
                Toast.makeText(this, "Test Finished", Toast.LENGTH_LONG).show()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Receives a freshly loaded section, resets the counter label to question 1 and rebuilds the
     * nav palette as a 5-column grid. Inside this method the bare name questionList is the new
     * list passed in, while this.questionList is the field.
     */
    override fun onItemsLoaded(questionList: List<QuestionDetail>) {
        showLoading(false)
        showLayout("test_layout")
        this.questionList = questionList
        findViewById<GradientTextView>(ViewIds.paletteButton)?.text =
            "Question 01 / ${this.questionList!!.size}"
        findViewById<RecyclerView>(ViewIds.paletteList)?.layoutManager = GridLayoutManager(this, 5)
        // The nav adapter is built with null and fed the question list as its fallback data;
        // tapping an item moves the pager to that position.
        questionPaletteAdapter = QuestionNavAdapter(null).apply {
            setFallbackQuestions(this@AssessmentTestActivity.questionList)
        }
        questionPaletteAdapter?.setSelectedPosition(0)
        questionPaletteAdapter?.setSelectionListener(object : ValueCallback<Int> {
            override fun accept(position: Int) {
                findViewById<WrapContentViewPager>(ViewIds.pager)?.currentItem = position
            }
        })
        findViewById<RecyclerView>(ViewIds.paletteList)?.adapter = questionPaletteAdapter
        findViewById<TextView>(ViewIds.category_text).visibility = View.VISIBLE

        // On the first load of a section, initAttempts creates fresh attempt entries. On a reload,
        // answers already given in the stored list are copied onto the new list by index. The
        // result is then kept in the subject field.
        when (currentSubject) {
            "CHEMISTRY" -> {
                if (chemistryAttempts == null) {
                    initAttempts()
                } else {
                    // copyAnswers edits and returns the new list, so this.questionList gets the
                    // server's fresh items with the earlier answers applied.
                    this.questionList = chemistryQuestions?.let { copyAnswers(it, questionList) }
                }
                findViewById<Button>(ViewIds.nextSection)?.visibility = View.VISIBLE
                findViewById<Button>(ViewIds.submitButton)?.visibility = View.GONE
                findViewById<Button>(ViewIds.nextSection)?.text = "Next Section"
                chemistryQuestions = questionList
            }

            "MATHS" -> {
                if (mathsQuestions == null) {
                    initAttempts()
                } else {
                    this.questionList = mathsQuestions?.let { copyAnswers(it, questionList) }
                }
                mathsQuestions = questionList
                findViewById<Button>(ViewIds.nextSection)?.visibility = View.VISIBLE
                findViewById<Button>(ViewIds.nextSection)?.text = "Next Section"
            }

            "PHYSICS" -> {
                if (physicsAttempts == null) {
                    initAttempts()
                } else {
                    this.questionList = physicsQuestions?.let { copyAnswers(it, questionList) }
                }
                findViewById<Button>(ViewIds.nextSection)?.visibility = View.GONE
                findViewById<Button>(ViewIds.submitButton)?.visibility = View.VISIBLE
                physicsQuestions = questionList
            }

            "BIOLOGY" -> {
                if (biologyAttempts == null) {
                    initAttempts()
                } else {
                    this.questionList = biologyQuestions?.let { copyAnswers(it, questionList) }
                }
                biologyQuestions = questionList
                findViewById<Button>(ViewIds.nextSection)?.visibility = View.VISIBLE
                findViewById<Button>(ViewIds.nextSection)?.text = "Next Section"
            }
        }

        // Images are fetched only for a non-empty section; an empty or null list just shows a
        // retry hint.
        if (!this.questionList.isNullOrEmpty()) {
            downloadImages()
        } else {
            Toast.makeText(this, "Please check internet and retry", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Closes the palette dialog and jumps the pager; onPageSelected then credits time and updates
     * the counter as for any page change.
     */
    override fun onQuestionClick(position: Int) {
        questionDialog.dismiss()
        findViewById<WrapContentViewPager>(ViewIds.pager).currentItem = position
    }

    /**
     * Builds the confirmation dialog shown before the final submit. It warns about sections
     * without a single answer. A section never loaded, or one whose answers are all empty, counts
     * as unattempted. The three flags cover all eight combinations: when every section has an
     * answer the name is empty and a plain confirmation is shown.
     */
    fun showSubmitDialog() {
        submitDialog = Dialog(this)
        submitDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        submitDialog?.setCancelable(true)
        submitDialog?.setCanceledOnTouchOutside(true)
        submitDialog?.setContentView(R.layout.dialog_submit_test)
        submitDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val titleView = submitDialog?.findViewById<TextView>(R.id.tvTitle)
        val submitButton = submitDialog?.findViewById<Button>(R.id.btnSubscribe)
        val cancelView = submitDialog?.findViewById<TextView>(R.id.tvCancel)
        val descriptionView = submitDialog?.findViewById<TextView>(R.id.tvTitleDescription)

        val section: String
        if (testCategory == "NEET") {
            val biologyAttempted =
                if (biologyQuestions.isNullOrEmpty()) false else hasAnswers(biologyQuestions ?: emptyList())
            val physicsAttempted =
                if (physicsQuestions.isNullOrEmpty()) false else hasAnswers(physicsQuestions ?: emptyList())
            val chemistryAttempted =
                if (chemistryQuestions.isNullOrEmpty()) false else hasAnswers(chemistryQuestions ?: emptyList())

            // For example, in the NEET category with answers only in chemistry, the warning names
            // "Physics and Biology".
            section = if (!chemistryAttempted && !physicsAttempted && !biologyAttempted) {
                "Physics, Chemistry and Biology"
            } else if (chemistryAttempted && !physicsAttempted && !biologyAttempted) {
                "Physics and Biology"
            } else if (!chemistryAttempted && physicsAttempted && !biologyAttempted) {
                "Chemistry and Biology"
            } else if (!chemistryAttempted && !physicsAttempted && biologyAttempted) {
                "Physics and Chemistry"
            } else if (chemistryAttempted && physicsAttempted && !biologyAttempted) {
                "Biology"
            } else if (chemistryAttempted && !physicsAttempted && biologyAttempted) {
                "Physics"
            } else if (!chemistryAttempted && physicsAttempted && biologyAttempted) {
                "Chemistry"
            } else {
                ""
            }
        } else {
            val mathsAttempted =
                if (mathsQuestions.isNullOrEmpty()) false else hasAnswers(mathsQuestions ?: emptyList())
            val physicsAttempted =
                if (physicsQuestions.isNullOrEmpty()) false else hasAnswers(physicsQuestions ?: emptyList())
            val chemistryAttempted =
                if (chemistryQuestions.isNullOrEmpty()) false else hasAnswers(chemistryQuestions ?: emptyList())

            section = if (!chemistryAttempted && !physicsAttempted && !mathsAttempted) {
                "Physics, Chemistry and Maths"
            } else if (chemistryAttempted && !physicsAttempted && !mathsAttempted) {
                "Physics and Maths"
            } else if (!chemistryAttempted && physicsAttempted && !mathsAttempted) {
                "Chemistry and Maths"
            } else if (!chemistryAttempted && !physicsAttempted && mathsAttempted) {
                "Physics and Chemistry"
            } else if (chemistryAttempted && physicsAttempted && !mathsAttempted) {
                "Maths"
            } else if (chemistryAttempted && !physicsAttempted && mathsAttempted) {
                "Physics"
            } else if (!chemistryAttempted && physicsAttempted && mathsAttempted) {
                "Chemistry"
            } else {
                ""
            }
        }

        titleView?.text = "Submit Test"

        if (section.isEmpty()) {
            descriptionView?.text = "Are you sure you want to submit the test?"
        } else {
            descriptionView?.text = "You haven't attempted $section section. Are you sure you want to end the test?"
        }

        // In the time-up form the cancel link is hidden, so the submit button is anchored to the
        // parent's top to fill the space.
        if (timeUp) {
            titleView?.text = "Times Up!"
            descriptionView?.text = ""
            findViewById<Button>(ViewIds.submitButton)?.text = "Submit Test"
            cancelView?.visibility = View.GONE

            val layoutParams = submitButton?.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            submitButton!!.layoutParams = layoutParams
            submitButton.requestLayout()
        }

        // Submitting jumps to the first section of the category (biology or maths) because
        // onResponse walks the chain forward from there. The section on screen is captured first
        // in shownAttempts, and the pending page time is credited to it, not to the array just
        // swapped in.
        submitButton?.setOnClickListener {
            val shownAttempts = attemptArray
            if (testCategory == "NEET") {
                currentSubject = "BIOLOGY"
                questionList = biologyQuestions
                if (biologyAttempts != null) {
                    attemptArray = biologyAttempts
                }
            } else {
                currentSubject = "MATHS"
                questionList = mathsQuestions
                if (mathsAttempts != null) {
                    attemptArray = mathsAttempts
                }
            }
            // The page ticker is stopped so elapsedMillis stays fixed while it is added below.
            handler?.removeCallbacks(runnable!!)
            submitDialog?.dismiss()

            // The time goes to the attempts of the section on screen, and the index is clamped to
            // their last entry.
            if (currentIndex >= shownAttempts!!.length()) {
                currentIndex = shownAttempts!!.length() - 1
            }

            // Adds elapsedMillis, which grows by 1000 per tick, to the stored value and writes it
            // back as a number in place of the string that was read.
            val spentTimeSeconds =
                shownAttempts!!.getJSONObject(currentIndex).getString("seconds").toInt() + elapsedMillis
            shownAttempts!!.getJSONObject(currentIndex).put("seconds", spentTimeSeconds)
            // The dialog is shown before the first request, and the final branch of onResponse
            // dismisses it when the chain ends.
            showProgressDialog("submitting live test...")
            submitTest()
        }

        cancelView?.setOnClickListener {
            submitDialog?.dismiss()
        }

        submitDialog?.show()
    }

    /**
     * super is not called, so Back only opens the exit dialog; the test is left through that
     * dialog's button, which finishes the activity.
     */
    override fun onBackPressed() {
        showBottomAlertDialog(
            "Are you sure you want to exit?",
            "All progress will be lost and you have to start again.",
            "Exit Test",
            true,
            true
        )
    }

    /**
     * Stops the countdown and clears the field so nothing fires after the activity is gone.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * Keeps the screen on for the whole test, sets up the layout and presenter, and starts the
     * test only after storage permission is granted on API 23 and above. Below that level it
     * starts directly. A denial shows the permission dialog and does not start the test.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_assessment_test)
        paletteAdapter.setClickHandler(this)

        findViewById<GradientTextView>(ViewIds.paletteButton).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        Log.e("check_screen", "AssessmentTestActivity")
        instructionPresenter = QuestionPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestStoragePermission(this) { granted ->
                if (granted) {
                    initTest()
                } else {
                    PermissionHelper.showPermissionDialog(this, true, false, AppSettingsPermissionCallback(this))
                }
            }
        } else {
            initTest()
        }
    }

    /**
     * Resets scores, reads the five required intent extras, and wires all views and listeners. At
     * the end it reports the test start, whose response drives the rest of the flow through
     * parseResponse. A missing extra fails its !! inside the try, which shows a toast and finishes
     * the activity.
     */
    private fun initTest() {
        correctCount = 0
        wrongCount = 0
        skippedCount = 0
        totalScore = 0
        mathsScore = 0
        physicsScore = 0
        chemistryScore = 0

        val extras = intent.extras!!
        try {
            testId = extras.getString("test_id")!!
            testName = extras.getString("test_name")!!
            testTime = extras.getString("test_time")!!
            currentTime = extras.getString("current_time")!!
            testCategory = extras.getString("test_category")!!
        } catch (_: NullPointerException) {
            Toast.makeText(this, "Check intent params", Toast.LENGTH_SHORT).show()
            Log.e("Assessment", "Plsese mak sure you send all intent paramters")
            finish()
        }

        findViewById<TextView>(ViewIds.toolbar_title)?.text = "NTA Assessment Test"
        findViewById<TextView>(ViewIds.test_result_title)?.text = "NTA Assessment Test"

        timerView = findViewById(R.id.timer)
        instructionPresenter = QuestionPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )

        findViewById<ImageView>(ViewIds.backArrow)?.setOnClickListener {
            onBackPressed()
        }

        sections.clear()
        sectionsAdapter = SectionAdapter(sections)

        // Both categories list three tabs, with chemistry and physics locked, so only the first
        // section can be entered at the start.
        if (testCategory == "NEET") {
            sections.add("Biology")
            sections.add("Chemistry")
            sections.add("Physics")
            lockedSections["Chemistry"] = "1"
            lockedSections["Physics"] = "1"
        } else {
            sections.add("Maths")
            sections.add("Chemistry")
            sections.add("Physics")
            lockedSections["Chemistry"] = "1"
            lockedSections["Physics"] = "1"
        }

        sectionsAdapter.setStates(lockedSections)
        sectionsAdapter.setSections(sections)
        findViewById<RecyclerView>(ViewIds.sections)?.adapter = sectionsAdapter
        // The zoom transformer draws pages in reverse order; with padding and clipToPadding off,
        // the edges of neighbouring pages stay visible.
        findViewById<WrapContentViewPager>(ViewIds.pager).setPageTransformer(true, ZoomPageTransformer())
        findViewById<WrapContentViewPager>(ViewIds.pager)?.clipToPadding = false
        val padding = AppController.getInstance().dpToPx(4f).toInt()
        findViewById<WrapContentViewPager>(ViewIds.pager)?.setPadding(padding, padding, padding, padding)

        testPagerAdapter = TestPagerAdapter(this)

        val displayMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        val screenHeight = displayMetrics.heightPixels

        // Question images are sized to 40% of the real screen height, for example 800 px on a 2000
        // px screen.
        testPagerAdapter.imageHeight = (screenHeight * 0.4).toInt()

        // Called by the pager adapter after an option is chosen. Nothing moves on the last
        // question. A "test_question" key advances one page, and any other payload goes back one
        // page, each within bounds. For example, with 10 questions, position 3 plus the key moves
        // to page 4.
        testPagerAdapter.optionClickListener = object : ValueCallback<HashMap<String, Any>> {
            override fun accept(data: HashMap<String, Any>) {
                val pos = data["position"] as Int
                if (pos == questionList!!.size - 1) return
                if (data.containsKey("test_question")) {
                    val next = pos + 1
                    if (next < questionList!!.size) {
                        findViewById<WrapContentViewPager>(ViewIds.pager)?.setCurrentItem(next, true)
                    }
                } else {
                    val prev = pos - 1
                    if (prev >= 0) {
                        findViewById<WrapContentViewPager>(ViewIds.pager)?.setCurrentItem(prev, true)
                    }
                }
            }
        }

        // Toggles the nav grid and its arrow; the icon points up (180°) while the grid is open and
        // down (0°) while it is closed.
        findViewById<FrameLayout>(ViewIds.sectionToggle)?.setOnClickListener {
            val paletteRecyclerView = findViewById<RecyclerView>(ViewIds.paletteList)
            if (paletteRecyclerView != null && paletteRecyclerView.visibility == View.VISIBLE) {
                findViewById<RecyclerView>(ViewIds.paletteList)?.visibility = View.GONE
                findViewById<ImageView>(ViewIds.sectionArrow)?.visibility = View.GONE
                findViewById<ImageView>(ViewIds.sectionArrowIcon)?.rotation = 0f
            } else {
                findViewById<RecyclerView>(ViewIds.paletteList)?.visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.sectionArrow)?.visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.sectionArrowIcon)?.rotation = 180f
            }
        }

        findViewById<GradientTextView>(ViewIds.paletteButton)?.setOnClickListener {
            showQuestionPalette()
        }

        testPagerAdapter.answerListener = NoOpCallback()

        findViewById<WrapContentViewPager>(ViewIds.pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            @SuppressLint("RestrictedApi")
            override fun onPageSelected(position: Int) {
                currentPage = position
                // The number is zero-padded and then wrapped in a second step that reads it back
                // from the view. For example, position 8 gives "Question 09 / 20" and position 9
                // gives "Question 10 / 20".
                findViewById<GradientTextView>(ViewIds.paletteButton)?.text =
                    if (position < 9) "0${position + 1}" else "${position + 1}"
                findViewById<GradientTextView>(ViewIds.paletteButton)?.text =
                    "Question ${findViewById<GradientTextView>(ViewIds.paletteButton)?.text} / ${questionList!!.size}"

                questionPaletteAdapter?.setSelectedPosition(position)
                questionPaletteAdapter?.notifyDataSetChanged()

                Log.e("test", "onPageSelected: $position")
                // Time is credited to the page just left (currentIndex), and only when the index
                // actually changes. The ticker is stopped first so elapsedMillis cannot change
                // while it is being added.
                if (currentIndex != position && position < attemptArray!!.length()) {
                    handler?.removeCallbacks(runnable!!)
                    if (currentIndex < attemptArray!!.length()) {
                        val prevPos = currentIndex
                        val spentTime = attemptArray!!.getJSONObject(prevPos).getString("seconds")
                            .toInt() + elapsedMillis
                        Log.e("test", "time: $spentTime position: $prevPos")
                        attemptArray!!.getJSONObject(prevPos).put("seconds", spentTime)
                    }
                    currentIndex = position
                    // The restart zeroes elapsedMillis, so the new page starts counting from zero.
                    startTrackingDuration()
                }
                currentPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // The submit button is shown in the physics section, so the current attempts are saved as
        // physicsAttempts before the dialog; onResponse reads them when the chain reaches physics.
        findViewById<Button>(ViewIds.submitButton)?.setOnClickListener {
            physicsAttempts = attemptArray
            showSubmitDialog()
        }

        // Tapping this image retries the load of the current section with the setup dialog.
        findViewById<ImageView>(ViewIds.pot_liv_img)?.setOnClickListener {
            showProgressDialog("Setting up your test...")
            loadTest()
        }

        // Handles section tab taps; the four branches follow the same steps. The section on screen
        // saves its attempts and numerical count, the tabs and currentSubject move to the target,
        // and then either the stored section is restored or its questions are loaded. In this
        // listener only the Physics branch checks lockedSections.
        sectionsAdapter.setItemClickListener(object : ValueCallback<String> {
            override fun accept(subject: String) {
                when (subject) {
                    "Chemistry" -> {
                        if (currentSubject == "CHEMISTRY") return
                        findViewById<Button>(ViewIds.nextSection)?.text = "Next Section"
                        findViewById<Button>(ViewIds.submitButton)?.visibility = View.GONE
                        findViewById<Button>(ViewIds.nextSection)?.visibility = View.VISIBLE
                        // Saves the state of the section being left, under the name still held in
                        // currentSubject, before currentSubject is overwritten below.
                        when (currentSubject) {
                            "CHEMISTRY" -> {
                                chemistryAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                chemistryAttempts = attemptArray
                            }

                            "MATHS" -> {
                                mathsAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                mathsAttempts = attemptArray
                            }

                            "PHYSICS" -> {
                                physicsAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                physicsAttempts = attemptArray
                            }

                            "BIOLOGY" -> {
                                biologyAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                biologyAttempts = attemptArray
                            }
                        }

                        updateSectionTabs("CHEMISTRY")
                        currentSubject = "CHEMISTRY"

                        // Restores a section loaded before: its numerical count, attempts and
                        // questions, a new nav grid, then the pager is rebound and timing restarts
                        // at page 0.
                        if (!chemistryQuestions.isNullOrEmpty()) {
                            testPagerAdapter.attemptedNumerical = chemistryAttemptedNumerical
                            attemptArray = chemistryAttempts
                            questionList = chemistryQuestions
                            findViewById<RecyclerView>(ViewIds.paletteList)?.layoutManager =
                                GridLayoutManager(this@AssessmentTestActivity, 5)
                            questionPaletteAdapter = QuestionNavAdapter(null)
                            questionPaletteAdapter?.setFallbackQuestions(questionList)
                            questionPaletteAdapter?.setSelectedPosition(0)
                            questionPaletteAdapter?.setSelectionListener(object : ValueCallback<Int> {
                                override fun accept(position: Int) {
                                    findViewById<WrapContentViewPager>(ViewIds.pager)?.currentItem = position
                                }
                            })
                            findViewById<RecyclerView>(ViewIds.paletteList)?.adapter = questionPaletteAdapter
                            findViewById<GradientTextView>(ViewIds.paletteButton)?.text =
                                "Question 01 / ${questionList!!.size}"
                            findViewById<TextView>(ViewIds.category_text).visibility = View.VISIBLE
                            if (progressDialog != null) {
                                if (progressDialog?.isShowing!!) {
                                    progressDialog?.dismiss()
                                }
                            }
                            testPagerAdapter.questions = questionList!!
                            findViewById<WrapContentViewPager>(ViewIds.pager)?.adapter = testPagerAdapter
                            // startCountdown returns at once after its first call, so the same
                            // countdown keeps running across section switches.
                            startCountdown()
                            currentIndex = 0
                            startTrackingDuration()
                            return
                        }
                        // A section never loaded starts its numerical count at 0; onItemsLoaded
                        // fills in its questions once the load answers.
                        testPagerAdapter.attemptedNumerical = 0
                        showProgressDialog("Setting up your test...")
                        loadTest()
                    }

                    "Maths" -> {
                        if (currentSubject == "MATHS") return
                        findViewById<Button>(ViewIds.submitButton)?.visibility = View.GONE
                        findViewById<Button>(ViewIds.nextSection)?.visibility = View.VISIBLE
                        findViewById<Button>(ViewIds.nextSection)?.text = "Next Section"
                        when (currentSubject) {
                            "CHEMISTRY" -> {
                                chemistryAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                chemistryAttempts = attemptArray
                                Log.e("fullLengthTest", "chemistryattemps: $chemistryAttemptedNumerical")
                            }

                            "MATHS" -> {
                                mathsAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                mathsAttempts = attemptArray
                            }

                            "PHYSICS" -> {
                                physicsAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                physicsAttempts = attemptArray
                            }

                            "BIOLOGY" -> {
                                biologyAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                biologyAttempts = attemptArray
                            }
                        }

                        updateSectionTabs("MATHS")
                        currentSubject = "MATHS"

                        if (!mathsQuestions.isNullOrEmpty()) {
                            testPagerAdapter.attemptedNumerical = mathsAttemptedNumerical
                            attemptArray = mathsAttempts
                            questionList = mathsQuestions
                            findViewById<RecyclerView>(ViewIds.paletteList)?.layoutManager =
                                GridLayoutManager(this@AssessmentTestActivity, 5)
                            questionPaletteAdapter = QuestionNavAdapter(null)
                            questionPaletteAdapter?.setFallbackQuestions(questionList)
                            questionPaletteAdapter?.setSelectedPosition(0)
                            questionPaletteAdapter?.setSelectionListener(object : ValueCallback<Int> {
                                override fun accept(position: Int) {
                                    findViewById<WrapContentViewPager>(ViewIds.pager)?.currentItem = position
                                }
                            })
                            findViewById<RecyclerView>(ViewIds.paletteList)?.adapter = questionPaletteAdapter
                            findViewById<GradientTextView>(ViewIds.paletteButton)?.text =
                                "Question 01 / ${questionList!!.size}"
                            findViewById<TextView>(ViewIds.category_text).visibility = View.VISIBLE
                            if (progressDialog != null) {
                                if (progressDialog?.isShowing!!) {
                                    progressDialog?.dismiss()
                                }
                            }
                            testPagerAdapter.questions = questionList!!
                            findViewById<WrapContentViewPager>(ViewIds.pager)?.adapter = testPagerAdapter
                            startCountdown()
                            currentIndex = 0
                            startTrackingDuration()
                            return
                        }
                        testPagerAdapter.attemptedNumerical = 0
                        showProgressDialog("Setting up your test...")
                        loadTest()
                    }

                    "Physics" -> {
                        // Physics can be entered only after the next-section button has removed
                        // its lock, and entering it shows the final submit button in place of
                        // next.
                        if (currentSubject != "PHYSICS" && !lockedSections.containsKey("Physics")) {
                            findViewById<Button>(ViewIds.submitButton)?.visibility = View.VISIBLE
                            findViewById<Button>(ViewIds.nextSection)?.visibility = View.GONE
                            when (currentSubject) {
                                "CHEMISTRY" -> {
                                    chemistryAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                    chemistryAttempts = attemptArray
                                    Log.e("fullLengthTest", "chemistryattemps: $chemistryAttemptedNumerical")
                                }

                                "MATHS" -> {
                                    mathsAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                    mathsAttempts = attemptArray
                                }

                                "PHYSICS" -> {
                                    physicsAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                    physicsAttempts = attemptArray
                                }

                                "BIOLOGY" -> {
                                    biologyAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                    biologyAttempts = attemptArray
                                }
                            }

                            updateSectionTabs("PHYSICS")
                            currentSubject = "PHYSICS"

                            if (!physicsQuestions.isNullOrEmpty()) {
                                testPagerAdapter.attemptedNumerical = physicsAttemptedNumerical
                                attemptArray = physicsAttempts
                                questionList = physicsQuestions
                                findViewById<RecyclerView>(ViewIds.paletteList)?.layoutManager =
                                    GridLayoutManager(this@AssessmentTestActivity, 5)
                                questionPaletteAdapter = QuestionNavAdapter(null)
                                questionPaletteAdapter?.setFallbackQuestions(questionList)
                                questionPaletteAdapter?.setSelectedPosition(0)
                                questionPaletteAdapter?.setSelectionListener(object : ValueCallback<Int> {
                                    override fun accept(position: Int) {
                                        findViewById<WrapContentViewPager>(ViewIds.pager)?.currentItem = position
                                    }
                                })
                                findViewById<RecyclerView>(ViewIds.paletteList)?.adapter = questionPaletteAdapter
                                findViewById<GradientTextView>(ViewIds.paletteButton)?.text =
                                    "Question 01 / ${questionList!!.size}"
                                findViewById<TextView>(ViewIds.category_text).visibility = View.VISIBLE
                                if (progressDialog != null) {
                                    if (progressDialog?.isShowing!!) {
                                        progressDialog?.dismiss()
                                    }
                                }
                                testPagerAdapter.questions = questionList!!
                                findViewById<WrapContentViewPager>(ViewIds.pager)?.adapter = testPagerAdapter
                                startCountdown()
                                currentIndex = 0
                                startTrackingDuration()
                                return
                            }
                            testPagerAdapter.attemptedNumerical = 0
                            showProgressDialog("Setting up your test...")
                            loadTest()
                        }
                    }

                    "Biology" -> {
                        if (currentSubject == "BIOLOGY") return
                        findViewById<Button>(ViewIds.submitButton)?.visibility = View.GONE
                        findViewById<Button>(ViewIds.nextSection)?.visibility = View.VISIBLE
                        when (currentSubject) {
                            "CHEMISTRY" -> {
                                chemistryAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                chemistryAttempts = attemptArray
                            }

                            "MATHS" -> {
                                mathsAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                mathsAttempts = attemptArray
                            }

                            "PHYSICS" -> {
                                physicsAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                physicsAttempts = attemptArray
                            }

                            "BIOLOGY" -> {
                                biologyAttemptedNumerical = testPagerAdapter.attemptedNumerical
                                biologyAttempts = attemptArray
                            }
                        }

                        updateSectionTabs("BIOLOGY")
                        currentSubject = "BIOLOGY"

                        if (!biologyQuestions.isNullOrEmpty()) {
                            testPagerAdapter.attemptedNumerical = biologyAttemptedNumerical
                            attemptArray = biologyAttempts
                            questionList = biologyQuestions
                            findViewById<RecyclerView>(ViewIds.paletteList)?.layoutManager =
                                GridLayoutManager(this@AssessmentTestActivity, 5)
                            questionPaletteAdapter = QuestionNavAdapter(null)
                            questionPaletteAdapter?.setFallbackQuestions(questionList)
                            questionPaletteAdapter?.setSelectedPosition(0)
                            questionPaletteAdapter?.setSelectionListener(object : ValueCallback<Int> {
                                override fun accept(position: Int) {
                                    findViewById<WrapContentViewPager>(ViewIds.pager)?.currentItem = position
                                }
                            })
                            findViewById<RecyclerView>(ViewIds.paletteList)?.adapter = questionPaletteAdapter
                            findViewById<GradientTextView>(ViewIds.paletteButton)?.text =
                                "Question 01 / ${questionList!!.size}"
                            findViewById<TextView>(ViewIds.category_text).visibility = View.VISIBLE
                            if (progressDialog != null) {
                                if (progressDialog?.isShowing!!) {
                                    progressDialog?.dismiss()
                                }
                            }
                            testPagerAdapter.questions = questionList!!
                            findViewById<WrapContentViewPager>(ViewIds.pager)?.adapter = testPagerAdapter
                            startCountdown()
                            currentIndex = 0
                            startTrackingDuration()
                            return
                        }
                        testPagerAdapter.attemptedNumerical = 0
                        showProgressDialog("Setting up your test...")
                        loadTest()
                    }
                }
            }
        })

        findViewById<RecyclerView>(ViewIds.sections)?.adapter = sectionsAdapter

        // Moves forward one section and unlocks it: maths or biology goes to chemistry, and
        // chemistry goes to physics, which shows the submit button. A section already loaded is
        // swapped in and rebound below. Otherwise it is requested from the server and the handler
        // returns early.
        findViewById<Button>(ViewIds.nextSection)?.setOnClickListener {
            // The "Finish" label saves the attempts on screen as chemistryAttempts and goes
            // straight to the submit dialog.
            if (findViewById<Button>(ViewIds.nextSection)?.text == "Finish") {
                chemistryAttempts = attemptArray
                showSubmitDialog()
                return@setOnClickListener
            }

            when (currentSubject) {
                "CHEMISTRY" -> {
                    lockedSections.remove("Physics")
                    findViewById<Button>(ViewIds.submitButton)?.visibility = View.VISIBLE
                    findViewById<Button>(ViewIds.nextSection)?.visibility = View.GONE
                    chemistryAttemptedNumerical = testPagerAdapter.attemptedNumerical
                    chemistryAttempts = attemptArray
                    currentSubject = "PHYSICS"
                    updateSectionTabs("PHYSICS")

                    if (!physicsQuestions.isNullOrEmpty()) {
                        testPagerAdapter.attemptedNumerical = physicsAttemptedNumerical
                        attemptArray = physicsAttempts
                        questionList = physicsQuestions
                    } else {
                        findViewById<Button>(ViewIds.nextSection)?.visibility = View.GONE
                        testPagerAdapter.attemptedNumerical = 0
                        showProgressDialog("Setting up your test...")
                        loadTest()
                        return@setOnClickListener
                    }
                }

                "MATHS" -> {
                    lockedSections.remove("Chemistry")
                    findViewById<Button>(ViewIds.submitButton)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.nextSection)?.visibility = View.VISIBLE
                    mathsAttemptedNumerical = testPagerAdapter.attemptedNumerical
                    mathsAttempts = attemptArray
                    currentSubject = "CHEMISTRY"
                    updateSectionTabs("CHEMISTRY")

                    if (!chemistryQuestions.isNullOrEmpty()) {
                        testPagerAdapter.attemptedNumerical = chemistryAttemptedNumerical
                        attemptArray = chemistryAttempts
                        questionList = chemistryQuestions
                    } else {
                        testPagerAdapter.attemptedNumerical = 0
                        showProgressDialog("Setting up your test...")
                        loadTest()
                        return@setOnClickListener
                    }
                }

                "BIOLOGY" -> {
                    lockedSections.remove("Chemistry")
                    findViewById<Button>(ViewIds.submitButton)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.nextSection)?.visibility = View.VISIBLE
                    biologyAttemptedNumerical = testPagerAdapter.attemptedNumerical
                    biologyAttempts = attemptArray
                    currentSubject = "CHEMISTRY"
                    updateSectionTabs("CHEMISTRY")

                    if (!chemistryQuestions.isNullOrEmpty()) {
                        testPagerAdapter.attemptedNumerical = chemistryAttemptedNumerical
                        attemptArray = chemistryAttempts
                        questionList = chemistryQuestions
                    } else {
                        testPagerAdapter.attemptedNumerical = 0
                        showProgressDialog("Setting up your test...")
                        loadTest()
                        return@setOnClickListener
                    }
                }
            }

            // Shared tail for a section already in memory: closes any setup dialog, rebinds the
            // pager to the swapped-in questions, makes sure the countdown runs, and restarts page
            // timing at page 0.
            findViewById<TextView>(ViewIds.category_text).visibility = View.VISIBLE
            if (progressDialog != null) {
                if (progressDialog?.isShowing!!) {
                    progressDialog?.dismiss()
                }
            }
            testPagerAdapter.questions = questionList
            findViewById<WrapContentViewPager>(ViewIds.pager)?.adapter = testPagerAdapter
            startCountdown()
            currentIndex = 0
            startTrackingDuration()
        }

        if (isFirstLaunch) {
            AppUtils.run { showProgressDialog() }
            trackTestStart()
        }
    }

    /**
     * Handles two response shapes. One with per-section status keys resumes the first section
     * still "NOT_STARTED" or "STARTED", checking maths, physics, chemistry and then biology, and
     * loads it. One with "status" starts fresh: it shows the start screen with the question count
     * and the time left.
     */
    override fun parseResponse(response: JSONObject) {
        Log.e("test", "onStartTest: $response")
        showLoading(false)
        if ((response.has("maths_status") || response.has("biology_status")) &&
            response.has("physics_status") &&
            response.has("chemistry_status")
        ) {
            // maths_status is read with optString because the check above also admits responses
            // that carry biology_status in its place; for those, it yields an empty string and the
            // next checks run.
            if (response.optString("maths_status") == "NOT_STARTED" || response.optString("maths_status") == "STARTED") {
                currentSubject = "MATHS"
                findViewById<TextView>(ViewIds.section_title)?.text = "Section 1 - Maths"
            } else if (response.getString("physics_status") == "NOT_STARTED" || response.getString("physics_status") == "STARTED") {
                currentSubject = "PHYSICS"
                findViewById<TextView>(ViewIds.section_title)?.text = "Section 2 - Physics"
            } else if (response.getString("chemistry_status") == "NOT_STARTED" || response.getString("chemistry_status") == "STARTED") {
                currentSubject = "CHEMISTRY"
                findViewById<TextView>(ViewIds.section_title)?.text = "Section 3 - Chemistry"
            } else if (response.getString("biology_status") == "NOT_STARTED" || response.getString("biology_status") == "STARTED") {
                currentSubject = "BIOLOGY"
                findViewById<TextView>(ViewIds.section_title)?.text = "Section 3 - Biology"
            }

            // The test screen is shown and a load is started even if no status matched, in which
            // case currentSubject keeps its earlier value.
            showLayout("test_layout")
            showProgressDialog("Setting up your test...")
            loadTest()
            return
        }

        if (response.has("status")) {
            if (testCategory == "NEET") {
                currentSubject = "BIOLOGY"
                findViewById<TextView>(ViewIds.section_title)?.text = "Section 1 - Biology"
            } else {
                currentSubject = "MATHS"
                findViewById<TextView>(ViewIds.section_title)?.text = "Section 1 - Maths"
            }

            // The question count also sets the test length in startCountdown, at 5 minutes per
            // question; a non-numeric value throws NumberFormatException.
            totalQuestions = response.getString("total_question").toInt()
            showLayout("start_test_layout")
            findViewById<GradientTextView>(ViewIds.no_of_qes)?.text = totalQuestions.toString()

            dateFormat.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
            val startTime = dateFormat.parse(testTime)
            val endTimeDate = AppController.getInstance().addMinutes(startTime, totalQuestions * 5)
            val currentDate = dateFormat.parse(currentTime)!!
            // Same end-time rule as startCountdown: the start plus 5 minutes per question, minus
            // the intent's current time.
            val remainingTime = endTimeDate.time - currentDate.time
            // The formatted duration must contain at least two space-separated parts: the first
            // fills the number view and the second the unit view.
            val timeParts = AppController.getInstance().formatDuration(remainingTime).split(" ")
            Log.e("asessment", "testTime: $testTime")
            findViewById<GradientTextView>(ViewIds.min_txt)?.text = timeParts[0]
            findViewById<TextView>(ViewIds.min_block)?.text = timeParts[1]
        }
    }
}

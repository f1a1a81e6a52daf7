/*
 * Runs a timed speed test. On creation it reports the test start through the presenter and waits
 * for the onProgress callback, which shows a start screen; tapping Start requests the question
 * list, and onListLoaded hands it to showQuestion one question at a time. Each question's image
 * loads off the main thread, its answer form (letter options or a numeric field) is chosen from
 * the correct answer's text, and a per-question countdown moves to the next question when it runs
 * out. Answers are written into speedTestQuestions and mirrored in answerRecords, which has the
 * same indexes, so initAnswerRecords must run before any timing or scoring. On submit the answers
 * are scored and sent through the presenter, and any response closes this screen and opens the
 * performance screen.
 */
package com.welvodor.speedtest

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api2.RestApi
import app.callback6.ApiCallback
import app.ids.ViewIds
import com.stfalcon.imageviewer.StfalconImageViewer as ImageViewer
import app.model.SpeedTestQuestion
import app.model.TestQuestion
import app.modules.AnswerOptionAdapter
import app.question.PaletteAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.speedtestperformance.SpeedTestPerformanceActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.DecimalInputFilter
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.WrapContentViewPager
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import presenter2.SpeedTestPresenter
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList
import kotlin.math.roundToInt

/**
 * The presenter reports back through the ApiCallback overrides (onProgress, onListLoaded,
 * onResponse and onError), which drive every step of the test after onCreate.
 */
class SpeedTestActivity : AppCompatActivity(), ApiCallback,
    PaletteAdapter.PaletteClickListener {
    private lateinit var speedTestPresenter: SpeedTestPresenter
    private var testId: String = ""
    private var userId: String = ""
    private var testName: String = ""
    /**
     * Countdown length for questions whose difficulty is "0" or "1", taken from the intent. It
     * stays 0 when the extra is missing.
     */
    var easyQuestionSeconds: Int = 0
        private set
    /**
     * Countdown length for questions whose difficulty is "2".
     */
    var hardQuestionSeconds: Int = 0
        private set
    /**
     * Divisor for the submitted percentage. The division is done in Double, so a value of 0 here
     * does not throw.
     */
    private var totalMarks: Int = 0
    /**
     * Shown only on the start screen, in onProgress.
     */
    private var totalTime: Int = 0
    lateinit var questionDialog: Dialog
    /**
     * Index of the question on screen, used for both speedTestQuestions and answerRecords. It is
     * reset to 0 in onListLoaded, and the two advance paths only raise it while a next question
     * exists.
     */
    var questionIndex: Int = 0
    var currentQuestion: SpeedTestQuestion? = null
    /**
     * Height of the option list, measured one second after a numeric question is shown. Until that
     * happens it stays 0, and letter questions get no extra vertical padding.
     */
    private var recyclerHeight: Int = 0
    /**
     * Holds one JSON object per question, in question order. It is null until onListLoaded calls
     * initAnswerRecords, and every `!!` access assumes that has already happened.
     */
    var answerRecords: JSONArray? = null
        private set
    /**
     * These four counters are reset and rebuilt on each scoreAnswers call, so they are only
     * meaningful after submitTest has run.
     */
    private var correctCount: Int = 0
    private var wrongCount: Int = 0
    private var skippedCount: Int = 0
    private var marksGained: Int = 0
    private var attemptedCount: Int = 0
    private var submitDialog: Dialog? = null
    private var progressDialog: Dialog? = null
    private var progressBar: ProgressBar? = null
    private var percentText: TextView? = null
    private var retryButton: Button? = null
    /**
     * At most one countdown is live at a time, because startQuestionTimer cancels the old one
     * before replacing it.
     */
    var questionTimer: CountDownTimer? = null
        private set
    /**
     * Counts the ticks spent on the current question and is reset to 0 for each new question.
     * totalSeconds adds up the finished questions and feeds formatTotalTime.
     */
    var questionSeconds: Int = 0
    var totalSeconds: Int = 0
    private val presenterLazy = lazy { PaletteAdapter() }
    private var questions: MutableList<TestQuestion> = mutableListOf()
    private var selectedIndices: MutableList<Int> = mutableListOf()
    /**
     * The coroutine that loads the latest question image. Each showQuestion call overwrites this
     * reference, and onDestroy cancels it.
     */
    private var loadJob: Job? = null

    companion object {
        /**
         * Shared flag that is rewritten every time showQuestion runs, so it always describes the
         * question shown most recently. The selection listener and the Next handler read it
         * through isNumericType.
         */
        private var numericType: Boolean = false

        fun isNumericType(): Boolean {
            return numericType
        }
    }

    /**
     * The order matters here. The presenter must be built before reportTestStart uses it, and Next
     * stays disabled until showQuestion has loaded an image.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_speed_test)

        Log.e("check_screen", "SpeedTestActivity")

        findViewById<GradientTextView>(ViewIds.tvQuestionNumber).setPaintFlags(
            findViewById<GradientTextView>(ViewIds.tvQuestionNumber).getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
        )
        findViewById<ImageView>(ViewIds.ivBack)?.setOnClickListener { v: android.view.View? ->
            this.onBackPressed()
        }
        if (getIntent().getExtras() != null) {
            // A missing test_id or test_name makes `!!` throw inside this try. The catch only
            // logs, so every extra after the failing line keeps its default of empty or 0.
            try {
                testId = getIntent().getStringExtra("test_id")!!
                testName = getIntent().getStringExtra("test_name")!!
                findViewById<TextView>(ViewIds.tvToolbarTitle)?.setText("Speed Test")
                easyQuestionSeconds = getIntent().getIntExtra("easy_question_seconds", 0)
                hardQuestionSeconds = getIntent().getIntExtra("hard_question_seconds", 0)
                totalMarks = getIntent().getIntExtra("total_marks", 0)
                totalTime = getIntent().getIntExtra("total_time", 0)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("SpeedTestActivity", "Intent parameters missing")
            }
        }

        // The stored "id" becomes userId for the request parameters and is also passed, together
        // with the stored token, to RestApi.create.
        val prefsHelper = PrefsHelper.getInstance()
        userId = prefsHelper.getString(this, "id")
        speedTestPresenter = SpeedTestPresenter(
            RestApi.create(
                prefsHelper.getString(this, "api_tokenn"),
                prefsHelper.getString(this, "id")
            ),
            this
        )
        // Next starts disabled and dimmed. Only the image-loading coroutine in showQuestion
        // enables it again.
        findViewById<Button>(ViewIds.btnNext)?.isEnabled = false
        findViewById<Button>(ViewIds.btnNext)?.alpha = 0.5f
        findViewById<ImageView>(ViewIds.ivStartLoader)?.visibility = android.view.View.VISIBLE
        findViewById<ImageView>(ViewIds.ivStartLoaderBg)?.visibility = android.view.View.VISIBLE
        // Starts the server round trip. The presenter's answer arrives in onProgress, which
        // reveals the start screen.
        reportTestStart()

        prefsHelper.getBoolean(this, "is_buy_dialog_shown")

        findViewById<GradientTextView>(ViewIds.tvQuestionNumber)?.setOnClickListener { v: android.view.View? -> }
    }

    /**
     * Rebuilds the whole question area for one question: the image, answer form, selection
     * listener, padding and Next handler. It is called for the first question and again after
     * every advance, and each call replaces all listeners, so they always point at the current
     * question.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showQuestion(speedTestQuestion: SpeedTestQuestion) {
        // The bitmap is loaded on the IO dispatcher and the result is handled back on Main. The
        // countdown starts only when the bitmap is non-null, so an image that fails to load leaves
        // Next disabled and no timer running.
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            val loadBitmap = withContext(Dispatchers.IO) {
                AppController.getInstance()
                    .loadBitmap(speedTestQuestion.image, 0, 0, false)
            }
            loadBitmap?.let {
                findViewById<Button>(ViewIds.btnNext)?.isEnabled = true
                findViewById<Button>(ViewIds.btnNext)?.alpha = 1f
                findViewById<SimpleDraweeView>(ViewIds.ivQuestion)?.setImageBitmap(it)
                // A difficulty outside "0", "1" and "2" starts no countdown. For example,
                // difficulty "2" with hardQuestionSeconds 90 starts a 90-second countdown.
                when (speedTestQuestion.questionDifficulty) {
                    "0", "1" -> {
                        startQuestionTimer(easyQuestionSeconds)
                    }

                    "2" -> {
                        startQuestionTimer(hardQuestionSeconds)
                    }
                }
            }
        }

        // Tapping the image opens a full-screen viewer for this single image URL, loaded through
        // Picasso. Both load callbacks are empty, so a failed load gives no feedback.
        findViewById<SimpleDraweeView>(ViewIds.ivQuestion)?.setOnClickListener { v: android.view.View? ->
            ImageViewer.Builder(
                this@SpeedTestActivity,
                listOf(speedTestQuestion.image)
            ) { view: ImageView, url: String ->
                Picasso.get().load(url).into(view, object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception) {
                    }
                })
            }
                .withStartPosition(0)
                .withTransitionFrom(findViewById<SimpleDraweeView>(ViewIds.ivQuestion))
                .show()
        }

        val type: String
        val correctAnswer: String = speedTestQuestion.correctAnswer
        // Any ASCII letter in the correct answer selects letter options, otherwise a numeric field
        // is used. For example, "A;C" gives type_abc and "7" gives type_123.
        type = if (Regex("[a-zA-Z]").containsMatchIn(correctAnswer)) {
            numericType = false
            "type_abc"
        } else {
            numericType = true
            "type_123"
        }

        // Options are pre-marked from the stored userAnswer, so a question that already has an
        // answer shows that answer as selected.
        val options: List<JSONObject> = buildOptionList(speedTestQuestion.userAnswer, type)
        val optionAdapter = AnswerOptionAdapter(
            options
        )

        // A correct answer longer than two characters switches the adapter to multi-select. For
        // example, "A;C" (3 characters) allows several options, while "B" allows one.
        if (speedTestQuestion.correctAnswer.length > 2) {
            optionAdapter.isMultiple = true
            optionAdapter.notifyDataSetChanged()
            findViewById<TextView>(ViewIds.tvOptionHint)?.setText("Select multiple options")
        } else {
            findViewById<TextView>(ViewIds.tvOptionHint)?.setText("Select the correct option")
        }

        // Runs whenever the selection changes. It copies the adapter's selection, with ";" turned
        // into ",", into the current question's userAnswer. For numeric questions it stores the
        // typed text instead.
        optionAdapter.selectionListener = object : ValueCallback<String> {
            override fun accept(s: String) {
                val selectedText: String = optionAdapter.getSelectedText().replace(";", ",")
                if (SpeedTestActivity.isNumericType()) {
                    speedTestQuestions.get(questionIndex).userAnswer =
                        findViewById<EditText>(ViewIds.etAnsText)!!.getText().toString()
                } else {
                    speedTestQuestions.get(questionIndex).userAnswer =
                        selectedText
                }
                // The only case that skips this branch is a non-empty selection on the last
                // question, which turns the button into Submit. Otherwise the button reads Next
                // when something is selected and is hidden and disabled when nothing is.
                if (selectedText.length <= 0 || questionIndex != speedTestQuestions.size - 1) {
                    if (selectedText.length > 0) {
                        findViewById<Button>(ViewIds.btnNext)?.visibility = android.view.View.VISIBLE
                        findViewById<Button>(ViewIds.btnNext)?.isEnabled = true
                        findViewById<Button>(ViewIds.btnNext)?.setText("Next")
                    } else {
                        findViewById<Button>(ViewIds.btnNext)?.visibility =
                            android.view.View.INVISIBLE
                        findViewById<Button>(ViewIds.btnNext)?.isEnabled = false
                    }
                } else {
                    findViewById<Button>(ViewIds.btnNext)?.visibility = android.view.View.VISIBLE
                    findViewById<Button>(ViewIds.btnNext)?.isEnabled = true
                    findViewById<Button>(ViewIds.btnNext)?.setText("Submit")
                }
            }
        }

        // Letter options are laid out in one horizontal row. For numeric questions the list is
        // made INVISIBLE rather than GONE, so it keeps its space and can still be measured.
        if (type == "type_abc") {
            findViewById<RecyclerView>(ViewIds.rvOptions)?.setLayoutManager(
                LinearLayoutManager(
                    this,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            )
            findViewById<EditText>(ViewIds.etAnsText)!!.visibility = android.view.View.GONE
            findViewById<RecyclerView>(ViewIds.rvOptions)!!.visibility = android.view.View.VISIBLE
        } else {
            findViewById<EditText>(ViewIds.etAnsText)!!.visibility = android.view.View.VISIBLE
            findViewById<RecyclerView>(ViewIds.rvOptions)!!.visibility = android.view.View.INVISIBLE
        }
        findViewById<RecyclerView>(ViewIds.rvOptions)?.setAdapter(optionAdapter)
        findViewById<EditText>(ViewIds.etAnsText)!!.setFilters(
            arrayOf(
                DecimalInputFilter(
                    10,
                    3
                )
            )
        )

        // For example, a measured height of 400 px gives 100 px of padding above and below the
        // letter row on later letter questions.
        if (type == "type_123") {
            findViewById<RecyclerView>(ViewIds.rvOptions)?.setPadding(0, 0, 0, 0)
            // remember the list height once it is laid out, for padding the letter options later
            Handler(Looper.getMainLooper()).postDelayed({
                recyclerHeight =
                    findViewById<RecyclerView>(ViewIds.rvOptions)!!.height
            }, 1000)
        } else if (type == "type_abc" && recyclerHeight != 0) {
            val repeat = recyclerHeight.toDouble() / 4
            findViewById<RecyclerView>(ViewIds.rvOptions)?.setPadding(0, repeat.roundToInt(), 0, repeat.roundToInt())
        }

        // Checks that an answer exists, saves numeric text, disables Next, records the time spent,
        // and then either shows the next question or, on the last one, opens the submit
        // confirmation.
        findViewById<Button>(ViewIds.btnNext)?.setOnClickListener { v: android.view.View? ->
            AppController.getInstance().hideKeyboard(
                findViewById<EditText>(ViewIds.etAnsText)!!
            )
            // For numeric questions the EditText must not be empty. For letter questions the
            // stored selection must not be empty. Either failure shows a toast and stays on the
            // same question.
            if (SpeedTestActivity.isNumericType()) {
                if (findViewById<EditText>(ViewIds.etAnsText)!!.getText().toString()
                        .isEmpty()
                ) {
                    Toast.makeText(
                        this@SpeedTestActivity,
                        "Please enter answer to continue",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
            } else if (speedTestQuestions.get(questionIndex).userAnswer.isEmpty()) {
                Toast.makeText(
                    this@SpeedTestActivity,
                    "Please select an option to continue",
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            if (SpeedTestActivity.isNumericType()) {
                speedTestQuestions.get(questionIndex).userAnswer =
                    findViewById<EditText>(ViewIds.etAnsText)!!.getText().toString()
            }

            // Next stays disabled until showQuestion's coroutine has loaded the next image.
            findViewById<Button>(ViewIds.btnNext)?.isEnabled = false
            findViewById<Button>(ViewIds.btnNext)?.alpha = 0.5f

            // The time spent is added to totalSeconds and stored in the question's record before
            // the index moves. The label pads numbers below 10: index 8 of 20 shows "Question 09 /
            // 20", and index 9 shows "Question 10 / 20".
            if (questionIndex + 1 < speedTestQuestions.size) {
                totalSeconds += questionSeconds
                questionTimer?.cancel()
                Log.e(
                    "speedTestActivity",
                    "question: " + (questionIndex + 1) + " seconds: " + questionSeconds
                )
                answerRecords!!.getJSONObject(questionIndex).put("seconds", questionSeconds)
                questionSeconds = 0
                questionIndex++
                currentQuestion = speedTestQuestions.get(questionIndex)
                findViewById<GradientTextView>(ViewIds.tvQuestionNumber)?.setText(
                    if (questionIndex + 1 < 10) ("Question 0" + (questionIndex + 1) + " / " + speedTestQuestions.size) else ("Question " + (questionIndex + 1) + " / " + speedTestQuestions.size)
                )

                showQuestion(currentQuestion!!)
            } else {
                showSubmitDialog()
            }
            findViewById<EditText>(ViewIds.etAnsText)!!.findViewById<ImageView>(ViewIds.ivAnswerIcon)
            // Clearing the field after the advance means the next numeric question starts with an
            // empty input.
            findViewById<EditText>(ViewIds.etAnsText)!!.setText("")
        }
    }

    /**
     * Shows the shared AppUtils progress dialog while the start request runs. onProgress dismisses
     * it through AppUtils.dismissDialog.
     */
    private fun reportTestStart() {
        with(AppUtils) { showProgressDialog() }
        val params = ArrayMap<String, String>()
        params.put("test_id", testId)
        params.put("user_id", userId)
        speedTestPresenter.startSpeedTest("start_speed_test", params)
    }

    /**
     * The order matters. The current question's seconds are recorded first, and scoreAnswers must
     * run before countAttemptedAnswers because it writes the "skip" markers that the count reads.
     * The test id is taken from the first loaded question, not from the intent.
     */
    private fun submitTest() {
        totalSeconds += questionSeconds
        answerRecords!!.getJSONObject(questionIndex).put("seconds", questionSeconds)
        scoreAnswers()

        val wrongAnswers = buildWrongAnswers()

        countAttemptedAnswers()

        val questionsArray = buildQuestionPayload()

        val testId = speedTestQuestions.get(0).testId

        // For example, 17 marks out of 40 gives 42.5, formatted as "42.5". FLOOR rounding turns
        // 33.3333 into "33.33". A negative score such as -2 out of 40 gives "-5".
        var percentage: Double =
            (marksGained.toDouble().div(totalMarks)).times(100)
        val decimalFormat = DecimalFormat("#.##")
        decimalFormat.roundingMode =
            RoundingMode.FLOOR
        val submitParams = ArrayMap<String, String>()
        submitParams.put("percentage", decimalFormat.format(percentage))
        submitParams.put(
            "user_id",
            PrefsHelper.getInstance().getString(this, "id")
        )
        submitParams.put("test_id", testId)
        submitParams.put("test_name", testName)
        submitParams.put("total_time", formatTotalTime())
        submitParams.put("subject", speedTestQuestions.get(0).subjectName)
        // weak_chapters lists every question that isIsAnswerCorrect rejects, and that includes
        // skipped questions, because an empty answer never matches.
        submitParams.put("weak_chapters", wrongAnswers.toString())
        submitParams.put("questions", questionsArray.toString())
        submitParams.put("attempt", answerRecords.toString())
        submitParams.put("submit_ques", attemptedCount.toString())
        submitParams.put("marks_gained", marksGained.toString())
        submitParams.put("total_marks", totalMarks.toString())
        submitParams.put("total_question", speedTestQuestions.size.toString())

        // Logs every stored answer. Each entry is guaranteed a "user_answer" value by
        // initAnswerRecords.
        val answerCount = (answerRecords?.length() ?: 0)
        for (i in 0..<answerCount) {
            Log.e(
                "submit_items_que",
                answerRecords!!.getJSONObject(i).getString("user_answer")
            )
        }
        Log.e("speedTestactivity", "submit params: " + submitParams)

        this.speedTestPresenter.submitSpeedTest("submit_speed_test", submitParams)
    }

    /**
     * Scores each question: an empty answer counts as skipped and is recorded as "skip", a correct
     * answer adds marks, and a wrong one subtracts 1. For example, two easy correct, one hard
     * correct, one wrong and one skipped gives 3+3+4-1 = 9. A skipped question keeps its initial
     * "correct" value of "0".
     */
    private fun scoreAnswers() {
        correctCount = 0
        wrongCount = 0
        skippedCount = 0
        marksGained = 0
        for (i in 0..<speedTestQuestions.size) {
            if (speedTestQuestions.get(i).userAnswer
                    .isEmpty()
            ) {
                skippedCount++
                answerRecords!!.getJSONObject(i).put("user_answer", "skip")
            } else {
                val correctAnswer = speedTestQuestions.get(i).correctAnswer
                if (isAnswerCorrect(
                        correctAnswer,
                        speedTestQuestions.get(i).userAnswer
                    )
                ) {
                    answerRecords!!.getJSONObject(i).put("correct", "1")
                    answerRecords!!.getJSONObject(i).put(
                        "user_answer",
                        speedTestQuestions.get(i).userAnswer
                    )
                    correctCount++
                    // difficulty "0" and "1" earn 3 marks, "2" earns 4; a wrong answer costs 1
                    when (speedTestQuestions.get(i).questionDifficulty) {
                        "0", "1" -> marksGained += 3
                        "2" -> marksGained += 4
                    }
                } else {
                    marksGained--
                    answerRecords!!.getJSONObject(i).put(
                        "user_answer",
                        speedTestQuestions.get(i).userAnswer
                    )
                    answerRecords!!.getJSONObject(i).put("correct", "0")
                    wrongCount++
                }
            }
        }
    }

    /**
     * Builds one entry, with post, topic and concept, for every question that is not counted as
     * correct, skipped ones included.
     */
    private fun buildWrongAnswers(): JSONArray {
        val wrongAnswersArray = JSONArray()
        for (i in speedTestQuestions.indices) {
            val question = speedTestQuestions.get(i)
            val entry = JSONObject()
            if (!isAnswerCorrect(question.correctAnswer, question.userAnswer)) {
                entry.put("post_id", question.postId)
                entry.put("topic_id", question.topicId)
                entry.put("concept", question.conceptInvolved)
                wrongAnswersArray.put(entry)
            }
        }
        return wrongAnswersArray
    }

    // multiple correct options are ';'-separated, the user's selections ','-separated
    private fun isAnswerCorrect(
        correctAnswer: String,
        answer: String
    ): Boolean {
        // Multi-answer path. Every ";"-separated correct option must appear among the user's
        // ","-separated parts, trimmed and compared case-insensitively, and the two counts must be
        // equal. So "A;C" against "C,A" is true, against "A,C,D" is false, and against "A" is
        // false. A numeric answer of three or more characters, such as "125", also takes this path
        // and matches when the text is identical.
        if (correctAnswer.length > 2) {
            val split = correctAnswer.split(";")
            for (str in split) {
                if (answer.split(",").none { it.trim().equals(str.trim(), true) }) {
                    return false
                }
            }
            return split.size == answer.split(",").size
        }
        // Short answers are compared with every ";" removed and case ignored, so a correct answer
        // "B" matches a user answer "b".
        return (correctAnswer.replace(";", "")
            .equals(answer.replace(";", ""), ignoreCase = true))
    }

    /**
     * Creates one default record per question, in question order. The "skip" default means a
     * question the test never reached still counts as unattempted in countAttemptedAnswers.
     */
    private fun initAnswerRecords() {
        answerRecords = JSONArray()
        for (i in speedTestQuestions.indices) {
            val entry = JSONObject()
            entry.put("seconds", "0")
            entry.put("correct", "0")
            entry.put("user_answer", "skip")
            entry.put("time", "0")
            entry.put("post_id", speedTestQuestions.get(i).postId)
            entry.put("concept", speedTestQuestions.get(i).conceptInvolved)
            answerRecords!!.put(entry)
        }
    }

    /**
     * Returns the option rows for the adapter, with rows marked "selected" according to the stored
     * answer.
     */
    private fun buildOptionList(userAnswer: String, type: String): List<JSONObject> {
        val list = ArrayList<JSONObject>()
        if (type == "type_abc") {
            val objA = JSONObject()
            objA.put("option", "A")
            list.add(objA)
            val objB = JSONObject()
            objB.put("option", "B")
            list.add(objB)
            val objC = JSONObject()
            objC.put("option", "C")
            list.add(objC)
            val objD = JSONObject()
            objD.put("option", "D")
            list.add(objD)
            val userAnswers = userAnswer.split(",")
            if (userAnswers.isEmpty()) {
                userAnswers.toMutableList().add(userAnswer)
            }
            Log.e("TestPager", "user selection: $userAnswers")
            // A letter is marked whenever it appears anywhere in the stored answer, ignoring case.
            // For example, "A,C" marks options A and C.
            if (userAnswer.contains("A", true)) list[0].put("selected", "1")
            if (userAnswer.contains("B", true)) list[1].put("selected", "1")
            if (userAnswer.contains("C", true)) list[2].put("selected", "1")
            if (userAnswer.contains("D", true)) list[3].put("selected", "1")
        } else if (type == "type_123") {
            // Numeric questions get ten options, "0" to "9". Each non-empty comma part of the
            // answer is parsed as an integer and used as a list index, so "3" marks option "3".
            for (i in 0..9) {
                val optionObj = JSONObject()
                optionObj.put("option", i.toString())
                list.add(optionObj)
            }
            if (userAnswer.length > 0) {
                val selected = userAnswer.split(",")
                for (value in selected) {
                    if (value.length > 0) {
                        list[value.toInt()].put("selected", "1")
                    }
                }
            }
        }
        return list
    }

    /**
     * While this dialog is shown, FLAG_NOT_TOUCHABLE blocks touches on the activity window, and
     * the dismiss listener removes the flag again. A message containing "submit" uses the plain
     * layout. Any other message gets the download layout, with a retry button and a progress bar
     * whose maximum is 15.
     */
    private fun showProgressDialog(message: String) {
        try {
            // Nothing is shown while the activity is finishing. Any exception while building the
            // dialog is reported in a toast.
            if (!isFinishing()) {
                progressDialog = Dialog(this)
                progressDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)

                progressDialog!!.window!!.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
                getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )

                if (message.contains("submit")) {
                    progressDialog!!.setContentView(R.layout.progress_dialog)
                } else {
                    progressDialog!!.setContentView(R.layout.pdf_download_progress)
                    retryButton =
                        progressDialog!!.findViewById<Button>(R.id.retry)
                    retryButton?.visibility = android.view.View.VISIBLE
                    progressBar =
                        progressDialog!!.findViewById<ProgressBar>(R.id.progress)
                    progressBar!!.max = 15
                    percentText =
                        progressDialog!!.findViewById<TextView>(R.id.percent)
                }
                val messageText =
                    progressDialog!!.findViewById<TextView>(R.id.message)
                messageText?.setText(message)
                messageText?.setTextColor(Color.WHITE)
                progressDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                })
                progressDialog!!.setCancelable(true)
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Counts the records whose user_answer is anything other than "skip", ignoring case. It
     * depends on scoreAnswers having already written "skip" for empty answers.
     */
    private fun countAttemptedAnswers() {
        attemptedCount = 0
        if (answerRecords != null && answerRecords!!.length() > 0) {
            for (i in 0..<answerRecords!!.length()) {
                val answer = answerRecords!!.getJSONObject(i)
                if (!answer.getString("user_answer").equals("skip", ignoreCase = true)) {
                    attemptedCount++
                }
            }
        }
    }

    /**
     * Builds one JSON object per question, holding its metadata and the user's raw answer, and
     * sent as the "questions" parameter.
     */
    private fun buildQuestionPayload(): JSONArray {
        val questionsArray = JSONArray()
        for (i in speedTestQuestions.indices) {
            val questionJson = JSONObject()
            questionJson.put("correct_answer", speedTestQuestions.get(i).correctAnswer)
            questionJson.put("post_id", speedTestQuestions.get(i).postId)
            questionJson.put("test_id", speedTestQuestions.get(i).testId)
            questionJson.put(
                "concept_involved",
                speedTestQuestions.get(i).conceptInvolved
            )
            questionJson.put("conceptname", speedTestQuestions.get(i).conceptName)
            questionJson.put(
                "question_difficulty",
                speedTestQuestions.get(i).questionDifficulty
            )
            questionJson.put(
                "difficultyname",
                speedTestQuestions.get(i).difficultyName
            )
            questionJson.put("image", speedTestQuestions.get(i).image)
            questionJson.put("question_type", speedTestQuestions.get(i).questionType)
            questionJson.put("user_answer", speedTestQuestions.get(i).userAnswer)
            questionJson.put("typename", speedTestQuestions.get(i).typeName)
            questionsArray.put(questionJson)
        }
        return questionsArray
    }

    /**
     * The first field is always "00". The next two hold whole minutes and remaining seconds, each
     * padded to two digits. For example, 125 gives "00:02:05", and 3725 gives "00:62:05" because
     * minutes are never carried into the first field.
     */
    private fun formatTotalTime(): String {
        val hoursStr = if ((totalSeconds / 60) >= 10) "" + (totalSeconds / 60) else "0" + (totalSeconds / 60)
        val secondsStr = if ((totalSeconds % 60) >= 10) (totalSeconds % 60).toString() else "0" + (totalSeconds % 60)
        return "00:$hoursStr:$secondsStr"
    }

    /**
     * Asks the presenter for the question list. The result arrives in onListLoaded.
     */
    private fun loadSpeedTest() {
        val params = ArrayMap<String, String>()
        params.put("test_id", testId)
        params.put("user_id", userId)
        speedTestPresenter.loadSpeedTests("load_speed_test", params)
    }

    /**
     * Counts down the given number of seconds in one-second ticks, while questionSeconds counts
     * the elapsed ticks upward. For example, with 90 the first tick shows "01:30". A value of 0
     * makes the timer finish almost at once.
     */
    fun startQuestionTimer(seconds: Int) {
        questionSeconds = 0
        questionTimer?.cancel()
        questionTimer = object : CountDownTimer((seconds * 1000).toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                questionSeconds++
                val sec = ((millisUntilFinished / 1000).toInt() % 60)
                val min = "0" + ((millisUntilFinished / 60000) % 60).toInt()
                val secStr = if (sec < 10) "0$sec" else sec.toString()
                findViewById<TextView>(ViewIds.tvTimer)?.text = "$min:$secStr"
            }

            // When time runs out on the last question, the test is submitted directly, without the
            // confirmation dialog. Otherwise the same advance steps as the Next button run.
            override fun onFinish() {
                if (questionIndex + 1 >= speedTestQuestions.size) {
                    questionTimer?.cancel()
                    showProgressDialog("submitting test...")
                    submitTest()
                } else {
                    findViewById<Button>(ViewIds.btnNext)?.isEnabled = false
                    findViewById<Button>(ViewIds.btnNext)?.alpha = 0.5f
                    if (questionIndex + 1 < speedTestQuestions.size) {
                        totalSeconds += questionSeconds
                        questionTimer?.cancel()
                        Log.e(
                            "speedTestActivity",
                            "question: " + (questionIndex + 1) + " seconds: " + questionSeconds
                        )
                        answerRecords!!.getJSONObject(questionIndex).put(
                            "seconds",
                            questionSeconds
                        )
                        questionSeconds = 0
                        questionIndex++
                        currentQuestion = speedTestQuestions.get(questionIndex)
                        findViewById<GradientTextView>(ViewIds.tvQuestionNumber)?.text =
                            if (questionIndex + 1 < 10) ("Question 0" + (questionIndex + 1) + " / " + speedTestQuestions.size) else ("Question " + (questionIndex + 1) + " / " + speedTestQuestions.size)

                        showQuestion(currentQuestion!!)
                    } else {
                        showSubmitDialog()
                    }
                }
            }
        }
        questionTimer?.start()
    }

    /**
     * Builds a new confirmation dialog on each call and stores it in submitDialog. Confirming
     * cancels the countdown and submits the test. Cancelling only closes the dialog, and the
     * countdown keeps running.
     */
    fun showSubmitDialog() {
        submitDialog = Dialog(this)
        submitDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        submitDialog!!.setCancelable(true)
        submitDialog!!.setCanceledOnTouchOutside(true)
        submitDialog!!.setContentView(R.layout.dialog_submit_test)
        submitDialog!!.window!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val subscribeButton =
            submitDialog!!.findViewById<Button>(R.id.btnSubscribe)
        val cancelText =
            submitDialog!!.findViewById<TextView>(R.id.tvCancel)
        val description =
            submitDialog!!.findViewById<TextView>(R.id.tvTitleDescription)
        val title =
            submitDialog!!.findViewById<TextView>(R.id.tvTitle)
        description?.text = "Are you sure you want to end the this test?"
        cancelText?.setOnClickListener { submitDialog?.dismiss() }
        subscribeButton?.setOnClickListener {
            questionTimer?.cancel()
            submitDialog?.dismiss()
            showProgressDialog("submitting test...")
            submitTest()
        }
        submitDialog!!.show()
    }

    /**
     * Every response is treated as a completed submit. The progress dialog is dismissed, this
     * screen finishes, and the performance screen opens with the intent's testId.
     */
    override fun onResponse(response: JSONObject) {
        AppController.getInstance().logAnalyticsEvent("mel_submit_speed_test")
        progressDialog?.dismiss()
        finish()
        val intent = Intent(this, SpeedTestPerformanceActivity::class.java)
        intent.putExtra("test_id", testId)
        startActivity(intent)
    }

    /**
     * An empty list is ignored, so the loading views stay visible. Otherwise the list is stored,
     * its records are built, the first question is shown, and both end-test controls are wired to
     * the submit dialog.
     */
    override fun onListLoaded(speedTestList: List<SpeedTestQuestion>) {
        if (!speedTestList.isEmpty()) {
            speedTestQuestions = speedTestList
            initAnswerRecords()
            questionIndex = 0
            currentQuestion =
                speedTestList.get(questionIndex)
            findViewById<GradientTextView>(ViewIds.tvQuestionNumber)?.text =
                if (questionIndex + 1 < 10) ("Question 0" + (questionIndex + 1) + " / " + speedTestList.size) else ("Question " + (questionIndex + 1) + " / " + speedTestList.size)

            showQuestion(speedTestList.get(0))
            findViewById<ImageView>(ViewIds.ivLoading)?.visibility = android.view.View.GONE
            findViewById<ProgressBar>(ViewIds.pbLoading)?.visibility = android.view.View.GONE
            findViewById<TextView>(ViewIds.tvLoading)?.visibility = android.view.View.GONE
            findViewById<Button>(ViewIds.btnEndTest)?.setOnClickListener { v: android.view.View? ->
                showSubmitDialog()
            }
            // The text control simply clicks btnEndTest, so both controls share one handler.
            findViewById<TextView>(ViewIds.tvEndTest)!!
                .setOnClickListener { v: android.view.View? ->
                    findViewById<Button>(ViewIds.btnEndTest)?.performClick()
                }
        }
    }

    /**
     * Palette callback. It closes questionDialog and moves the vpQuestions pager to the tapped
     * position.
     */
    override fun onQuestionClick(position: Int) {
        questionDialog.dismiss()
        findViewById<WrapContentViewPager>(ViewIds.vpQuestions)!!
            .setCurrentItem(position)
    }

    /**
     * Runs when the start request returns. It dismisses the shared progress dialog and fills the
     * start screen with totalTimeSpeedTest and totalTime. The Start button swaps in the test
     * layout and its loaders, then requests the questions.
     */
    override fun onProgress(progress: Int, totalTimeSpeedTest: Int) {
        AppUtils.dismissDialog()
        Log.e("check_loading_speed_test", "onSpeedTestStarted " + totalTimeSpeedTest)
        AppController.getInstance().logAnalyticsEvent("mel_start_speed_test")
        findViewById<GradientTextView>(ViewIds.tvTotalQuestions)?.text = totalTimeSpeedTest.toString()
        findViewById<GradientTextView>(ViewIds.tvTotalTime)?.text = totalTime.toString()
        findViewById<ImageView>(ViewIds.ivStartLoader)?.visibility = android.view.View.GONE
        findViewById<ImageView>(ViewIds.ivStartLoaderBg)?.visibility = android.view.View.GONE

        findViewById<RelativeLayout>(ViewIds.rlStartTest)?.visibility = android.view.View.VISIBLE
        findViewById<Button>(ViewIds.btnStartTest)?.setOnClickListener { v: android.view.View? ->
            findViewById<RelativeLayout>(ViewIds.rlStartTest)?.visibility =
                android.view.View.GONE
            findViewById<RelativeLayout>(ViewIds.rlTestContent)?.visibility =
                android.view.View.VISIBLE
            findViewById<TextView>(ViewIds.tvEndTest)?.visibility = android.view.View.VISIBLE
            findViewById<ImageView>(ViewIds.ivLoading)?.visibility = android.view.View.VISIBLE
            findViewById<ProgressBar>(ViewIds.pbLoading)?.visibility = android.view.View.VISIBLE
            findViewById<TextView>(ViewIds.tvLoading)?.visibility = android.view.View.VISIBLE
            loadSpeedTest()
        }
    }

    override fun onBackPressed() {
        // On the start screen, or while the overlay is visible, back leaves immediately with no
        // confirmation.
        if ((findViewById<RelativeLayout>(ViewIds.rlStartTest)?.visibility == android.view.View.VISIBLE) || (findViewById<FrameLayout>(ViewIds.flOverlay)?.visibility == android.view.View.VISIBLE)) {
            finish()
            return
        }
        // outside the running test, back only asks to submit when an earlier submit dialog was closed
        if (findViewById<RelativeLayout>(ViewIds.rlTestContent)?.visibility != android.view.View.VISIBLE) {
            // Default back handling applies when no submit dialog has been built yet, or when one
            // is currently showing. While the test content is visible, back always asks to submit.
            if (submitDialog?.isShowing == null || submitDialog!!.isShowing) {
                super.onBackPressed()
                return
            }
        }
        showSubmitDialog()
    }

    /**
     * Presenter errors change nothing on screen, so any open progress dialog stays up.
     */
    override fun onError(message: String) {
    }

    /**
     * Cancelling the countdown and the image job here stops either one from updating views or
     * advancing questions after the activity is destroyed.
     */
    override fun onDestroy() {
        questionTimer?.cancel()
        loadJob?.cancel()
        super.onDestroy()
    }

    /**
     * Empty until onListLoaded replaces it. The selection listener and the Next handler change
     * each question's userAnswer directly, and scoring reads those stored answers.
     */
    var speedTestQuestions: List<SpeedTestQuestion> = ArrayList()
        private set
    private val gson = Gson()
}

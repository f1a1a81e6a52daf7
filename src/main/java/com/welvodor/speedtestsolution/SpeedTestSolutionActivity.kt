/*
 * Loads the solutions of one speed test and pages through them. onCreate reads "test_id", creates
 * a CoursePresenter and calls loadSolution; the presenter answers through onJsonReady, which
 * stores the questions array, tallies answers and shows the first question. currentPosition is the
 * shared cursor into questions: next, previous and jump-to-index each move it and then call
 * showQuestion. showQuestion keeps reusing one SolutionFragment, updates its question, position,
 * size and button label, and routes the strings its callback sends. setLoading toggles a loading
 * overlay over the fragment container.
 */
package com.welvodor.speedtestsolution

import android.animation.LayoutTransition
import android.app.Activity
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
import androidx.appcompat.app.AppCompatActivity
import app.api2.RestApi
import app.ids.ViewIds
import app.presenter3.CoursePresenter
import app.solution.SolutionFragment
import com.bumptech.glide.Glide
import com.welvodor.R
import com.welvodor.utils.AppUtils
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import listeners2.JsonListener
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class SpeedTestSolutionActivity : AppCompatActivity(), JsonListener {
    private var testId = ""
    private var presenter: CoursePresenter? = null
    private var questions: JSONArray? = null
    private var currentPosition = 0
    private var solutionFragment: SolutionFragment? = null
    private var navigator: FragmentNavigator? = null
    /**
     * Tallies are kept as decimal strings; countAnswers raises them by parsing, adding one and
     * formatting back.
     */
    private var correctCount = "0"
    private var wrongCount = "0"

    /**
     * A question whose "user_answer" is empty counts as unanswered and adds to neither tally;
     * getString throws if the key is missing.
     */
    private fun countAnswers() {
        questions?.let {
            for (i in 0 until it.length()) {
                val currentQuestion = it.getJSONObject(i)
                if (currentQuestion.getString("user_answer").isNotEmpty()) {
                    if (isAnswerCorrect(
                            currentQuestion.getString("correct_answer"),
                            currentQuestion.getString("user_answer")
                        )
                    ) {
                        correctCount = (correctCount.toInt() + 1).toString()
                    } else {
                        wrongCount = (wrongCount.toInt() + 1).toString()
                    }
                }
            }
        }
    }

    // Answers with several parts are separated by ';'
    private fun isAnswerCorrect(correctAnswer: String?, userAnswer: String?): Boolean {
        // An answer key without ';' must equal the user answer, ignoring case. For "A;B;", the
        // trailing ';' is dropped and the key splits into ["A", "B"]. A user answer "b;a" contains
        // both parts ignoring case and also has 2 parts, so it is correct. A trimmed key of one
        // character is compared with the lowercased user answer.
        var answer = correctAnswer!!
        if (answer.contains(";")) {
            if (answer.endsWith(";")) {
                answer = answer.substring(0, answer.length - 1)
            }
            if (answer.length > 1) {
                val values = answer.split(";")
                for (i in values.indices) {
                    if (!userAnswer?.contains(values[i], true)!!) {
                        return false
                    }
                }
                // The part count rejects extra parts: key "A;B" against user answer "A;B;C"
                // contains both parts but splits into 3, so it is wrong.
                return values.size == userAnswer!!.split(";").size
            } else {
                return answer == userAnswer!!.lowercase(Locale.getDefault())
            }
        } else {
            return answer.equals(userAnswer, ignoreCase = true)
        }
    }

    /**
     * The answer arrives in onJsonReady through the JsonListener this activity gave the presenter.
     */
    private fun loadSolution() {
        val requestFields: MutableMap<String, String> = ArrayMap()
        requestFields["test_id"] = testId
        requestFields["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        presenter?.fetchCourses("get_speed_test_solution", requestFields)
    }

    private fun hasSolution(response: JSONObject): Boolean {
        return response.has("speed_test_solution")
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        // The !! requires rootLayout to have a LayoutTransition and throws otherwise.
        findViewById<RelativeLayout>(ViewIds.rootLayout)?.layoutTransition!!.enableTransitionType(
            LayoutTransition.CHANGING
        )
        if (isLoading) {
            val loadingImage = findViewById<ImageView>(R.id.loading_animation)
            // Glide refuses to load into a destroyed activity, so the method returns before
            // touching views.
            if (isDestroyed) {
                return
            }
            if (!isDestroyed) {
                Glide.with(this@SpeedTestSolutionActivity)
                    .load(R.raw.trans_croppd)
                    .into(loadingImage)
            }
            findViewById<FrameLayout>(ViewIds.fragmentContainer)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.loadingImage)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.loadingBackground)?.visibility = View.VISIBLE
        } else {
            // The overlay stays up for 2000 ms after loading ends before the content is shown.
            Handler(Looper.getMainLooper()).postDelayed({
                showContent()
            }, 2000)
        }
    }

    private fun showContent() {
        findViewById<ImageView>(ViewIds.loadingBackground)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.loadingImage)?.visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.fragmentContainer)?.visibility = View.VISIBLE
    }

    fun getCurrentPosition(): Int {
        return currentPosition
    }

    fun getQuestions(): JSONArray? {
        return questions
    }

    fun showNextQuestion() {
        // With 5 questions at position 4, 5 < 5 fails, so the last question finishes with
        // RESULT_OK instead of advancing.
        if (currentPosition + 1 < questions!!.length()) {
            currentPosition++
            val nextQuestion = questions!!.getJSONObject(currentPosition)
            val nextPosition = currentPosition
            showQuestion(nextQuestion, nextPosition, questions!!.length())
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onJsonReady(response: JSONObject) {
        AppUtils.dismissDialog()
        Log.e("SpeedTestSolution", "onSpeedTestSolutionLoaded: $response")
        // A reply without "speed_test_solution" shows a toast and closes with RESULT_OK, leaving
        // questions null.
        if (!hasSolution(response)) {
            Toast.makeText(
                applicationContext,
                "Please try after some time",
                Toast.LENGTH_LONG
            ).show()
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        // The cursor is reset so each new reply starts from its first question.
        currentPosition = 0
        questions = response.getJSONObject("speed_test_solution").getJSONArray("questions")
        countAnswers()
        // show first question
        val firstQuestion = questions?.getJSONObject(currentPosition)
        val initialPosition = currentPosition
        // An empty questions array makes getJSONObject(0) throw here.
        showQuestion(firstQuestion!!, initialPosition, questions!!.length())
    }

    fun showPreviousQuestion() {
        // At position 0 nothing happens, so the cursor never goes below zero.
        if (currentPosition - 1 >= 0) {
            currentPosition--
            val previousQuestion = questions!!.getJSONObject(currentPosition)
            val previousPosition = currentPosition
            showQuestion(
                previousQuestion, previousPosition, questions!!.length()
            )
        }
    }

    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    fun setLoading(isLoading: Boolean) {
        AppUtils.dismissDialog()
        // View changes are posted to the UI thread, so setLoading can be called from any thread.
        runOnUiThread {
            onLoadingChanged(isLoading)
        }
    }

    fun showQuestion(
        question: JSONObject, position: Int, size: Int
    ) {
        findViewById<TextView>(ViewIds.titleText)?.text = "Speed Test Solutions"
        // A progress dialog is shown on every question change; setLoading and onJsonReady call
        // AppUtils.dismissDialog.
        with(AppUtils) { showProgressDialog() }
        var nextBtnLabel = "Next"
        // Only the last position gets "Finish", e.g. size 10 and position 9; the callback below
        // acts on that label.
        if (position == size - 1) {
            nextBtnLabel = "Finish"
        }
        // The first call creates the fragment and later calls overwrite the same four fields on
        // that instance, so one fragment serves every question.
        if (solutionFragment == null) {
            solutionFragment = SolutionFragment.create()
            solutionFragment?.currentQuestion = question
            solutionFragment?.questionPosition = position
            solutionFragment?.totalQuestions = size
            solutionFragment?.nextButtonText = nextBtnLabel
        } else {
            solutionFragment?.nextButtonText = nextBtnLabel
            solutionFragment?.totalQuestions = size
            solutionFragment?.questionPosition = position
            solutionFragment?.currentQuestion = question
        }
        val solutionFragmentRequest = FragmentRequest(
            solutionFragment!!, "solution_fragment", "solution_fragment", false
        )
        // The callback is replaced on each call and set before showScreen, so the shown fragment
        // always routes to this activity.
        solutionFragment?.callback = object : ValueCallback<String> {
            override fun accept(value: String) {
                when (value) {
                    "Next" -> showNextQuestion()

                    "Finish" -> {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    "Previous" -> showPreviousQuestion()
                    else -> {
                        // Any other value is the index of the selected question
                        setCurrentPosition(value.toInt())
                        // value.toInt() throws for text that is not a number, and an index outside
                        // the array makes getJSONObject throw.
                        val nextQuestion = getQuestions()!!.getJSONObject(getCurrentPosition())
                        val questionIndex = getCurrentPosition()
                        showQuestion(
                            nextQuestion,
                            questionIndex,
                            getQuestions()!!.length()
                        )
                    }
                }
            }

        }
        // navigator is created in onCreate; before that the call is skipped.
        navigator?.showScreen(solutionFragmentRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_test_solution)
        navigator = FragmentNavigator(supportFragmentManager)
        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener { onBackClick(it) }
        val api =
            RestApi.create(PrefsHelper.getInstance().getString(this, "api_tokenn"), PrefsHelper.getInstance().getString(this, "id"))
        presenter = CoursePresenter(api, this)
        // A missing intent or "test_id" lands in the catch, which shows a toast but neither
        // requests the solution nor finishes the activity.
        try {
            with(AppUtils) { showProgressDialog() }
            testId = intent!!.getStringExtra("test_id")!!
            loadSolution()
        } catch (e: Exception) {
            Toast.makeText(this,"Please check intent parameters",Toast.LENGTH_LONG).show()
        }
    }
}

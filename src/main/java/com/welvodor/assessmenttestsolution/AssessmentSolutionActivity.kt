/*
 * Shows the per-question solutions of a finished assessment test one subject at a time, and
 * tallies each subject's correct and wrong answers. onCreate reads the test id, category and
 * starting subject from the intent and asks a ResultPresenter to fetch "assessment_test_solution".
 * The response arrives in showResult, which stores the subject arrays, runs countAnswers and opens
 * the starting subject. Navigation shares two values, currentSubject and currentPosition:
 * showNextQuestion, showPreviousQuestion and the fragment callback move them before each
 * showQuestion call. One SolutionFragment instance is reused for every question, and
 * setLoadingState swaps between a loading animation and the solution container.
 */
package com.welvodor.assessmenttestsolution

import android.animation.LayoutTransition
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
import com.bumptech.glide.Glide
import com.welvodor.R
import com.welvodor.utils.AppUtils
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import app.ids.ViewIds
import org.json.JSONArray
import org.json.JSONObject
import app.results2.ResultPresenter
import app.solution.SolutionFragment
import views.ResultView

/**
 * Acts as the ResultView for its presenter, so showResult receives the fetched solution JSON.
 */
class AssessmentSolutionActivity : AppCompatActivity(), ResultView {

    /**
     * Zero-based index into the array of currentSubject; every path that switches subject first
     * resets it to 0.
     */
    private var currentPosition = 0
    /**
     * Question arrays filled by showResult. NEET tests fill biology and other tests fill maths;
     * physics and chemistry are filled for both, and the unused array stays null.
     */
    private var mathsQuestions: JSONArray? = null
    private var physicsQuestions: JSONArray? = null
    private var chemistryQuestions: JSONArray? = null
    private var biologyQuestions: JSONArray? = null
    /**
     * Title-case subject name ("Maths", "Physics", "Chemistry" or "Biology") that picks the array
     * and the next-button label; any other value matches no branch, so nothing is shown.
     */
    private var currentSubject: String = ""

    private var testId: String = ""
    private var testCategory: String = ""
    private var subjectName: String = ""

    /**
     * Answer tallies kept as decimal strings and updated by parsing with toInt, adding, then
     * converting back; they start at "0" and only countAnswers writes them.
     */
    private var mathsTotal: String = "0"
    private var mathsCorrect: String = "0"
    private var mathsWrong: String = "0"

    private var physicsTotal: String = "0"
    private var physicsCorrect: String = "0"
    private var physicsWrong: String = "0"

    private var chemistryTotal: String = "0"
    private var chemistryCorrect: String = "0"
    private var chemistryWrong: String = "0"

    private var biologyTotal: String = "0"
    private var biologyCorrect: String = "0"
    private var biologyWrong: String = "0"

    /**
     * solutionFragment is created on the first showQuestion call and reused for every later
     * question.
     */
    private var navigator: FragmentNavigator? = null
    private var solutionFragment: SolutionFragment? = null
    private var presenter: ResultPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.welvodor.R.layout.activity_assessment_solution)
        Log.e("check_screen", "AssessmentSolutionActivity")
        navigator = FragmentNavigator(supportFragmentManager)
        val btn_back: ImageView? = findViewById(ViewIds.btnBack)
        btn_back?.setOnClickListener { handleBackClick(this, it) }

        // The presenter reads the stored token and user id once here; fetchSolution also sends the
        // user id as a request parameter.
        presenter = ResultPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )

        // The progress dialog is shown before the extras are read. A missing extra makes the !!
        // throw into the catch, so the toast appears and fetchSolution is never called.
        try {
            with(AppUtils) { showProgressDialog() }
            testId = intent.getStringExtra("test_id")!!
            testCategory = intent.getStringExtra("test_category")!!
            subjectName = intent.getStringExtra("subjectName")!!

            fetchSolution()
        } catch (e: Exception) {
            Toast.makeText(this, "Please check intent parameters", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Routes the header back button to the activity's own back handling.
     */
    private fun handleBackClick(activity: AssessmentSolutionActivity, view: View) {
        activity.onBackPressed()
    }

    /**
     * Requests the solution for testId; the response comes back through showResult.
     */
    private fun fetchSolution() {
        val paramsMap: MutableMap<String, String> = ArrayMap()
        paramsMap["test_id"] = testId
        paramsMap["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        presenter?.fetchData("assessment_test_solution", paramsMap)
    }

    /**
     * Receives the fetched response. After validation it fills the subject arrays, tallies
     * answers, then opens subjectName at index 0. countAnswers must run after the arrays are set,
     * because it reads physics and chemistry with !!.
     */
    override fun showResult(jsonObj: JSONObject) {
        Log.e("solution", "test solution; $jsonObj")

        // An invalid response shows a toast and closes the activity without changing any state.
        if (!isValidResponse(jsonObj)) {
            Toast.makeText(applicationContext, "Please try after some time", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Default start
        currentPosition = 0

        val solutionObj =
            jsonObj.getJSONObject("assessment_test_solution")

        // Example: category "NEET" reads BIOLOGY, PHYSICS and CHEMISTRY and leaves mathsQuestions
        // null; any other category reads MATHS in place of BIOLOGY.
        if (testCategory == "NEET") {
            biologyQuestions =
                solutionObj.getJSONObject("BIOLOGY").getJSONArray("questions")
        } else {
            mathsQuestions =
                solutionObj.getJSONObject("MATHS").getJSONArray("questions")
        }
        physicsQuestions =
            solutionObj.getJSONObject("PHYSICS").getJSONArray("questions")
        chemistryQuestions =
            solutionObj.getJSONObject("CHEMISTRY")
                .getJSONArray("questions")

        countAnswers()
        loadSubjectQuestion(subjectName)
    }

    /**
     * Counts the response as valid when its assessment_test_solution object holds either a MATHS
     * or a BIOLOGY key.
     */
    private fun isValidResponse(result: JSONObject): Boolean {
        return if (result.getJSONObject("assessment_test_solution").has("MATHS")) {
            true
        } else result.getJSONObject("assessment_test_solution").has("BIOLOGY")
    }


    /**
     * Opens the first question of a subject and makes that subject current. The subject's array
     * must be non-null, so "Maths" works only for non-NEET tests and "Biology" only for NEET
     * tests.
     */
    private fun loadSubjectQuestion(subject: String) {
        currentPosition = 0
        currentSubject = subject
        when (subject) {
            "Maths" -> {
                showQuestion(
                    mathsQuestions!!.getJSONObject(currentPosition),
                    currentPosition,
                    mathsQuestions!!.length()
                )
            }
            "Physics" -> {
                showQuestion(
                    physicsQuestions!!.getJSONObject(currentPosition),
                    currentPosition,
                    physicsQuestions!!.length()
                )
            }
            "Chemistry" -> {
                showQuestion(
                    chemistryQuestions!!.getJSONObject(currentPosition),
                    currentPosition,
                    chemistryQuestions!!.length()
                )
            }
            "Biology" -> {
                showQuestion(
                    biologyQuestions!!.getJSONObject(currentPosition),
                    currentPosition,
                    biologyQuestions!!.length()
                )
            }
        }
    }

    /**
     * Moves one question forward inside currentSubject. At the last index it jumps to index 0 of
     * the next section: Maths and Biology continue to Chemistry, and Chemistry continues to
     * Physics. The end of Physics pops back to the "solution_selection" screen. Example: with 45
     * chemistry questions, at index 44 the test 45 < 45 fails, so Physics index 0 is shown.
     */
    fun showNextQuestion() {
        when (currentSubject) {
            "Maths" -> {
                if (currentPosition + 1 < mathsQuestions!!.length()) {
                    currentPosition++
                    showQuestion(
                        mathsQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        mathsQuestions!!.length()
                    )
                } else {
                    currentPosition = 0
                    currentSubject = "Chemistry"
                    showQuestion(
                        chemistryQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        chemistryQuestions!!.length()
                    )
                }
            }
            "Physics" -> {
                if (currentPosition + 1 < physicsQuestions!!.length()) {
                    currentPosition++
                    showQuestion(
                        physicsQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        physicsQuestions!!.length()
                    )
                } else {
                    navigator?.popToScreen("solution_selection")
                }
            }
            "Chemistry" -> {
                if (currentPosition + 1 < chemistryQuestions!!.length()) {
                    currentPosition++
                    showQuestion(
                        chemistryQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        chemistryQuestions!!.length()
                    )
                } else {
                    currentPosition = 0
                    currentSubject = "Physics"
                    showQuestion(
                        physicsQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        physicsQuestions!!.length()
                    )
                }
            }
            "Biology" -> {
                if (currentPosition + 1 < biologyQuestions!!.length()) {
                    currentPosition++
                    showQuestion(
                        biologyQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        biologyQuestions!!.length()
                    )
                } else {
                    currentPosition = 0
                    currentSubject = "Chemistry"
                    showQuestion(
                        chemistryQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        chemistryQuestions!!.length()
                    )
                }
            }
        }
    }

    /**
     * Moves one question back. At index 0, Physics steps to index 0 of Chemistry, while Chemistry
     * and Biology pop back to the "solution_selection" screen.
     */
    fun showPreviousQuestion() {
        when (currentSubject) {
            "Maths" -> {
                if (currentPosition - 1 >= 0) {
                    currentPosition--
                    showQuestion(
                        mathsQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        mathsQuestions!!.length()
                    )
                } else {
                    currentPosition = 0
                    currentSubject = "Physics"
                    showQuestion(
                        physicsQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        physicsQuestions!!.length()
                    )
                }
            }
            "Physics" -> {
                if (currentPosition - 1 >= 0) {
                    currentPosition--
                    showQuestion(
                        physicsQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        physicsQuestions!!.length()
                    )
                } else {
                    currentPosition = 0
                    currentSubject = "Chemistry"
                    showQuestion(
                        chemistryQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        chemistryQuestions!!.length()
                    )
                }
            }
            "Chemistry" -> {
                if (currentPosition - 1 >= 0) {
                    currentPosition--
                    showQuestion(
                        chemistryQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        chemistryQuestions!!.length()
                    )
                } else {
                    navigator?.popToScreen("solution_selection")
                }
            }
            "Biology" -> {
                if (currentPosition - 1 >= 0) {
                    currentPosition--
                    showQuestion(
                        biologyQuestions!!.getJSONObject(currentPosition),
                        currentPosition,
                        biologyQuestions!!.length()
                    )
                } else {
                    navigator?.popToScreen("solution_selection")
                }
            }
        }
    }

    /**
     * Draws one question. It sets the title, shows the progress dialog and picks the next-button
     * label. It then pushes the question into the shared fragment and shows it through the
     * navigator under the "solution_fragment" tag.
     */
    fun showQuestion(singleQuestion: JSONObject, position: Int, length: Int) {
        val tvTitle: TextView? = findViewById(ViewIds.tvTitle)
        tvTitle?.text = "$currentSubject Solutions"
        with(AppUtils) { showProgressDialog() }

        // The label names the section that showNextQuestion moves to next, but it is kept at only
        // one position per case and blanked everywhere else.
        var nextBtnText = ""
        when (currentSubject) {
            "Maths" -> {
                nextBtnText = "Go to Chemistry Section"
            }
            "Physics" -> {
                nextBtnText = "Finish"
            }
            "Chemistry" -> {
                nextBtnText = "Go to Physics Section"
            }
            "Biology" -> {
                nextBtnText = "Go to Chemistry Section"
            }
        }
        // currentSubject is title case, so only the ignore-case match against "BIOLOGY" lets
        // Biology reach the 89 branch. Example: a NEET Chemistry question at position 44 keeps "Go
        // to Physics Section", while position 43 gets an empty label; non-NEET tests keep the
        // label only at position 29.
        if (testCategory == "NEET") {
            nextBtnText = if (currentSubject.equals("BIOLOGY", true)) {
                if (position == 89) {
                    nextBtnText
                } else {
                    ""
                }
            } else {
                if (position == 44) {
                    nextBtnText
                } else {
                    ""
                }
            }
        }else{
            nextBtnText = if (position == 29) {
                nextBtnText
            } else {
                ""
            }
        }
        // A new fragment gets all four values before its first display; an existing one is updated
        // in place, so the same instance is shown again.
        if (solutionFragment == null) {
            solutionFragment = SolutionFragment.create()
            solutionFragment!!.currentQuestion = singleQuestion
            solutionFragment!!.questionPosition = position
            solutionFragment!!.totalQuestions = length
            solutionFragment!!.nextButtonText = nextBtnText
        } else {
            solutionFragment?.nextButtonText = nextBtnText
            solutionFragment?.totalQuestions = length
            solutionFragment?.questionPosition = position
            solutionFragment?.currentQuestion = singleQuestion
        }
        val request = FragmentRequest(
            solutionFragment!!,
            "solution_fragment",
            "solution_fragment",
            false
        )
        // The callback is replaced on every call. "Next" and "Previous" move through
        // showNextQuestion and showPreviousQuestion. Any other string is parsed as a zero-based
        // index in the current subject, so a non-numeric value throws NumberFormatException and an
        // out-of-range index throws from getJSONObject.
        solutionFragment?.callback = object : ValueCallback<String> {
            override fun accept(result: String) {
                if (result == "Next") {
                    showNextQuestion()
                } else if (result == "Previous") {
                    showPreviousQuestion()
                } else {
                    currentPosition = result.toInt()
                    when (currentSubject) {
                        "Maths" -> {
                            showQuestion(
                                mathsQuestions!!.getJSONObject(currentPosition),
                                currentPosition,
                                mathsQuestions!!.length()
                            )
                        }
                        "Physics" -> {
                            showQuestion(
                                physicsQuestions!!.getJSONObject(currentPosition),
                                currentPosition,
                                physicsQuestions!!.length()
                            )
                        }
                        "Chemistry" -> {
                            showQuestion(
                                chemistryQuestions!!.getJSONObject(currentPosition),
                                currentPosition,
                                chemistryQuestions!!.length()
                            )
                        }
                        "Biology" -> {
                            showQuestion(
                                biologyQuestions!!.getJSONObject(currentPosition),
                                currentPosition,
                                biologyQuestions!!.length()
                            )
                        }
                    }
                }
            }
        }
        navigator?.showScreen(request)
    }

    /**
     * Defers to the default back handling; the header button reaches it through handleBackClick.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Tallies each subject's answers once the arrays are set. Only answered questions count, so
     * the total is correct plus wrong, not the array length. Example: user answers "a", "" and "b"
     * against keys "a", "c" and "c" give correct 1, wrong 1, total 2. Each call adds onto the
     * current counter values.
     */
    private fun countAnswers() {

        // Count Maths Answer
        if (mathsQuestions != null) {
            for (i in 0 until mathsQuestions!!.length()) {
                val question = mathsQuestions!!.getJSONObject(i)
                if (question.getString("user_answer").isNotEmpty()) {
                    if (isAnswerCorrect(
                            question.getString("correct_answer"),
                            question.getString("user_answer")
                        )
                    ) {
                        mathsCorrect = (mathsCorrect.toInt() + 1).toString()
                    } else {
                        mathsWrong = (mathsWrong.toInt() + 1).toString()
                    }
                }
            }
        }
        // Also runs when mathsQuestions is null, giving "0" from the starting values.
        mathsTotal = (mathsCorrect.toInt() + mathsWrong.toInt()).toString()

        // Count Physics Answer
        for (i in 0 until physicsQuestions!!.length()) {
            val question = physicsQuestions!!.getJSONObject(i)
            if (question.getString("user_answer").isNotEmpty()) {
                if (isAnswerCorrect(
                        question.getString("correct_answer"),
                        question.getString("user_answer")
                    )
                ) {
                    physicsCorrect = (physicsCorrect.toInt() + 1).toString()
                } else {
                    physicsWrong = (physicsWrong.toInt() + 1).toString()
                }
            }
        }
        physicsTotal = (physicsCorrect.toInt() + physicsWrong.toInt()).toString()

        // Count Chemistry Answer
        for (i in 0 until chemistryQuestions!!.length()) {
            val question = chemistryQuestions!!.getJSONObject(i)
            if (question.getString("user_answer").isNotEmpty()) {
                if (isAnswerCorrect(
                        question.getString("correct_answer"),
                        question.getString("user_answer")
                    )
                ) {
                    chemistryCorrect = (chemistryCorrect.toInt() + 1).toString()
                } else {
                    chemistryWrong = (chemistryWrong.toInt() + 1).toString()
                }
            }
        }
        chemistryTotal = (chemistryCorrect.toInt() + chemistryWrong.toInt()).toString()

        // Count Biology Answer
        if (biologyQuestions != null) {
            for (i in 0 until biologyQuestions!!.length()) {
                val question = biologyQuestions!!.getJSONObject(i)
                // Biology also skips answers equal to "NOT ATTEMTED", so they count as neither
                // correct nor wrong; the other subjects skip only empty answers.
                if (!question.getString("user_answer")
                        .isEmpty() && question.getString("user_answer") != "NOT ATTEMTED") {
                    if (isAnswerCorrect(
                            question.getString("correct_answer"),
                            question.getString("user_answer")
                        )
                    ) {
                        biologyCorrect = (biologyCorrect.toInt() + 1).toString()
                    } else {
                        biologyWrong = (biologyWrong.toInt() + 1).toString()
                    }
                }
            }
        }
        biologyTotal = (biologyCorrect.toInt() + biologyWrong.toInt()).toString()
    }

    /**
     * A key with ";" has one trailing ";" dropped first:
     * "a;c;" becomes "a;c", so the user answer must contain "a" and "c" (ignoring case) and split
     * into exactly 2 parts. A key without ";" must equal the user answer, ignoring case.
     */
    private fun isAnswerCorrect(realAnswer: String, userAnswer: String?): Boolean {
        // Example: key "a;" trims to "a", which is one character long. It skips the split and must
        // equal the lowercased user answer, so "A" and "a" both match.
        if (realAnswer.contains(";")) {
            var finalAnswer: String
            if (realAnswer.endsWith(";")) {
                finalAnswer = realAnswer.substring(0, realAnswer.length - 1)
            } else {
                finalAnswer = realAnswer
            }
            Log.e("milestone", "finalanswer: $finalAnswer useranswer: $userAnswer")
            // Order is not checked: key "a;c;" and user answer "c;a" contain both letters and
            // split into 2 parts, so the answer counts as correct.
            if (finalAnswer.length > 1) {
                val givenAnswers = finalAnswer.split(";")
                for (i in givenAnswers.indices) {
                    if (!userAnswer!!.contains(givenAnswers[i], ignoreCase = true)) {
                        return false
                    }
                }
                // The size check rejects extra choices: "a;c;d" holds a and c but splits into 3
                // parts against 2, so it is marked wrong.
                return givenAnswers.size == userAnswer!!.split(";").size
            }
            return finalAnswer == userAnswer!!.toLowerCase()
        } else {
            // Plain keys compare ignoring case, and a null user answer returns false here.
            return realAnswer.equals(userAnswer, ignoreCase = true)
        }
    }

    /**
     * Dismisses the progress dialog, then applies the state on the UI thread. True shows the
     * loading animation; false reveals the content after a delay.
     */
    fun setLoadingState(state: Boolean) {
        AppUtils.dismissDialog()
        runOnUiThread { updateLoadingState(this, state) }
    }

    private fun updateLoadingState(activity: AssessmentSolutionActivity, state: Boolean) {
        // The root layout must carry a LayoutTransition, or the !! throws. Enabling CHANGING
        // animates the size changes caused by the visibility swaps below.
        val root: RelativeLayout? = activity.findViewById(ViewIds.rootLayout)
        val transition: LayoutTransition = root?.layoutTransition!!
        transition.enableTransitionType(LayoutTransition.CHANGING)
        if (state) {
            val gif_loading = activity.findViewById<ImageView>(R.id.loading_animation)
            // Returns before Glide when the activity is already destroyed, so a late call leaves
            // the views untouched.
            if (activity.isDestroyed) {
                return
            }
            if (!activity.isDestroyed) {
                Glide.with(activity).load(R.raw.trans_croppd).into(gif_loading)
            }

            activity.findViewById<FrameLayout>(ViewIds.solutionContainer)?.visibility = View.GONE
            activity.findViewById<ImageView>(ViewIds.ivLoading)?.visibility = View.VISIBLE
            activity.findViewById<ImageView>(ViewIds.loadingOverlay)?.visibility = View.VISIBLE
        } else {

            // The content appears 2000 ms later through the main-thread Handler, which holds a
            // reference to the activity until the callback runs.
            Handler(Looper.getMainLooper()).postDelayed({
                showContentLayout(
                    activity
                ) }, 2000)
        }
    }

    /**
     * Read access to the question arrays and navigation state; before showResult runs, the arrays
     * are null and the subject is empty.
     */
    fun getMathsQuestions() = mathsQuestions

    fun getPhysicsQuestions() = physicsQuestions

    fun getChemistryQuestions() = chemistryQuestions

    fun getBiologyQuestions() = biologyQuestions

    fun getCurrentSubject() = currentSubject

    fun getCurrentPosition() = currentPosition

    /**
     * Changes only the index; nothing is redrawn until the next showQuestion call.
     */
    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    /**
     * Reverses the loading branch of updateLoadingState: it hides both loading views and shows the
     * solution container.
     */
    private fun showContentLayout(activity: AssessmentSolutionActivity) {
        activity.findViewById<ImageView>(ViewIds.loadingOverlay)?.visibility = View.GONE
        activity.findViewById<ImageView>(ViewIds.ivLoading)?.visibility = View.GONE
        activity.findViewById<FrameLayout>(ViewIds.solutionContainer)?.visibility = View.VISIBLE
    }
}

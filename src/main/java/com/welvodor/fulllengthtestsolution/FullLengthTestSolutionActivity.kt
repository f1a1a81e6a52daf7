/*
 * Shows the worked solutions of a finished test, one question at a time, with per-subject scores
 * and tabs for moving between subjects. onCreate reads the test id, category and starting subject
 * from the intent, builds the subject tab list and asks the presenter for solution data, passing
 * this activity as its JsonCallback. onJsonReceived splits the response into per-subject question
 * arrays, counts correct and wrong answers, and shows the first question of the starting subject.
 * showQuestion pushes each question into one reused SolutionFragment, whose callback drives
 * showNextQuestion, showPreviousQuestion and direct jumps. All of these share currentSubject,
 * currentPosition and currentSection, and the navigation methods expect the arrays to be filled by
 * onJsonReceived before they run.
 */
package com.welvodor.fulllengthtestsolution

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
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api2.RestApi
import app.ids.ViewIds
import app.solution.SolutionFragment
import callbacks2.JsonCallback
import com.bumptech.glide.Glide
import com.welvodor.R
import com.welvodor.utils.AppUtils
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.SectionAdapter
import com.welvodor.utils.ValueCallback
import presenter.TestPresenter as SolutionPresenter
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements JsonCallback so it can be handed to the presenter in onCreate. The five question
 * arrays are readable from outside, but only onJsonReceived writes them.
 */
class FullLengthTestSolutionActivity : AppCompatActivity(), JsonCallback {
    /**
     * Built in onCreate from a RestApi and this activity. A null presenter makes
     * fetchLiveTestSolution send nothing.
     */
    private var presenter: SolutionPresenter? = null
    /**
     * Filled in onJsonReceived only for categories other than NEET. It is set to null when the
     * response has no MATHS object.
     */
    var mathsQuestions: JSONArray? = null
        private set
    /**
     * Read in onJsonReceived from the PHYSICS object for every category. Most navigation paths
     * dereference it with !!.
     */
    var physicsQuestions: JSONArray? = null
        private set
    var chemistryQuestions: JSONArray? = null
        private set
    /**
     * Botany and zoology arrays are filled only when testCategory is "NEET".
     */
    var botanyQuestions: JSONArray? = null
        private set
    var zoologyQuestions: JSONArray? = null
        private set
    /**
     * Taken from the "test_id" intent extra and sent as the test_id request parameter.
     */
    private var testId = ""
    /**
     * True only when the "is_view" extra equals "1". It only chooses which log line
     * fetchLiveTestSolution writes.
     */
    private var isView = false
    /**
     * Holds title-case subject names such as "Chemistry", which the navigation when blocks match.
     * currentSection holds the upper-case form.
     */
    var currentSubject = "";
    /**
     * Chooses both the request name and the top-level response key. onCreate sets it to false only
     * when a non-null "is_full_length" extra is present.
     */
    private var isLiveTest = true;
    /**
     * Expected to be "NEET", "JEE_ADVANCE" or "JEE_MAINS". It decides the tab list, the grid span
     * count, which arrays are read and the tab index of each subject.
     */
    private var testCategory = "";
    /**
     * Starting subject from the "subjectName" extra. It sets the initial section in onCreate and
     * the first question shown in onJsonReceived.
     */
    private var subjectName = "";
    /**
     * Backing list for the tab adapter. It is filled with subject names only after the adapter has
     * been constructed with it.
     */
    private val subjectList = ArrayList<String>()
    /**
     * Written by the tab listener with the tapped label.
     */
    var selectedTab = "";
    private var adapter: SectionAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * Upper-case section key set by selectSubject. The tab listener compares against it so that a
     * tap on the subject already shown does nothing.
     */
    var currentSection = ""
        private set
    /**
     * Score counters are kept as decimal strings, so every increment parses the value and formats
     * it again. Each total is correct plus wrong, which leaves out unattempted questions: 3
     * correct, 2 wrong and 5 skipped give a total of "5".
     */
    private var mathsTotal = "0"
    private var mathsCorrect = "0"
    private var mathsWrong = "0"
    private var physicsTotal = "0"
    private var physicsCorrect = "0"
    private var physicsWrong = "0"
    private var chemistryTotal = "0"
    private var chemistryCorrect = "0"
    private var chemistryWrong = "0"
    private var botanyTotal = "0"
    private var botanyCorrect = "0"
    private var botanyWrong = "0"
    private var zoologyTotal = "0"
    private var zoologyCorrect = "0"
    private var zoologyWrong = "0"
    /**
     * Wraps supportFragmentManager. It shows the solution screen and pops back to the
     * "solution_selection" screen at the ends of a subject.
     */
    private var fragmentNavigator: FragmentNavigator? = null
    /**
     * One fragment instance is reused for every question. It is created lazily on the first
     * showQuestion call.
     */
    private var solutionFragment: SolutionFragment? = null
    /**
     * Zero-based index into the question array of currentSubject.
     */
    var currentPosition = 0

    /**
     * Walks each non-null subject array and sorts its attempted questions into correct and wrong.
     * The counters are not reset here, so each call adds onto the values they already hold. A
     * question object without "user_answer" or "correct_answer" makes getString throw
     * JSONException.
     */
    private fun calculateScores() {
        if (mathsQuestions != null) {
            for (i in 0 until mathsQuestions!!.length()) {
                val jsonObject = mathsQuestions!!.getJSONObject(i)
                val userAnswer = jsonObject.getString("user_answer");
                // An empty answer, or one equal to the literal "NOT ATTEMTED", counts as
                // unattempted and raises neither counter.
                if (userAnswer.isNotEmpty() && userAnswer != "NOT ATTEMTED") {
                    if (isAnswerCorrect(jsonObject.getString("correct_answer"), userAnswer)) {
                        mathsCorrect = (mathsCorrect.toInt() + 1).toString()
                    } else {
                        mathsWrong = (mathsWrong.toInt() + 1).toString()
                    }
                }
            }
        }
        // The total is recomputed even when the array is null, so a missing subject leaves all
        // three values at "0".
        mathsTotal = (mathsCorrect.toInt() + mathsWrong.toInt()).toString();

        if (physicsQuestions != null) {
            for (i in 0 until physicsQuestions!!.length()) {
                val jsonObject = physicsQuestions!!.getJSONObject(i)
                val userAnswer = jsonObject.getString("user_answer");
                if (userAnswer.isNotEmpty() && userAnswer != "NOT ATTEMTED") {
                    if (isAnswerCorrect(jsonObject.getString("correct_answer"), userAnswer)) {
                        physicsCorrect = (physicsCorrect.toInt() + 1).toString()
                    } else {
                        physicsWrong = (physicsWrong.toInt() + 1).toString()
                    }
                }
            }
        }
        physicsTotal = (physicsCorrect.toInt() + physicsWrong.toInt()).toString();

        if (chemistryQuestions != null) {
            for (i in 0 until chemistryQuestions!!.length()) {
                val jsonObject = chemistryQuestions!!.getJSONObject(i)
                val userAnswer = jsonObject.getString("user_answer");
                if (userAnswer.isNotEmpty() && userAnswer != "NOT ATTEMTED") {
                    if (isAnswerCorrect(jsonObject.getString("correct_answer"), userAnswer)) {
                        chemistryCorrect = (chemistryCorrect.toInt() + 1).toString()
                    } else {
                        chemistryWrong = (chemistryWrong.toInt() + 1).toString()
                    }
                }
            }
        }
        chemistryTotal = (chemistryCorrect.toInt() + chemistryWrong.toInt()).toString();

        if (botanyQuestions != null) {
            for (i in 0 until botanyQuestions!!.length()) {
                val jsonObject = botanyQuestions!!.getJSONObject(i)
                val userAnswer = jsonObject.getString("user_answer");
                if (userAnswer.isNotEmpty() && userAnswer != "NOT ATTEMTED") {
                    if (isAnswerCorrect(jsonObject.getString("correct_answer"), userAnswer)) {
                        botanyCorrect = (botanyCorrect.toInt() + 1).toString()
                    } else {
                        botanyWrong = (botanyWrong.toInt() + 1).toString()
                    }
                }
            }
        }
        botanyTotal = (botanyCorrect.toInt() + botanyWrong.toInt()).toString();

        if (zoologyQuestions != null) {
            for (i in 0 until zoologyQuestions!!.length()) {
                val jsonObject = zoologyQuestions!!.getJSONObject(i)
                val userAnswer = jsonObject.getString("user_answer");
                if (userAnswer.isNotEmpty() && userAnswer != "NOT ATTEMTED") {
                    if (isAnswerCorrect(jsonObject.getString("correct_answer"), userAnswer)) {
                        zoologyCorrect = (zoologyCorrect.toInt() + 1).toString()
                    } else {
                        zoologyWrong = (zoologyWrong.toInt() + 1).toString()
                    }
                }
            }
        }
        zoologyTotal = (zoologyCorrect.toInt() + zoologyWrong.toInt()).toString();
    }

    /**
     * Records the section and moves the tab highlight to that subject's index in subjectList. NEET
     * lists Botany 0, Zoology 1, Chemistry 2 and Physics 3. The JEE categories list Maths 0,
     * Chemistry 1 and Physics 2. For example, "CHEMISTRY" under NEET selects index 2. An unmatched
     * section only changes currentSection.
     */
    private fun selectSubject(section: String) {
        currentSection = section
        when (section) {
            "BIOLOGY" -> {
                adapter?.setSelectedPosition(0)
                adapter?.notifyDataSetChanged()
            }

            "BOTANY" -> {
                adapter?.setSelectedPosition(0)
                adapter?.notifyDataSetChanged()
            }

            "ZOOLOGY" -> {
                adapter?.setSelectedPosition(1)
                adapter?.notifyDataSetChanged()
            }

            "CHEMISTRY" -> if (testCategory == "NEET") {
                adapter?.setSelectedPosition(2)
                adapter?.notifyDataSetChanged()
            } else {
                adapter?.setSelectedPosition(1)
                adapter?.notifyDataSetChanged()
            }

            "PHYSICS" -> if (testCategory == "NEET") {
                adapter?.setSelectedPosition(3)
                adapter?.notifyDataSetChanged()
            } else {
                adapter?.setSelectedPosition(2)
                adapter?.notifyDataSetChanged()
            }

            "MATHS" -> {
                adapter?.setSelectedPosition(0)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Sends the solution request with test_id, a fixed version "v1" and the user id stored in
     * preferences under "id". The trailing if/else block only writes log lines.
     */
    private fun fetchLiveTestSolution() {
        Log.e("check_full_solution", "getLiveTestSolution testId $testId");
        val params = ArrayMap<String, String>()
        params["test_id"] = testId
        params["version"] = "v1"
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        Log.e("check_full_solution", "getLiveTestSolution params $params");
        // Live tests use "live_test_solution_new_flow" and full-length tests use
        // "full_length_test_solution_new_flow". onJsonReceived then reads the matching top-level
        // key.
        if (isLiveTest) {
            Log.e("check_view_solution", "isLiveTest $isLiveTest params -- $params ")
            presenter?.loadData("live_test_solution_new_flow", params)
        } else {
            Log.e("check_view_solution", "isLiveTest $isLiveTest")
            presenter?.loadData("full_length_test_solution_new_flow", params)
        }
        if (isView) {
            Log.e("check_view_solution", "isView")
        } else if (isLiveTest) {
            Log.e("check_view_solution", "isLiveTest")
        } else {
            Log.e("check_view_solution", "else")
        }
    }

    /**
     * Grades one question. A key without ";" (such as "b" or "3") must equal the user answer,
     * ignoring case. On the ";" path, a null key or a null user answer throws NullPointerException.
     */
    private fun isAnswerCorrect(finalAnswer: String?, userAnswer: String?): Boolean {
        var finalAnswer = finalAnswer!!
        if (finalAnswer.contains(";")) {
            // A trailing ";" is stripped first so that splitting does not yield an empty last
            // part. For example, "a;c;" becomes "a;c".
            if (finalAnswer.endsWith(";")) {
                finalAnswer = finalAnswer.substring(0, finalAnswer.length - 1)
            }
            Log.e("milestone", "finalanswer: $finalAnswer useranswer: $userAnswer")
            // After stripping, a one-character key such as "a" (from "a;") falls to the plain
            // case-insensitive comparison below.
            if (finalAnswer.length > 1) {
                // Multi-part key: every part must appear somewhere in the user answer, ignoring
                // case, and both must split into the same number of parts. Key "a;c" with user
                // "c;a" passes, because both parts are found and both sides have 2 parts. User
                // "a;b;c" fails with 2 parts against 3. User "a" fails because "c" is missing.
                val finalAnswers = finalAnswer.split(";")
                for (finalAnsCurrent in finalAnswers) {
                    if (!userAnswer?.contains(finalAnsCurrent, ignoreCase = true)!!) {
                        return false
                    }
                }
                return finalAnswers.size == userAnswer!!.split(";").size
            } else {
                val lowerUserAnswer = userAnswer!!.lowercase()
                return finalAnswer.lowercase() == lowerUserAnswer
            }
        }
        // Keys without ";" are compared whole, ignoring case. A null user answer gives false here.
        return finalAnswer.equals(userAnswer, ignoreCase = true)
    }

    /**
     * Installs the tab click handler. The adapter passes the tab label, such as "Physics". It
     * records selectedTab and currentSubject, then restarts at question 0 of the tapped subject
     * through showSubject. For example, while on CHEMISTRY, tapping "Physics" shows the first
     * physics question and highlights the Physics tab.
     */
    private fun setSubjectTabListener() {
        adapter?.setItemClickListener(object : ValueCallback<String> {
            override fun accept(t: String) {
                Log.e("check_current_position", " t $t, currentSection $currentSection");
                selectedTab = t;
                // currentSubject is updated before the same-section check, so it changes even when
                // the tap is ignored.
                currentSubject = t;
                when (t) {
                    "Biology" -> {
                        if (currentSection == "BIOLOGY") {
                            // Returns from accept without touching currentPosition, so the
                            // question already on screen stays.
                            return
                        } else {
                            currentPosition = 0;
                            showSubject(t)
                        }
                    }

                    "Zoology" -> {
                        if (currentSection == "ZOOLOGY") {
                            return
                        } else {
                            currentPosition = 0;
                            showSubject(t)
                        }
                    }

                    "Chemistry" -> {
                        if (currentSection == "CHEMISTRY") {
                            return
                        } else {
                            currentPosition = 0;
                            showSubject(t)
                        }
                    }

                    "Maths" -> {
                        if (currentSection == "MATHS") {
                            return
                        } else {
                            currentPosition = 0;
                            showSubject(t)
                        }
                    }

                    "Botany" -> {
                        if (currentSection == "BOTANY") {
                            return
                        } else {
                            currentPosition = 0;
                            showSubject(t)
                        }
                    }

                    "Physics" -> {
                        if (currentSection == "PHYSICS") {
                            return
                        } else {
                            currentPosition = 0;
                            showSubject(t)
                        }
                    }
                }
            }
        })
    }

    /**
     * Returns true when the chosen container object has any of MATHS, BIOLOGY, BOTANY or ZOOLOGY.
     * Only these four keys are tested. If the container key itself is missing, getJSONObject
     * throws JSONException.
     */
    private fun hasSubjectData(response: JSONObject): Boolean {
        if (isLiveTest) {
            if (response.getJSONObject("live_test_solution").has("MATHS")) {
                return true;
            } else if (response.getJSONObject("live_test_solution").has("BIOLOGY")) {
                return true;
            } else if (response.getJSONObject("live_test_solution").has("BOTANY")) {
                return true;
            } else if (response.getJSONObject("live_test_solution").has("ZOOLOGY")) {
                return true;
            }
        } else {
            if (response.getJSONObject("full_length_test_solution").has("MATHS")) {
                return true;
            } else if (response.getJSONObject("full_length_test_solution").has("BIOLOGY")) {
                return true;
            } else if (response.getJSONObject("full_length_test_solution").has("BOTANY")) {
                return true;
            } else if (response.getJSONObject("full_length_test_solution").has("ZOOLOGY")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets to index 0 and shows the first question of the named subject when its array is
     * non-null and non-empty. "Biology" or an unmatched name shows nothing.
     */
    private fun showFirstQuestion(subjectName: String) {
        currentPosition = 0
        currentSubject = subjectName;
        when (subjectName) {

            "Biology" -> {
            }

            "Zoology" -> {
                if (zoologyQuestions != null && zoologyQuestions!!.length() > 0) {
                    val questionJson = zoologyQuestions!!.getJSONObject(currentPosition)
                    showQuestion(questionJson, currentPosition, zoologyQuestions!!.length())
                }
            }

            "Chemistry" -> {
                if (chemistryQuestions != null && chemistryQuestions!!.length() > 0) {
                    val questionJson = chemistryQuestions!!.getJSONObject(currentPosition)
                    showQuestion(questionJson, currentPosition, chemistryQuestions!!.length())
                }
            }

            "Maths" -> {
                if (mathsQuestions != null && mathsQuestions!!.length() > 0) {
                    val questionJson = mathsQuestions!!.getJSONObject(currentPosition)
                    showQuestion(questionJson, currentPosition, mathsQuestions!!.length())
                }
            }

            "Botany" -> {
                if (botanyQuestions != null && botanyQuestions!!.length() > 0) {
                    val questionJson = botanyQuestions!!.getJSONObject(currentPosition)
                    showQuestion(questionJson, currentPosition, botanyQuestions!!.length())
                }
            }

            "Physics" -> {
                if (physicsQuestions != null && physicsQuestions!!.length() > 0) {
                    val questionJson = physicsQuestions!!.getJSONObject(currentPosition)
                    showQuestion(questionJson, currentPosition, physicsQuestions!!.length())
                }
            }

        }
    }


    /**
     * Handles the solution response. If no subject data is found, it toasts and closes the
     * activity. Otherwise it selects the container for the live or full-length flow, assigns the
     * subject arrays, computes scores and opens the first question of subjectName.
     */
    override fun onJsonReceived(response: JSONObject) {
        Log.e("check_full_solution", "onGetLiveTestSolution response $response");
        Log.e("check_full_solution", "onGetLiveTestSolution isLiveTest $isLiveTest");

        if (!hasSubjectData(response)) {
            Toast.makeText(applicationContext, "Please try after some time", Toast.LENGTH_LONG)
                .show()
            // finish() is followed by return so that none of the parsing below runs on the failed
            // response.
            finish()
            return
        }

        currentPosition = 0;
        val liveTestSolution: JSONObject
        liveTestSolution = if (isLiveTest) {
            response.getJSONObject("live_test_solution")
        } else {
            response.getJSONObject("full_length_test_solution")
        }

        // NEET reads BOTANY and ZOOLOGY and leaves mathsQuestions as it was. Other categories read
        // MATHS and leave the botany and zoology arrays as they were, which is null unless an
        // earlier response set them.
        if (testCategory == "NEET") {
            if (liveTestSolution.has("BOTANY")) {
                botanyQuestions = liveTestSolution.getJSONObject("BOTANY")
                    .getJSONArray("questions")
            } else {
                botanyQuestions = null
            }
            if (liveTestSolution.has("ZOOLOGY")) {
                zoologyQuestions = liveTestSolution.getJSONObject("ZOOLOGY")
                    .getJSONArray("questions")
            } else {
                zoologyQuestions = null
            }
        } else {
            if (liveTestSolution.has("MATHS")) {
                mathsQuestions =
                    liveTestSolution.getJSONObject("MATHS").getJSONArray("questions")
            } else {
                mathsQuestions = null
            }
        }

        // PHYSICS and CHEMISTRY are read without a has() check. If either is missing,
        // JSONException propagates out of this method.
        physicsQuestions =
            liveTestSolution.getJSONObject("PHYSICS").getJSONArray("questions")
        chemistryQuestions =
            liveTestSolution.getJSONObject("CHEMISTRY").getJSONArray("questions")

        // Scores are computed only after every array for this response has been assigned.
        calculateScores()

        showFirstQuestion(subjectName);
    }

    /**
     * Moves forward one question within currentSubject. At the last question it crosses to the
     * next subject in a fixed chain: Botany to Zoology to Chemistry to Physics, and Maths to
     * Chemistry to Physics. The last Physics question pops back to the selection screen. A Biology
     * subject does nothing.
     */
    fun showNextQuestion() {
        Log.e("check_current_position", "currentPosition $currentPosition currentSubject $currentSubject");
        when (currentSubject) {
            "Chemistry" -> {
                // Re-highlights the Chemistry tab before moving, so the tab stays in step even
                // when chemistry was reached through a cross-subject step.
                selectSubject("CHEMISTRY")

                // With 45 chemistry questions, position 43 moves to 44 because 44 < 45. At
                // position 44 the test 45 < 45 fails, so the view switches to physics at position
                // 0.
                if (currentPosition + 1 < chemistryQuestions!!.length()) {
                    currentPosition++;
                    val questionJson = chemistryQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, chemistryQuestions!!.length())
                } else {
                    selectSubject("PHYSICS")
                    currentPosition = 0;
                    currentSubject = "Physics";
                    val questionJson = physicsQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, physicsQuestions!!.length())
                }
            }

            "Maths" -> {
                if (currentPosition + 1 < mathsQuestions!!.length()) {
                    currentPosition++;
                    val questionJson = mathsQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, mathsQuestions!!.length())
                } else {
                    selectSubject("CHEMISTRY")
                    currentPosition = 0;
                    currentSubject = "Chemistry";
                    // This transition checks chemistryQuestions for null. The Zoology-to-Chemistry
                    // step below dereferences it with !!.
                    if (chemistryQuestions != null) {
                        val questionJson = chemistryQuestions!!.getJSONObject(0)
                        showQuestion(questionJson, currentPosition, chemistryQuestions!!.length())
                    }
                }
            }

            "Physics" -> {
                if (currentPosition + 1 < physicsQuestions!!.length()) {
                    Log.e("check_current_position", "physics if");
                    currentPosition++;
                    val questionJson = physicsQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, physicsQuestions!!.length())
                } else {
                    selectSubject("PHYSICS")
                    Log.e("check_current_position", "physics else ");

                    // Leaves the question screen by popping back to "solution_selection".
                    // currentPosition keeps its last value.
                    fragmentNavigator?.popToScreen("solution_selection")
                }
            }

            "Zoology" -> {
                if (currentPosition + 1 < zoologyQuestions!!.length()) {
                    currentPosition++;
                    val questionJson = zoologyQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, zoologyQuestions!!.length())
                } else {
                    selectSubject("CHEMISTRY")
                    currentPosition = 0;
                    currentSubject = "Chemistry";
                    val questionJson = chemistryQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, chemistryQuestions!!.length())
                }
            }

            "Biology" -> {
            }

            "Botany" -> { // go to zoology section
                if (currentPosition + 1 < botanyQuestions!!.length()) {
                    currentPosition++;
                    val questionJson = botanyQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, botanyQuestions!!.length())
                } else {
                    selectSubject("ZOOLOGY")
                    currentPosition = 0;
                    currentSubject = "Zoology";
                    val questionJson = zoologyQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, zoologyQuestions!!.length())
                }
            }
        }
    }

    /**
     * Highlights the subject's tab and shows the question at the current currentPosition. Callers
     * set it to 0 first. A position past the end of the array makes getJSONObject throw
     * JSONException.
     */
    fun showSubject(subject: String) {
        when (subject) {
            "Biology" -> {
            }

            "Zoology" -> {
                selectSubject("ZOOLOGY")

                if (zoologyQuestions != null) {
                    val questionJson = zoologyQuestions!!.getJSONObject(currentPosition)
                    showQuestion(questionJson, currentPosition, zoologyQuestions!!.length())
                }
            }

            "Chemistry" -> {
                selectSubject("CHEMISTRY")

                if (chemistryQuestions != null) {
                    val questionJson = chemistryQuestions!!.getJSONObject(currentPosition)
                    showQuestion(questionJson, currentPosition, chemistryQuestions!!.length())
                }
            }

            "Maths" -> {
                selectSubject("MATHS")

                if (mathsQuestions != null) {
                    val questionJson = mathsQuestions!!.getJSONObject(currentPosition)
                    showQuestion(questionJson, currentPosition, mathsQuestions!!.length())
                }
            }

            "Botany" -> {
                selectSubject("BOTANY")

                if (botanyQuestions != null) {
                    val questionJson = botanyQuestions!!.getJSONObject(currentPosition)
                    showQuestion(questionJson, currentPosition, botanyQuestions!!.length())
                }
            }

            "Physics" -> {
                selectSubject("PHYSICS")

                if (physicsQuestions != null) {
                    val questionJson = physicsQuestions!!.getJSONObject(currentPosition)
                    showQuestion(questionJson, currentPosition, physicsQuestions!!.length())
                }
            }
        }
    }

    /**
     * Steps back one question within currentSubject. At index 0, Chemistry, Zoology and Botany pop
     * back to "solution_selection". Maths jumps to physics index 0, and Physics jumps to chemistry
     * index 0. No branch here calls selectSubject, so the tab highlight is left as it was.
     */
    fun showPreviousQuestion() {
        when (currentSubject) {
            "Chemistry" -> {
                if (currentPosition - 1 >= 0) {
                    currentPosition--;
                    val questionJson = chemistryQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, chemistryQuestions!!.length())
                } else {
                    fragmentNavigator?.popToScreen("solution_selection")
                }
            }

            "Maths" -> {
                if (currentPosition - 1 >= 0) {
                    currentPosition--;
                    val questionJson = mathsQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, mathsQuestions!!.length())
                } else {
                    currentPosition = 0;
                    currentSubject = "Physics";
                    val questionJson = physicsQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, physicsQuestions!!.length())
                }
            }

            "Physics" -> {
                if (currentPosition - 1 >= 0) {
                    currentPosition--;
                    val questionJson = physicsQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, physicsQuestions!!.length())
                } else {
                    currentPosition = 0;
                    currentSubject = "Chemistry";
                    val questionJson = chemistryQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, chemistryQuestions!!.length())
                }
            }

            "Zoology" -> {
                if (currentPosition - 1 >= 0) {
                    currentPosition--;
                    val questionJson = zoologyQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, zoologyQuestions!!.length())
                } else {
                    fragmentNavigator?.popToScreen("solution_selection")
                }
            }

            "Biology" -> {
            }

            "Botany" -> {
                if (currentPosition - 1 >= 0) {
                    currentPosition--;
                    val questionJson = botanyQuestions!!.getJSONObject(currentPosition);
                    showQuestion(questionJson, currentPosition, botanyQuestions!!.length())
                } else {
                    fragmentNavigator?.popToScreen("solution_selection")
                }
            }
        }
    }

    /**
     * Dismisses any progress dialog, then swaps between the loading overlay and the content frame
     * on the UI thread. Showing loads an animation into loading_animation, hides contentFrame and
     * shows the loader background and overlay. Hiding reverses these steps after a delay.
     */
    fun updateLoading(show: Boolean) {
        AppUtils.dismissDialog()
        runOnUiThread {
            var root = findViewById<RelativeLayout>(ViewIds.rootLayout)
            // The !! throws NullPointerException if rootLayout is missing or has no
            // LayoutTransition. Enabling CHANGING animates the size changes caused by the
            // visibility swaps.
            val transition: LayoutTransition = root?.layoutTransition!!
            transition.enableTransitionType(LayoutTransition.CHANGING)

            if (show) {
                var loadingImage = findViewById<ImageView>(R.id.loading_animation)
                // Glide.with rejects a destroyed activity, so the block exits before loading the
                // image once the activity is gone.
                if (isDestroyed) return@runOnUiThread
                Glide.with(this).load(R.raw.trans_croppd).into(loadingImage)

                var constraintLayout = findViewById<FrameLayout>(ViewIds.contentFrame)
                constraintLayout?.visibility = View.GONE;

                var loadingAnimation = findViewById<ImageView>(ViewIds.loaderBackground)
                loadingAnimation?.visibility = View.VISIBLE;

                var loadingOverlay = findViewById<ImageView>(ViewIds.loadingOverlay)
                loadingOverlay?.visibility = View.VISIBLE;
            } else {
                // The overlay stays up for 2000 ms on the main looper before the content frame is
                // revealed.
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    var loadingOverlay = findViewById<ImageView>(ViewIds.loadingOverlay)
                    loadingOverlay?.visibility = View.GONE;

                    var loadingAnimation = findViewById<ImageView>(ViewIds.loaderBackground)
                    loadingAnimation?.visibility = View.GONE;

                    var constraintLayout = findViewById<FrameLayout>(ViewIds.contentFrame)
                    constraintLayout?.visibility = View.VISIBLE;


                }, 2000)
            }
        }
    }

    /**
     * Shows a progress dialog, works out the next-button label and copies the question, its
     * position, the count and all five subject arrays into the single SolutionFragment. It then
     * installs a fresh callback and asks the navigator to show the fragment.
     */
    fun showQuestion(questionData: JSONObject, index: Int, totalQuestions: Int) {
        Log.e("check_full_solution", questionData.toString());

        with(AppUtils) { showProgressDialog() }
        // Button label for the last question of a section
        var nextText = "";
        // The label is set only at specific indexes and stays "" elsewhere. Outside NEET, index 29
        // gives a label: Chemistry gives "Go to Physics Section" and Physics gives "Finish".
        if (testCategory == "NEET") {
            // Under NEET, a currentSubject of "Biology" in any letter case takes the index 89
            // branch. Every other subject takes the index 44 branch.
            if (currentSubject.equals("BIOLOGY", ignoreCase = true)) {
                when (index) {
                    89 -> {
                        when (currentSubject) {
                            "Biology" -> {
                                nextText = "Go to Chemistry Section"
                            }

                            "Chemistry" -> {
                                nextText = "Go to Physics Section"
                            }

                            "Physics" -> {
                                nextText = "Finish"
                            }

                            "Maths" -> {
                                nextText = "Go to Chemistry Section"
                            }
                        }
                    }
                }
            } else {
                when (index) {
                    44 -> {
                        when (currentSubject) {
                            "Chemistry" -> {
                                nextText = "Go to Physics Section"
                            }

                            "Physics" -> {
                                nextText = "Finish"
                            }

                            "Maths" -> {
                                nextText = "Go to Chemistry Section"
                            }

                            "Biology" -> {
                                nextText = "Go to Chemistry Section"
                            }
                        }
                    }
                }
            }
        } else {
            when (index) {
                29 -> {
                    when (currentSubject) {
                        "Chemistry" -> {
                            nextText = "Go to Physics Section"
                        }

                        "Physics" -> {
                            nextText = "Finish"
                        }

                        "Maths" -> {
                            nextText = "Go to Chemistry Section"
                        }

                        "Biology" -> {
                            nextText = "Go to Chemistry Section"
                        }
                    }
                }
            }
        }

        // Both branches set the same fields. The first call creates the fragment, and later calls
        // overwrite the state of that same instance.
        if (solutionFragment == null) {
            solutionFragment = SolutionFragment.create()

            solutionFragment!!.currentQuestion = questionData
            solutionFragment!!.questionPosition = index
            solutionFragment!!.totalQuestions = totalQuestions
            solutionFragment!!.nextButtonText = nextText

            solutionFragment!!.mathsAnswers = mathsQuestions
            solutionFragment!!.physicsAnswers = physicsQuestions
            solutionFragment!!.chemistryAnswers = chemistryQuestions
            solutionFragment!!.botanyAnswers = botanyQuestions
            solutionFragment!!.zoologyAnswers = zoologyQuestions
            solutionFragment!!.section = currentSubject;
        } else {
            solutionFragment!!.nextButtonText = nextText
            solutionFragment!!.totalQuestions = totalQuestions
            solutionFragment!!.questionPosition = index
            solutionFragment!!.currentQuestion = questionData

            solutionFragment!!.mathsAnswers = mathsQuestions
            solutionFragment!!.physicsAnswers = physicsQuestions
            solutionFragment!!.chemistryAnswers = chemistryQuestions
            solutionFragment!!.botanyAnswers = botanyQuestions
            solutionFragment!!.zoologyAnswers = zoologyQuestions
            solutionFragment!!.section = currentSubject;
        }

        val currentFragmentDetails = FragmentRequest(
            solutionFragment!!, "solution_fragment",
            "solution_fragment", false
        )

        // Receives "Next", "Previous" or "Finish" from the fragment. Any other string is parsed as
        // a zero-based question index within the current subject. For example, "7" sets
        // currentPosition to 7 and shows the eighth question. A non-numeric string makes toInt
        // throw NumberFormatException.
        val listener = object : ValueCallback<String> {
            override fun accept(t: String) {
                when (t) {
                    "Next" -> {
                        showNextQuestion();
                        return
                    }

                    "Previous" -> {
                        showPreviousQuestion();
                        return
                    }

                    "Finish" -> {
                        // "Finish" closes the whole activity, not just the fragment.
                        finish()
                        return
                    }
                }

                val position = t.toInt()
                currentPosition = position;

                when (currentSubject) {
                    "Biology" -> {
                    }

                    "Zoology" -> {
                        if (zoologyQuestions != null && zoologyQuestions!!.length() > 0) {
                            val questionJson = zoologyQuestions!!.getJSONObject(currentPosition)
                            // The jump re-enters showQuestion, which installs a new listener on
                            // the same fragment.
                            showQuestion(questionJson, currentPosition, zoologyQuestions!!.length())
                        }
                    }

                    "Maths" -> {
                        if (mathsQuestions != null && mathsQuestions!!.length() > 0) {
                            val questionJson = mathsQuestions!!.getJSONObject(currentPosition)
                            showQuestion(questionJson, currentPosition, mathsQuestions!!.length())
                        }
                    }

                    "Botany" -> {
                        if (botanyQuestions != null && botanyQuestions!!.length() > 0) {
                            val questionJson = botanyQuestions!!.getJSONObject(currentPosition)
                            showQuestion(questionJson, currentPosition, botanyQuestions!!.length())
                        }
                    }

                    "Chemistry" -> {
                        if (chemistryQuestions != null && chemistryQuestions!!.length() > 0) {
                            val questionJson = chemistryQuestions!!.getJSONObject(currentPosition)
                            showQuestion(questionJson, currentPosition, chemistryQuestions!!.length())
                        }
                    }

                    "Physics" -> {
                        if (physicsQuestions != null && physicsQuestions!!.length() > 0) {
                            val questionJson = physicsQuestions!!.getJSONObject(currentPosition)
                            showQuestion(questionJson, currentPosition, physicsQuestions!!.length())
                        }
                    }
                }
            }
        }

        // The callback is replaced on every call. The new listener reads activity state when it
        // runs, so it always acts on the latest currentSubject and currentPosition.
        solutionFragment?.callback = listener
        fragmentNavigator?.showScreen(currentFragmentDetails)
    }

    /**
     * Delegates to the default handling. The back button wired in onCreate calls this method.
     */
    override fun onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the screen in a fixed order: layout, navigator, back button and presenter, then,
     * inside the try block, intent parsing, card visibility, adapter, initial section, tab list,
     * RecyclerView wiring, the data request and the tab listener. An exception anywhere in the try
     * block shows a toast and leaves the activity open without data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_test_solution)
        Log.e("check_screen", "FullLengthTestSolutionActivity");

        var fm = supportFragmentManager
        fragmentNavigator = FragmentNavigator(fm);

        var backBtn = findViewById<ImageView>(ViewIds.backButton);
        if (backBtn != null) {
            backBtn.setOnClickListener(View.OnClickListener {
                onBackPressed()
            })
        }

        // The RestApi is built from two preference values read under "api_tokenn" and "id". This
        // activity is passed as the presenter's JsonCallback.
        presenter = SolutionPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        );


        try {
            with(AppUtils) { showProgressDialog() }

            // A present but null "is_full_length" extra leaves isLiveTest at its default of true.
            if (intent.hasExtra("is_full_length")) {
                if (intent.getStringExtra("is_full_length") != null) {
                    isLiveTest = false;
                }
            } else {
                isLiveTest = true;
            }

            // A missing "test_id", "test_category" or "subjectName" extra throws
            // NullPointerException at its !!, which the catch below turns into a toast.
            testId = intent.getStringExtra("test_id")!!
            testCategory = intent.getStringExtra("test_category")!!
            // A missing "is_view" extra gives false, because a null string does not equal "1".
            isView = intent.getStringExtra("is_view").equals("1")
            subjectName = intent.getStringExtra("subjectName")!!;

            Log.e("check_full_solution", "subjectName $subjectName");

            // NEET shows the neetCard and hides the nonNeetCard. Every other category does the
            // reverse.
            if (testCategory.equals("NEET")) {
                var jeeLayout = findViewById<CardView>(ViewIds.nonNeetCard);
                if (jeeLayout != null) {
                    jeeLayout.setVisibility(View.GONE);
                }

                var neetLayout = findViewById<CardView>(ViewIds.neetCard);
                if (neetLayout != null) {
                    neetLayout.setVisibility(View.VISIBLE);
                }
            } else {
                var jeeLayout = findViewById<CardView>(ViewIds.nonNeetCard);
                if (jeeLayout != null) {
                    jeeLayout.setVisibility(View.VISIBLE);
                }

                var neetLayout = findViewById<CardView>(ViewIds.neetCard);
                if (neetLayout != null) {
                    neetLayout.setVisibility(View.GONE);
                }
            }

            subjectList.clear();
            // The adapter is created before the selectSubject calls below so that their highlight
            // changes reach it. The subject names are added to the list afterwards.
            adapter = SectionAdapter(subjectList)

            // Maps the title-case starting subject to its section. "Biology" or an unmatched name
            // leaves currentSection as "" and no tab highlighted.
            when (subjectName) {
                "Chemistry" -> {
                    currentSection = "CHEMISTRY"
                    selectSubject("CHEMISTRY")
                }

                "Maths" -> {
                    currentSection = "MATHS"
                    selectSubject("MATHS")
                }

                "Physics" -> {
                    currentSection = "PHYSICS"
                    selectSubject("PHYSICS")
                }

                "Zoology" -> {
                    currentSection = "ZOOLOGY"
                    selectSubject("ZOOLOGY")
                }

                "Botany" -> {
                    currentSection = "BOTANY"
                    selectSubject("BOTANY")
                }
            }

            // Span counts match the number of tabs added. An unmatched category leaves the list
            // empty and gridLayoutManager null.
            when (testCategory) {
                "JEE_ADVANCE" -> {
                    Log.e("check_test_cat", "JEE_ADVANCED_PARAM");
                    subjectList.add("Maths");
                    subjectList.add("Chemistry");
                    subjectList.add("Physics");
                    gridLayoutManager = GridLayoutManager(this, 3)
                }

                "NEET" -> {
                    subjectList.add("Botany");
                    subjectList.add("Zoology");
                    subjectList.add("Chemistry");
                    subjectList.add("Physics");
                    gridLayoutManager = GridLayoutManager(this, 4)
                }

                "JEE_MAINS" -> {
                    subjectList.add("Maths");
                    subjectList.add("Chemistry");
                    subjectList.add("Physics");
                    gridLayoutManager = GridLayoutManager(this, 3)
                }
            }

            // The adapter and the layout manager are attached to the same sectionRecyclerView id
            // through two separate lookups.
            var sectionRecyclerView = findViewById<RecyclerView>(ViewIds.sectionRecyclerView);
            if (sectionRecyclerView != null) {
                sectionRecyclerView.setAdapter(adapter);
            }

            var sectionRecyclerView2 = findViewById<RecyclerView>(ViewIds.sectionRecyclerView);
            if (sectionRecyclerView2 != null) {
                sectionRecyclerView2.setLayoutManager(gridLayoutManager);
            }

            // The request is sent before the tab listener is installed. Until the response
            // arrives, every question array is still null.
            fetchLiveTestSolution();
            setSubjectTabListener()

        } catch (e: Exception) {
            Toast.makeText(this, "Please check intent parameters", Toast.LENGTH_LONG).show()
        }
    }
}

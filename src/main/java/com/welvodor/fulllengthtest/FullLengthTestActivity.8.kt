package com.welvodor.fulllengthtest

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvodor.customTextView.GradientTextView
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.WrapContentViewPager
import app.ids.ViewIds
import app.model.QuestionDetail
import org.json.JSONArray
import org.json.JSONObject
import app.question.PaletteAdapter
import app.question.QuestionNavAdapter
import app.tests.TestPresenter
import testview.ActivityCallback
import java.math.RoundingMode
import java.text.DecimalFormat

// Last part of FullLengthTestActivity: submitting a section, the per-second tracking timer,
// building the answers JSON and loading a section's questions.
// Members used here but declared in other parts:
//   private fun formatElapsedTime(): String
//   private fun showAlertOnUiThread(show: Boolean)
//   private fun scoreAttempts(examName: String)
//   private fun createAttemptArray()
//   private fun showLayout(layout: String)
//   private fun countAnsweredQuestions()
//   private fun onTimerTick()
//   private fun copyUserAnswers(list: List<QuestionDetail>, list1: List<QuestionDetail>): List<QuestionDetail>
//   fun getTestPagerAdapter(): TestPagerAdapter
//   fun selectSection(selection: String)
//   fun startCountdown()
//   fun submitTest()
class FullLengthTestActivity : AppCompatActivity(),
    ActivityCallback,
    PaletteAdapter.PaletteClickListener {

    private var remainingMillis: Long = 0L
    private var marksPerCorrect = 0
    private var marksPerWrong = 0
    private var marksPerSkipped = 0
    lateinit var questionDialog: Dialog
    private var questions: List<QuestionDetail>? = null
    private var mathsQuestions: List<QuestionDetail>? = null
    private var chemistryQuestions: List<QuestionDetail>? = null
    private var physicsQuestions: List<QuestionDetail>? = null
    private var questionAdapter: QuestionNavAdapter? = null
    private var biologyQuestions: List<QuestionDetail>? = null
    private var zoologyQuestions: List<QuestionDetail>? = null
    private var apiPresenter: TestPresenter? = null
    private var timerView: TextView? = null
    private var timerRunnable2: Runnable? = null
    var timerHandler: Handler? = null
    var currentQuestionIndex = 0
    private var elapsedMillis = 0
    private var correctMarks = 0
    private var correctCount = 0
    private var correctCount2 = 0
    private var submittedQuestionCount = 0
    var attemptArray: JSONArray? = null
    private var physicsAttemptArray: JSONArray? = null
    private var chemistryAttemptArray: JSONArray? = null
    private var biologyAttemptArray: JSONArray? = null
    private var zoologyAttemptArray: JSONArray? = null
    private var isPhysicsLoaded = false
    private var submitCount = 0
    var callSubmitButton = false
    private var exitRequested = false
    private var isTestLoaded = false
    private var isSectionChanged = false
    private var testId: String = ""
    private var currentTime: String = ""
    private var examName: String = ""

    val presenter: PaletteAdapter by lazy {
        PaletteAdapter()
    }

    private var currentSubject: String = ""
    private var currentSection: String = ""
    private var isLiveTest = true
    var currentSection2: String = ""
    private val gson = Gson()
    private var testName: String = ""

    /**
     * The scoring and counting calls run first, and the map then reads correctMarks,
     * submittedQuestionCount and attemptArray as they stand afterwards.
     */
    fun submitSectionResult() {
        AppUtils.showLoading(this)
        try {
            scoreAttempts(examName)
            countAnsweredQuestions()
            val answers = buildAnswersJson()
            // With no questions loaded, the id comes from the first Biology question (NEET) or the
            // first Maths question. If that list is null or empty, the exception is only logged
            // and no request is posted.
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
            map["total_time"] = formatElapsedTime()
            map["remain_milisecs"] = remainingMillis.toString()
            map["subject"] = currentSubject
            map["questions"] = answers.toString()
            // A null attemptArray is sent as the text "null".
            map["attempt"] = attemptArray.toString()
            map["submit_ques"] = submittedQuestionCount.toString()
            map["marks_gained"] = correctMarks.toString()

            var totalMarks = ""
            // The marks are divided by a fixed total per exam. For NEET with 47 marks, 47 / 180 *
            // 100 = 26.111…, which is sent as "26.11". An unknown exam sends an empty total and a
            // percentage of "0".
            val percentage: Double = when (examName) {
                "JEE_MAINS" -> {
                    totalMarks = "100"
                    correctMarks.toDouble() / 100 * 100
                }
                "NEET" -> {
                    totalMarks = "180"
                    correctMarks.toDouble() / 180 * 100
                }
                "JEE_ADVANCE" -> {
                    totalMarks = "66"
                    correctMarks.toDouble() / 66 * 100
                }
                else -> 0.0
            }
            val format = DecimalFormat("#.##")
            // FLOOR truncates instead of rounding. For JEE_ADVANCE, 44 / 66 * 100 = 66.666…
            // becomes "66.66", not "66.67". The separator comes from the default locale.
            format.roundingMode = RoundingMode.FLOOR
            map["total_marks"] = totalMarks
            // Zero or negative marks (wrong-answer penalties can push them below zero) are sent as
            // "0".
            if (percentage <= 0.0) {
                map["percentage"] = "0"
            } else {
                map["percentage"] = format.format(percentage)
            }

            Log.e("check_submit_fulllength", "sec total_marks $totalMarks")
            Log.e("check_submit_fulllength", "sec score $correctMarks")
            Log.e("check_submit_fulllength", "sec testId: $sectionTestId")
            Log.e("check_submit_fulllength", "sec attemptArray ${attemptArray?.length()}")
            Log.e("check_submit_fulllength", "sec testName $testName")
            Log.e("check_submit_fulllength", "sec currentSectionNew $currentSubject")
            Log.e("check_submit_fulllength", "sec ---------------------------------------------------------")

            // Live tests and full-length tests post the same map to different endpoints.
            if (isLiveTest) {
                apiPresenter?.postRequest("submit_new_live_test_section_new_flow", map)
            } else {
                apiPresenter?.postRequest("submit_full_length_test_section_new_flow", map)
            }
        } catch (ex: Exception) {
            Log.e("check_submit_button", "exception 1 " + ex.message)
            ex.printStackTrace()
        }
    }

    fun startTimer() {

        Log.e("test", "track duration")

        elapsedMillis = 0
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
        }
        // Any pending tick is removed before a new one is posted, so repeated calls do not run two
        // tick chains. The first tick fires after 1000 ms.
        timerRunnable2?.let { timerHandler?.removeCallbacks(it) }
        timerRunnable2 = Runnable { onTimerTick() }
        timerHandler?.postDelayed(timerRunnable2!!, 1000)

    }

    override fun onLoadNewFullLengthTest(response: JSONObject) {
        AppUtils.hideLoading()
        Log.e("check_submit_fulllength", "onLoadNewFullLengthTest: $response")
        try {
            isTestLoaded = true
            if (response.has("is_attempted")) {
                response.getBoolean("is_attempted")
            }
            // Anonymous TypeToken subclasses keep the generic element type that Gson needs. A
            // plain List class would not carry it.
            val questionType = object : TypeToken<List<QuestionDetail>>() {}.type
            val attemptType = object : TypeToken<List<Any>>() {}.type
            if (response.has("attempt") && !response.isNull("attempt")) {
                val attempts: List<Any> = gson.fromJson(response.getJSONArray("attempt").toString(), attemptType)
                Log.e("check_live_test", "attempt: $attempts")
            }
            // A missing "data" array throws here. The catch below only logs it, and the layout is
            // left unchanged.
            val questionList: List<QuestionDetail> = gson.fromJson(response.getJSONArray("data").toString(), questionType)
            Log.e("check_submit_fulllength", "questionList " + questionList.size)
            Log.e("check_submit_fulllength", "onLoadNewFullLengthTest: " + Gson().toJson(questionList))
            showAlertOnUiThread(false)
            showLayout("test_layout")
            questions = questionList

            findViewById<GradientTextView>(ViewIds.questionCounter)?.text = "Question 01 / " + questions!!.size

            // The question palette is shown as a grid of five columns.
            findViewById<RecyclerView>(ViewIds.questionPalette)?.layoutManager = GridLayoutManager(this, 5)

            questionAdapter = QuestionNavAdapter(null).apply { setQuestionList(questions) }
            questionAdapter?.setSelectedPosition(0)
            questionAdapter?.setOnItemClickListener(object : ValueCallback<Int> {
                override fun onValue(value: Int) {
                    findViewById<WrapContentViewPager>(ViewIds.questionPager)?.currentItem = value
                }
            })
            findViewById<RecyclerView>(ViewIds.questionPalette)?.adapter = questionAdapter

            findViewById<TextView>(ViewIds.sectionInfoText).visibility = View.VISIBLE

            when (currentSection2) {
                "CHEMISTRY" -> {
                    if (chemistryAttemptArray == null) {
                        createAttemptArray()
                    } else {
                        // The earlier answers are copied onto the fresh list before the stored
                        // list is overwritten on the next lines. Reversing that order would merge
                        // the new list with itself and lose the answers.
                        questions = chemistryQuestions?.let { copyUserAnswers(it, questionList) }
                    }
                    findViewById<Button>(ViewIds.nextSectionButton)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.sectionActionButton)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.nextSectionButton)?.text = "Next Section"
                    chemistryQuestions = questionList
                }
                "MATHS" -> {
                    // MATHS decides on mathsQuestions being null, not on an attempt array as the
                    // other sections do.
                    if (mathsQuestions == null) {
                        createAttemptArray()
                    } else {
                        questions = copyUserAnswers(mathsQuestions ?: emptyList(), questionList)
                    }
                    mathsQuestions = questionList
                    findViewById<Button>(ViewIds.nextSectionButton)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.nextSectionButton)?.text = "Next Section"
                }
                "PHYSICS" -> {
                    if (physicsAttemptArray == null) {
                        createAttemptArray()
                    } else {
                        questions = physicsQuestions?.let { copyUserAnswers(it, questionList) }
                    }
                    findViewById<Button>(ViewIds.nextSectionButton)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.sectionActionButton)?.visibility = View.GONE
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
                    findViewById<Button>(ViewIds.nextSectionButton)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.nextSectionButton)?.text = "Next Section"
                }
                "BIOLOGY" -> {
                    if (biologyAttemptArray == null) {
                        createAttemptArray()
                    } else {
                        questions = biologyQuestions?.let { copyUserAnswers(it, questionList) }
                    }
                    biologyQuestions = questionList
                    findViewById<Button>(ViewIds.nextSectionButton)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.nextSectionButton)?.text = "Next Section"
                }
                "BOTANY" -> {
                    // BOTANY shares biologyQuestions and biologyAttemptArray with BIOLOGY, so
                    // answers from either section carry over into the other.
                    if (biologyAttemptArray == null) {
                        createAttemptArray()
                    } else {
                        questions = biologyQuestions?.let { copyUserAnswers(it, questionList) }
                    }
                    biologyQuestions = questionList
                    findViewById<Button>(ViewIds.nextSectionButton)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.nextSectionButton)?.text = "Next Section"
                }
            }

            // The pager adapter gets the questions and the marking scheme before it is attached to
            // the pager.
            getTestPagerAdapter().setQuestions(questions!!)
            getTestPagerAdapter().setMarksPerCorrect(marksPerCorrect)
            getTestPagerAdapter().setMarksPerWrong(marksPerWrong)
            getTestPagerAdapter().setMarksPerSkipped(marksPerSkipped)
            findViewById<WrapContentViewPager>(ViewIds.questionPager)?.adapter = getTestPagerAdapter()
            // Both timers start even when the list is empty. In that case the toast below is the
            // only signal.
            startCountdown()
            startTimer()
            if (questions!!.isEmpty()) {
                Toast.makeText(this, "Please check internet and retry", Toast.LENGTH_SHORT).show()
            }
        } catch (ex: Exception) {
            Log.e("check_live_test", "catch: " + ex.message)
            ex.printStackTrace()
        }
    }

    override fun onSubmitTestSection(response: JSONObject) {

        Log.e("check_submit_button","555")
        AppUtils.hideLoading()

        try {

            // An exit request takes priority and finishes the screen without moving to another
            // section or submitting the whole test.
            if (exitRequested) {
                finish()

            } else {

                Log.e("check_submit_button","666 callSubmitButton $callSubmitButton")

                if (callSubmitButton) {
                    Log.e("check_submit_button","777")
                    submitTest()
                } else {
                    // The flag is cleared as soon as it is used, so the following submit falls
                    // back to the fixed order.
                    if (isSectionChanged) {
                        isSectionChanged = false
                        currentSubject = currentSection

                    } else {
                        // Without an explicit section choice, the next section follows a fixed
                        // order: Maths, Chemistry, Physics. Physics maps to itself. Botany goes to
                        // Zoology only for NEET, otherwise to Chemistry. Any subject not listed,
                        // including an empty one, stays as it is.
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
                    selectSection(currentSubject)
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e("submit_full_test", "onSubmitTestSection ${ex.printStackTrace()}")
        }
    }

    fun buildAnswersJson(): JSONArray {
        val array = JSONArray()
        // There is one object per question, in list order. This throws if questions is null.
        for (i in questions!!.indices) {
            val obj = JSONObject()

            // org.json drops a key when put is given null, so fields that are null are left out of
            // the object.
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

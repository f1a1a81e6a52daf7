package com.welvodor.fulllengthtest

import android.app.Dialog
import android.os.Handler
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callback.ActivityCallback
import app.ids.ViewIds
import app.model.QuestionDetail
import app.question.PaletteAdapter
import app.question.QuestionNavAdapter
import com.welvodor.utils.SectionAdapter
import org.json.JSONArray
import org.json.JSONObject
import testpager.TestPagerAdapter

class FullLengthTestActivity : AppCompatActivity(), ActivityCallback, PaletteAdapter.PaletteClickListener {

    private var isAdvancedMode=false
    private var hasGradeSettings = false

    private var currentSubject: String = ""
    private var currentSection: String = ""

    private var remainingSecs: Long = 0

    private var gradeSettings: JSONObject? = null

    var totalLength: Int = 0
    var currentTabPosition = 0

    private var correctCount = 0
    private var correctMarks: Int = 0
    private var sectionQuestionLimit: Int = 0

    var timerRunnable: Runnable? = null
    private var timerHandler: Handler? = null
    var currentQuestion = 0
    var questionNavAdapter: QuestionNavAdapter? = null
    private var subjectAdapter: SectionAdapter? = null
    private var sessionId = ""

    var answerSelectedArray: JSONArray? = null

    var isSubmitted = false
    private var submittedCount: Int = 0
    var examName: String = ""
    var isMathsSection: Boolean = false
    var isFinished = false
    lateinit var testPagerAdapter: TestPagerAdapter
    var questions: List<QuestionDetail>? = null
    private var attemptArray: JSONArray? = null
    private var multiAttemptArray: JSONArray? = null
    var elapsedMillis = 0
    var timerView: TextView? = null
    var instructionShown: Boolean = false
    lateinit var loadingDialog: Dialog


   private fun selectSubject(subject: String) {
       when (subject) {
           "MATHS" -> {
               // Positions depend on examName: with NEET, Chemistry is 2 and Physics is 3,
               // otherwise 1 and 2. Matching is case-sensitive, and an unlisted subject leaves the
               // selection unchanged.
               subjectAdapter?.selectedPosition = 0
               subjectAdapter?.notifyDataSetChanged()
           }
           "CHEMISTRY" -> {
               if (examName == "NEET") {
                   subjectAdapter?.selectedPosition = 2
                   subjectAdapter?.notifyDataSetChanged()
               } else {
                   subjectAdapter?.selectedPosition = 1
                   subjectAdapter?.notifyDataSetChanged()
               }
           }
           "PHYSICS" -> {
               if (examName == "NEET") {
                   subjectAdapter?.selectedPosition = 3
                   subjectAdapter?.notifyDataSetChanged()
               } else {
                   subjectAdapter?.selectedPosition = 2
                   subjectAdapter?.notifyDataSetChanged()
               }
           }
           "BIOLOGY" -> {
               subjectAdapter?.selectedPosition = 0
               subjectAdapter?.notifyDataSetChanged()
           }
           "BOTANY" -> {
               subjectAdapter?.selectedPosition = 0
               subjectAdapter?.notifyDataSetChanged()
           }
           "ZOOLOGY" -> {
               subjectAdapter?.selectedPosition = 1
               subjectAdapter?.notifyDataSetChanged()
           }
       }
   }


    private fun countAnsweredQuestions() {
        submittedCount = 0
        // Throws if attemptArray is null. Any entry whose user_answer is not "skip" (in any case)
        // counts, so a list with answers "A", "SKIP" and "b" gives 2.
        for (j in 0 until attemptArray!!.length()) {
            val attemptData = attemptArray!!.getJSONObject(j)
            // getString throws if an entry lacks user_answer.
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

            // The tick reposts itself, so it keeps running every second until the runnable is
            // removed from the handler.
            activity.timerHandler?.postDelayed(activity.timerRunnable!!, 1000)
        }
    }

    /**
     * Writes into target in place and returns that same list. Empty source answers never overwrite
     * target, and target must be at least as long as source or indexing throws.
     */
    private fun copyUserAnswers(source: List<QuestionDetail>, target: List<QuestionDetail>): List<QuestionDetail> {
        for (i in source.indices) {
            if (source[i].userAnswer.isNotEmpty()) {
                target[i].userAnswer = source[i].userAnswer
            }
        }
        return target
    }


    override fun onFullLengthTestResponse(response: JSONObject) {
        Log.e("check_adv_test", "onStartFullLengthTest: $response")

        showAlertOnUiThread(false)

        // Only the first data element is read; a missing or empty array throws.
        val dataArray = response.getJSONArray("data")
        val dataObj = dataArray.getJSONObject(0)
        if (dataObj.has("remain_milisecs") && !dataObj.isNull("remain_milisecs")) {
            val milis = dataObj.getString("remain_milisecs")
            // Throws NumberFormatException if the value is not a whole number.
            remainingSecs = milis.toLong()
        }

        if (response.has("grade_settings") && !response.isNull("grade_settings")) {
            val marksObj = response.getJSONObject("grade_settings")
            Log.e("check_adv_test", "marksObj: $marksObj")

            this.gradeSettings = marksObj
            // The elvis defaults cannot apply here because gradeSettings was just set. A missing
            // key throws JSONException, and a non-numeric value throws NumberFormatException.
            correctCount = gradeSettings?.getString("numerical_max_question")?.toInt() ?: 0
            correctMarks = gradeSettings?.getString("multiple_max_question")?.toInt() ?: 0
            sectionQuestionLimit = gradeSettings?.getString("single_max_question")?.toInt() ?: 0
            hasGradeSettings = true

            isAdvancedMode = if (marksObj.has("partially_correct") && !marksObj.isNull("partially_correct")) {
                // Only the string "1" enables this mode; any other value, or an absent or null
                // key, leaves it off.
                marksObj.getString("partially_correct") == "1"
            } else {
                false
            }
        } else {
            hasGradeSettings = false
            isAdvancedMode = false
        }



        // Requires both physics and chemistry status plus either maths or biology. If neither
        // branch matches, section and layout stay as they were.
        if ((dataObj.has("maths_status") || dataObj.has("biology_status")) && dataObj.has("physics_status") && dataObj.has("chemistry_status")){
            if (examName == "NEET") {
                currentSubject = "Botany"
                currentSection = "BOTANY"
                // This branch labels Botany as section 3, while the plain status branch labels it
                // section 1.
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


        // Exact, case-sensitive matches; any other sessionId shows "Start".
        if (sessionId == "COMPLETED") {
            findViewById<Button>(ViewIds.startTestButton)?.text = "Retake"
        } else if (sessionId == "STARTED") {
            findViewById<Button>(ViewIds.startTestButton)?.text = "Resume"
        } else {
            findViewById<Button>(ViewIds.startTestButton)?.text = "Start"
        }
    }

}

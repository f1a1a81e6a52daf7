package com.welvodor.fulllengthtest

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import callback.ActivityCallback
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welvodor.R
import com.welvodor.utils.PrefsHelper
import app.ids.ViewIds
import app.model.QuestionDetail
import app.model.TestQuestion
import org.json.JSONArray
import org.json.JSONObject
import app.question.PaletteAdapter
import soup.neumorphism.NeumorphButton
import app.tests.TestPresenter

/**
 * Runs a sectioned test. Each subject keeps its own question list and attempt array, and one pair
 * at a time is made active for timing, the palette and submission.
 */
class FullLengthTestActivity : AppCompatActivity(),
    ActivityCallback,
    PaletteAdapter.PaletteClickListener {

    private var remainingMillis2 = 0L
    /**
     * questions and attemptArray point at the active section's list and array, not copies, so
     * writes through attemptArray land in the subject array it was taken from.
     */
    private var questions: List<QuestionDetail>? = null
    private var isSecondSubject = false
    private var mathsQuestions: List<QuestionDetail>? = null
    private var confirmDialog: Dialog? = null
    private var chemistryQuestions: List<QuestionDetail>? = null
    private var physicsQuestions: List<QuestionDetail>? = null
    private var biologyQuestions: List<QuestionDetail>? = null
    private var progressDialog: Dialog? = null
    private var zoologyQuestions: List<QuestionDetail>? = null
    private var progressBar: ProgressBar? = null
    private var presenter: TestPresenter? = null
    private var percentText: TextView? = null
    private var timerRunnable2: Runnable? = null
    private var timerHandler: Handler? = null
    private var correctCount2: Int = 0
    private var elapsedMillis = 0
    private var countDownTimer: CountDownTimer? = null
    private var correctCount3: Int = 0
    private var attemptArray: JSONArray? = null
    private var mathsAttemptArray: JSONArray? = null
    private var physicsAttemptArray: JSONArray? = null
    private var chemistryAttemptArray: JSONArray? = null
    private var botanyAttemptArray: JSONArray? = null
    private var zoologyAttemptArray: JSONArray? = null
    private var savedIndex = 0
    private var maxReachedIndex = 0
    private var callSubmitButton = false
    private var testId: String = ""
    private var examName: String = ""
    private var questionList: ArrayList<TestQuestion> = ArrayList()
    private var paletteStatuses: ArrayList<Int> = ArrayList()
    private var currentSubject: String = ""
    private var isLiveTest = true
    private var currentSection: String = ""

    private fun toggleLoading(show: Boolean, activity: FullLengthTestActivity) {
        if (show) {
            val gifImageView = activity.findViewById<ImageView>(R.id.loading_animation)
            // Glide refuses to start a load for a destroyed activity, so the check must come
            // before Glide.with.
            if (activity.isDestroyed) return
            Glide.with(activity).load(R.raw.trans_croppd).into(gifImageView)
            activity.findViewById<ImageView>(ViewIds.loadingBackground)?.visibility = View.VISIBLE
            activity.findViewById<ImageView>(ViewIds.loadingForeground)?.visibility = View.VISIBLE
        } else {
            // Hiding is delayed by one second and holds the activity until then; each call posts
            // its own delayed hide.
            Handler(Looper.getMainLooper()).postDelayed({
                hideLoadingImages(activity)
            }, 1000)
        }
    }

    /**
     * Everything is hidden first so that showLayout leaves at most one layout visible; an unknown
     * name leaves all of them hidden.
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
        // Any earlier array is replaced, so all recorded answers and times are reset. All fields
        // are stored as strings, and an empty question list gives an empty array.
        attemptArray = JSONArray()
        for (i in questions!!.indices) {
            val jsonObject = JSONObject()
            jsonObject.put("seconds", "0")
            jsonObject.put("correct", "0")
            jsonObject.put("user_answer", "skip")
            jsonObject.put("time", "0")
            jsonObject.put("post_id", questions!![i].getPostId())
            jsonObject.put("concept", questions!![i].getConceptInvolved())
            attemptArray!!.put(jsonObject)
        }
    }
    private fun showLayout( layout : String){
        hideTestLayouts()
 // The listeners are set again on every call, replacing the previous ones.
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
private fun onStartTestClick(activity: FullLengthTestActivity, view: View) {
        activity.hideTestLayouts()
    activity.showLayout("test_layout")
    activity.loadLiveTest()
}
    private  fun onSubmitFinalTest(activity: FullLengthTestActivity, view: View) {
        Log.e("submit_final_test", "1")

        // Exam and subject choose which section becomes active before submitting. If that
        // subject's attempt array is null, attemptArray keeps whatever section was active before;
        // an unmatched subject leaves section, questions and array unchanged.
        when (examName) {
            "NEET" -> {

                when (currentSubject) {
                    "Chemistry" -> {
                        currentSection = "CHEMISTRY"
                        questions = chemistryQuestions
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

        // The timer runnable must already be set; the !! throws otherwise, before any time is
        // added.
        activity.timerHandler?.removeCallbacks(activity.timerRunnable2!!)

        Log.e("live test", "maths attempt array: " + this.attemptArray)

        // The entry at index correctCount2 must exist in attemptArray, or getJSONObject throws;
        // only a null attemptArray is skipped here.
        val prevSeconds = this.attemptArray?.getJSONObject(correctCount2)?.getString("seconds")?.toInt()
        val updatedSeconds = prevSeconds?.plus(elapsedMillis)
        // The "seconds" value is read as text, incremented and written back as an Int; getString
        // also returns a stored number as text, so a later pass still parses. Example: "0" plus an
        // elapsedMillis of 45 stores 45, and a second pass adding 30 stores 75.
        this.attemptArray?.getJSONObject(correctCount2)?.put("seconds", updatedSeconds)

        showProgressDialog("submitting assignment test...")

        countDownTimer?.cancel()
        Log.e("check_submit_button", "333")
        submitTestSection()
    }

    private fun onCloseClick(activity: FullLengthTestActivity, view: View) {
    activity.findViewById<ImageView>(ViewIds.sectionImage)?.visibility = View.GONE
        activity.hideTestLayouts()
        activity.loadLiveTest()
}
    private fun onSubmitDialogDismissed(activity: FullLengthTestActivity, di: DialogInterface) {
        // Dismissing the dialog submits only while isSecondSubject is set; callSubmitButton is
        // cleared either way.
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

            // Unlike the click path, this path requires a non-null attemptArray and throws rather
            // than skipping the time update.
            val prevSeconds = this.attemptArray!!.getJSONObject(correctCount2).getString("seconds").toInt()
            val updatedSeconds = prevSeconds + elapsedMillis
            this.attemptArray!!.getJSONObject(correctCount2).put("seconds", updatedSeconds)

            showProgressDialog("Submitting assignment test...")
            countDownTimer?.cancel()
            Log.e("check_submit_button", "444")
            submitTestSection()



        }
        callSubmitButton = false
    }

    private fun showQuestionPalette() {
        // maxReachedIndex only ever grows, so going back to an earlier question keeps later ones
        // marked as reached.
        if (savedIndex >= maxReachedIndex) {
            maxReachedIndex = savedIndex
        }

        questionList.clear()
        paletteStatuses.clear()

        // 4 = current, 3 = visited without answer, 2 = answered, 1 = not reached yet
        for (i in questions!!.indices) {
            val isCurrent = i == savedIndex
            // Example: savedIndex 2, maxReachedIndex 3, question 0 answered, question 1 empty
            // gives 2, 3, 4, 1 for the first four entries.
            paletteStatuses.add(if (isCurrent) 4 else if (i < maxReachedIndex) {
                if (questions!![i].getUserAnswer().isEmpty()) 3 else 2
            } else 1)
        }

        Log.e("check_pallete_list", Gson().toJson(paletteStatuses))
        getPresenter().setQuestions(paletteStatuses, this)
        // A new dialog is built on every call and replaces the previous reference, which the
        // cancel handler later dismisses.
        questionDialog = Dialog(this)
        questionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        questionDialog.setCancelable(true)
        questionDialog.setCanceledOnTouchOutside(true)
        questionDialog.setContentView(R.layout.dialog_question_palette)
        questionDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val cancelButton = questionDialog.findViewById<Button>(R.id.btnCancel)
        val rvCqbPalette = questionDialog.findViewById<RecyclerView>(R.id.rvQuestions)
        rvCqbPalette.adapter = getPresenter()

    cancelButton.setOnClickListener { onPaletteCancelClick(this, it) }
        questionDialog.show()
    }

    private fun onDismissDialogClick(activity: FullLengthTestActivity, view: View) {
    activity.confirmDialog?.dismiss()
}
    private fun onPaletteCancelClick(activity: FullLengthTestActivity, view: View) {
    activity.questionDialog.dismiss()
}

    private fun onFinishDialogClick(activity: FullLengthTestActivity, view: View) {
        Log.e("check_dialog","finish")
    activity.confirmDialog?.dismiss()
}

    private fun trackStartTest() {
        val params = ArrayMap<String, String?>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["test_id"] = testId
        params["start_test"] = "start"

        Log.e("check_start_full", "startNewLiveTest $isLiveTest, params $params")

        // isLiveTest decides which presenter call and endpoint name receive the same start
        // parameters.
        if (isLiveTest) {
            presenter?.submitRetry("start_new_live_test_new_flow", params)
        } else {
            presenter?.submitFirstAttempt("start_full_length_test_new_flow", params)
        }
    }

    private fun showProgressDialog(title: String) {
        progressDialog = Dialog(this)
        // requestFeature has to run before setContentView below, since a window rejects feature
        // requests once content is set.
        progressDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)

        // The match is case-sensitive, so "submitting..." gets the plain progress layout while
        // "Submitting..." gets the layout with the progress bar.
        if (!title.contains("submit")) {
            progressDialog?.setContentView(R.layout.dialog_setting_test)
            // progressBar and percentText are only reassigned on this branch; after a submit
            // dialog they still refer to the previous dialog's views.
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

}

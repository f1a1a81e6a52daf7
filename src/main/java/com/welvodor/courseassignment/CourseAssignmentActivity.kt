/*
 * Runs a timed assignment: it starts a session for the journey (or goes straight to stats if the
 * server reports it completed), fetches questions one by one, reports each answer with its seconds
 * and marks, and ends on a correct, incorrect and skipped breakdown whose close returns the score
 * once finished. Server replies arrive through the ResponseListener callbacks, which fetch the
 * next question, show it in one reused PracticeFragment or load the stats. The fragment reports
 * taps through ValueCallback listeners, while a main-thread Handler counts seconds per question.
 * Short notes, issue reports, a premium prompt and a solution search share the screen.
 */
package com.welvodor.courseassignment

import com.welvodor.utils.AppUtils.showProgressDialog
import app.modules.ConceptAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api2.RestApi
import app.ui.binding.ReportDialogBinding as ReportBinding
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.home.HomeActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ReportAdapter
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso
import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listener.ResponseListener
import app.model.PracticeQuestion
import app.model.Question
import org.json.JSONObject
import practice.PracticeFragment
import quizpresenter.QuizPresenter

class CourseAssignmentActivity : AppCompatActivity(),ResponseListener {

    /**
     * Created once in onCreate from the stored token and user id; every server call goes through
     * it and is skipped while it is null.
     */
    private var presenter: QuizPresenter? = null
    private var journeyId: String? = null
    /**
     * Set from the server's id when the session starts, and sent with every question and stats
     * request.
     */
    private var assignmentSessionId = ""
    private var fragmentNavigator: FragmentNavigator? = null
    /**
     * Total reported by the server; compared as text with a question's position to flag the last
     * question.
     */
    var totalQuestions = 0
    /**
     * Starts from the server's count and rises by one per question loaded, so it becomes the
     * position of the question just received; e.g. 2 already attempted makes the first loaded
     * question number 3.
     */
    private var attemptedQuestions = 0
    private var assignmentName = ""
    /**
     * Set before the final stats request so that closing the breakdown dialog returns the result
     * and finishes the activity.
     */
    var finished = false
    private var progressBar: ProgressBar? = null
    private var textConcepts: List<JSONObject?>? = null
    private var noDataView: TextView? = null
    private var shortNotesAdapter: ConceptAdapter? = null
    private var shortNotesDialog: Dialog? = null
    /**
     * Holds the key of the feature that opened the premium dialog; the short notes tap clears it
     * just before showPremiumDialog stores the new key.
     */
    var selection = ""
    lateinit var premiumDialogNew: Dialog
    var handler: Handler? = null
    /**
     * Seconds on the current question: reset to 0 by startTimer, raised by one per tick, and read
     * as time_sec once the timer is stopped.
     */
    var elapsedSeconds:Long = 0
    private var timerRunnable: Runnable? = null
    var timerText = ""
    /**
     * Created for the first question and reused for every later one; openPracticeFragment resets
     * its fields and listeners each time.
     */
    var practiceFragment: PracticeFragment? = null
    /**
     * Local running marks, mirroring what is sent: +3 per correct, -1 per wrong, skips add
     * nothing; e.g. 4 correct and 2 wrong give 10.
     */
    var score = 0
    var correctCount = 0
    var wrongCount = 0
    var currentQuestion: PracticeQuestion? = null
    private var paymentCancelled = false
    /**
     * Registered as a field initializer, since the activity result API requires registration
     * before the activity is started; results only update paymentCancelled.
     */
    private val resultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ){ result -> onPaymentResult(result) }

    /**
     * Kept so onTextReceived and the close button can dismiss the current report sheet.
     */
    private var bottomSheet: BottomSheetDialog? = null
    lateinit var reportBinding: ReportBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val layout = R.layout.activity_course_assignment
        setContentView(layout)

        Log.e("check_screen", "CourseAssignmentActivity")
        val ibBack = findViewById<ImageView?>(R.id.ivBack)
        ibBack?.setOnClickListener { view -> onBackClicked(view) }

        val prefsHelper = PrefsHelper.getInstance()
        // Resets the stored show_review flag to "0" each time this screen is created.
        prefsHelper.putString(this, "show_review", "0")

        // All three checks must pass; otherwise the block is skipped and onCreate throws below, so
        // callers must pass both journey_id and assignment_name.
        if (intent != null) if (intent.hasExtra("journey_id")) if (intent.hasExtra("assignment_name")) {
            journeyId = intent.getStringExtra("journey_id")
            assignmentName = intent.getStringExtra("assignment_name")!!

            val tvTitle = findViewById<TextView?>(R.id.tvTitle)
            if (tvTitle != null) {
                tvTitle.text = intent.getStringExtra("assignment_name")
            }

            Log.e("CourseAssignment", "name: " + intent.getStringExtra("assignment_name"))
            fragmentNavigator = FragmentNavigator(supportFragmentManager)

            if (this.presenter == null) {
                val restApi = RestApi.create(
                    prefsHelper.getString(this, "api_tokenn"), prefsHelper.getString(this, "id")
                )
                this.presenter = QuizPresenter(restApi, this)
            }


            val retry = findViewById<ImageView?>(R.id.ivRetry);
            retry?.setOnClickListener { view -> onRetryClicked(view) }
            // This dialog stays up until a handler such as onConceptLoaded or onProgressUpdated
            // dismisses it.
            this.showProgressDialog()
            fetchQuestionData()
            return
        }

        throw NullPointerException("Please check intent parameters")
    }

    override fun onErrorMessage(errorMessage: String) {
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onListLoaded(textConcepList: List<JSONObject>) {
        Log.e("journey", "shortNoteList: $textConcepList")
        noDataView?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        textConcepts = textConcepList
        shortNotesAdapter?.concepts = textConcepList
        shortNotesAdapter?.notifyDataSetChanged()
    }

    /**
     * Builds a new dialog and adapter on every call, so notes from an earlier post are never
     * shown; the list starts empty until onListLoaded fills it.
     */
    private fun showShortNotesDialog(postId: String) {
        shortNotesDialog = Dialog(this)
        shortNotesDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        shortNotesDialog!!.setCancelable(true)
        shortNotesDialog!!.setCanceledOnTouchOutside(true)
        shortNotesDialog!!.setContentView(R.layout.dialog_short_notes)
        shortNotesDialog!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        shortNotesDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val close = shortNotesDialog!!.findViewById<ImageView?>(R.id.ivClose)
        val rvShortNotes = shortNotesDialog!!.findViewById<RecyclerView?>(R.id.rvShortNotes)

        close?.setOnClickListener { view -> this.dismissShortNotesDialog(view) }

        shortNotesAdapter = ConceptAdapter(this, ArrayList())
        // Tapping any concept records a SHORT_NOTES click and opens the premium dialog instead of
        // the note.
        shortNotesAdapter?.selectionListener = object :
            ValueCallback<String> {
            override fun accept(value: String) {
                trackClick("SHORT_NOTES")
                selection = ""
                showPremiumDialog("restrict_short_notes")
            }
        }
        try {
            shortNotesAdapter?.locked = false
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Journey", "check module number format")
        }
        rvShortNotes?.adapter = shortNotesAdapter
        fetchConceptPractice(postId)
        shortNotesDialog!!.show()
    }

    private fun dismissShortNotesDialog(view: View) {
        shortNotesDialog?.dismiss()
    }

    /**
     * Sends the user id to trigger_event_count; showPremiumDialog calls it before every premium
     * prompt.
     */
    private fun triggerEventCount() {
        val params = ArrayMap<String?, String?>()
        params.put("user_id", PrefsHelper.getInstance().getString(this, "id"))
        presenter?.loadResult("trigger_event_count", params as Map<String, String>)
    }

    /**
     * Safe to call from any thread because the view work is posted to the UI thread; the progress
     * dialog is dismissed first whatever the flag. Turning loading on shows the animation at once,
     * turning it off hides it only after 2000 ms.
     */
    fun setLoading(loading: Boolean) {
        AppUtils.dismissDialog()
        runOnUiThread(Runnable {
            if (loading) {
                val loadingView = findViewById<ImageView>(R.id.loading_animation)
                // Glide refuses a destroyed activity as its context, so the animation is loaded
                // only while the activity is alive.
                if (!isDestroyed) {
                    Glide.with(this@CourseAssignmentActivity)
                        .load(R.raw.trans_croppd)
                        .into(loadingView)
                }
                findViewById<View?>(R.id.llAlert)?.visibility = View.GONE
                findViewById<View?>(R.id.relative)?.visibility = View.VISIBLE
                findViewById<View?>(R.id.loading_animation)?.visibility = View.VISIBLE
            } else {
                Handler(Looper.getMainLooper()).postDelayed(
                    { this.hideLoadingViews() }, 2000
                )
            }
        })
    }

    private fun hideLoadingViews() {
        findViewById<View?>(R.id.loading_animation)?.visibility = View.GONE
        findViewById<View?>(R.id.relative)?.visibility = View.GONE
        findViewById<View?>(R.id.llAlert)?.visibility = View.VISIBLE
    }

    override fun onDataLoaded(dresultObj: JSONObject) {
        Log.e("check_event_count", dresultObj.toString())
    }

    /**
     * Handles the session start reply: a reply with an error key is ignored, an is_completed key
     * goes straight to the stats, and otherwise the session id and counters are stored before the
     * first question is fetched with action get.
     */
    override fun onObjectReceived(data: JSONObject) {
        if (!data.has("error")) {
            if (data.has("is_completed")) {
                fetchAssignmentStats()
            } else {
                assignmentSessionId = data.getString("id")
                totalQuestions = data.getInt("total_questions")
                attemptedQuestions = data.getInt("attempted_questions")
                fetchQuestion("", "", "")
            }
        }
    }

    override fun onMessageReceived(message: String) {
    }

    /**
     * Empty arguments mean "get the current question"; a post id turns the call into an update
     * that records the answer. Marks follow the status by substring, checked in order CORRECT 3,
     * WRONG -1, SKIPPED 0; e.g. fetchQuestion("p1", "42", "WRONG") sends action update, time_sec
     * 42 and marks -1.
     */
    private fun fetchQuestion(postId: String, time: String, status: String) {
        this.showProgressDialog()
        val params = ArrayMap<String?, String?>()
        params.put("assignment_session_id", assignmentSessionId)
        if (postId.isNotEmpty()) {
            params.put("action", "update")
            params.put("post_id", postId)
        } else {
            params.put("action", "get")
        }
        if (time.isNotEmpty()) {
            params.put("time_sec", time)
        }
        if (status.isNotEmpty()) {
            params.put("status", status)
            if (status.contains("CORRECT")) {
                params.put("marks", "3")
            } else if (status.contains("WRONG")) {
                params.put("marks", "-1")
            } else if (status.contains("SKIPPED")) {
                params.put("marks", "0")
            }
        }
        params.put("journey_id", journeyId)
        params.put("user_id", PrefsHelper.getInstance().getString(this, "id"))
        Log.e("check_button_click", "getAssignmentQuestion: $params")
        presenter?.submitReport("get_assignment_question", params as Map<String, String>)
    }

    /**
     * Handles each question reply and decides whether the next question opens at once or waits for
     * the fragment's Next tap.
     */
    override fun onConceptLoaded(response: JSONObject) {
        AppUtils.dismissDialog()
        try {
            Log.e("check_button_click", "onAssignmentQuestionLoaded: $response")
            if (!response.has("error")) {
                // COMPLETED means no question is left: the reward fields are kept for the result
                // intent, then after a skip (pendingRefresh) the stats load at once, while after
                // an answer the fragment only gets its button back.
                if (response.has("status") && response.getString("status") == "COMPLETED") {
                    Log.e("check_button_click", "onAssignmentQuestionLoaded: 111111")
                    logTiming = response.getString("log_type").equals("REPEAT", ignoreCase = true)
                    rewardedValue = response.getString("rewarded_value")
                    if(pendingRefresh) {
                        pendingRefresh = false
                        finished = true
                        fetchAssignmentStats()
                    }else{
                        Log.e("check_button_click", "onAssignmentQuestionLoaded: 222222")
                        practiceFragment?.postEnableButton()
                    }
                    return
                }
                if(response.has("status")){
                    val message = response.getString("status")
                    // NO_DATA ends the session: the toast shows and the stats are requested with
                    // finished set.
                    if (message.equals("NO_DATA", ignoreCase = true)) {
                        Toast.makeText(applicationContext, "Data not found", Toast.LENGTH_LONG).show();
                        finished = true
                        fetchAssignmentStats()
                        return
                    }
                }

                Log.e("check_button_click", "onAssignmentQuestionLoaded: 3333333")
                // Counted before mapping, so currentPosition numbers the question just received.
                attemptedQuestions++
                val question = gson.fromJson(
                    response.toString(),
                    Question::class.java
                )
                currentQuestion = AppController.getInstance().mapPost(question)
                currentQuestion?.currentPosition = attemptedQuestions
                // The first question and the one after a skip open straight away; after a correct
                // or wrong answer the fragment only gets its button back, and its Next tap opens
                // currentQuestion.
                if (firstLoad || pendingRefresh) {
                    firstLoad = false
                    pendingRefresh = false
                    openPracticeFragment(
                        currentQuestion!!,
                        currentQuestion!!.currentPosition.toString(),
                        totalQuestions.toString()
                    )
                } else {
                    Log.e("check_button_click", "onAssignmentQuestionLoaded: 4444444")
                    practiceFragment?.postEnableButton()
                }

            }
        } catch (e: Exception) {
            // Any parse or mapping failure is only printed; the progress dialog was already
            // dismissed at the top.
            e.printStackTrace()
        }
    }

    override fun onProgressUpdated(
        totalItem: Int,
        upcomingVideoItems: Int,
        upcomingConceptItems: Int,
        upcomingPracticeItems: Int,
        totalVideos: Int,
        totalPractice: Int
    ) {
        // Dismisses the progress dialog, then shows the breakdown built from these counts.
        AppUtils.dismissDialog()
        showQuestionAnalytics(totalItem,upcomingVideoItems,upcomingConceptItems,upcomingPracticeItems,totalVideos,totalPractice)
    }

    fun roundToTwoDecimals(value: Double): Double? {
        // fixed symbols so that the formatted text can be parsed back in every locale
        val df = DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))
        // CEILING rounds every dropped fraction up, e.g. 33.333… becomes "33.34" and 66.661
        // becomes 66.67.
        df.roundingMode = RoundingMode.CEILING
        return df.format(value).toDouble()
    }

    /**
     * The counts are used as upcomingVideoItems for correct, upcomingConceptItems for incorrect
     * and upcomingPracticeItems for skipped; totalItem is only logged, and totalVideos and
     * totalPractice are not read.
     */
    private fun showQuestionAnalytics(
        totalItem: Int,
        upcomingVideoItems: Int,
        upcomingConceptItems: Int,
        upcomingPracticeItems: Int,
        totalVideos: Int,
        totalPractice: Int
    ) {
        // Each share is its count over the sum of the three, times 100; e.g. 6, 3 and 1 give 60,
        // 30 and 10. A zero sum gives 0.0/0, which is NaN, and the checks below show that as 0%.
        val correctPercentage: Double =
            (upcomingVideoItems.toDouble()
                    / (upcomingVideoItems + upcomingConceptItems + upcomingPracticeItems)) * 100
        val incorrectPercentage: Double =
            (upcomingConceptItems.toDouble()
                    / (upcomingVideoItems + upcomingConceptItems + upcomingPracticeItems)) * 100
        val skippedPercentage: Double =
            (upcomingPracticeItems.toDouble()
                    / (upcomingVideoItems + upcomingConceptItems + upcomingPracticeItems)) * 100
        Log.e("check_current_item", "$totalItem correctPercentage $correctPercentage")

        // A new dialog is built on each call; back or an outside tap closes it without the tvClose
        // handler, so those never return the result.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.dialog_question_bank_analytics)

        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvClose = dialog.findViewById<TextView>(R.id.tvClose)
        val tvCorrectPercent = dialog.findViewById<TextView>(R.id.tvCorrectPercentage)
        val tvIncorrectPercent = dialog.findViewById<TextView>(R.id.tvIncorrectPercentage)
        val tvSkippedPercent = dialog.findViewById<TextView>(R.id.tvSkippedPercentage)
        val viewProgress = dialog.findViewById<ProgressBar>(R.id.viewProgress)
        val viewProgressIncorrect = dialog.findViewById<ProgressBar>(R.id.viewProgressIncorrect)
        val viewProgressSkipped = dialog.findViewById<ProgressBar>(R.id.viewProgressSkipped)

        viewProgress.max = 100
        viewProgressIncorrect.max = 100

        if(correctPercentage.toString() == "NaN"){
            tvCorrectPercent.setText("0%")
        }else{
            tvCorrectPercent.setText(roundToTwoDecimals(correctPercentage).toString()+"%")
        }

        if(incorrectPercentage.toString() == "NaN"){
            tvIncorrectPercent.setText("0%")
        }else{
            tvIncorrectPercent.setText(roundToTwoDecimals(incorrectPercentage).toString()+"%")
        }

        if(skippedPercentage.toString() == "NaN"){
            tvSkippedPercent.setText("0%")
        }else{
            tvSkippedPercent.setText(roundToTwoDecimals(skippedPercentage).toString()+"%")
        }

        // Progress values are cumulative: 60, 30 and 10 give 60, 90 and 100. NaN converts to 0
        // here.
        viewProgress.progress = correctPercentage.toInt()
        viewProgressIncorrect.progress = (correctPercentage+incorrectPercentage).toInt()
        viewProgressSkipped.progress = (correctPercentage+incorrectPercentage+skippedPercentage).toInt()
        Log.e("check_progress", "${skippedPercentage}")
        // A skipped share under 1% truncates to 0 and hides the skipped bar, as does NaN.
        if(skippedPercentage.toInt() <= 0){
            Log.e("check_progress", "skip if ${correctPercentage+incorrectPercentage+skippedPercentage}")
            viewProgressSkipped.visibility = View.GONE
        }else{
            viewProgressSkipped.visibility = View.VISIBLE
            Log.e("check_progress", "skip else ${correctPercentage+incorrectPercentage+skippedPercentage}")
        }
        tvClose.setOnClickListener { view -> dismissDialog(dialog, view) }
        dialog.show()
    }

    private fun dismissDialog(dialog: Dialog?, view: View) {
        dialog!!.dismiss()
        // A finished assignment hands its result to the recommendations, which show it.
        if (finished) {
            // attempted counts only correct and wrong answers; e.g. 4 correct, 2 wrong and 1 skip
            // send attempted 6 and marks 10.
            setResult(RESULT_OK, Intent().putExtra("marks", score).putExtra("correct", correctCount)
                .putExtra("total", totalQuestions).putExtra("attempted", correctCount + wrongCount)
                .putExtra("rewarded_value", rewardedValue).putExtra("is_reward_repeat", logTiming)
                .putExtra("assignment_name", assignmentName))
            finish()
        }
    }

    /**
     * Closes the report sheet whenever a text reply arrives; the text itself is only logged.
     */
    override fun onTextReceived(text: String) {
        Log.e("report", "message: $text")
        bottomSheet?.dismiss()
    }

    /**
     * Records a click event for the user through submitAnswer on add_new_click.
     */
    private fun trackClick(event: String?) {
        val prefsHelper = PrefsHelper.getInstance()
        val params = ArrayMap<String?, String?>()
        params.put("user_id", prefsHelper.getString(this, "id"))
        params.put("event", event)
        presenter?.submitAnswer("add_new_click", params as Map<String, String>)
    }

    /**
     * Each call builds a new sheet and binding and replaces the previous references.
     * requestFeature runs before setContentView, as Window requires, and BottomSheetShowListener
     * opens the sheet fully expanded.
     */
    fun showReportSheet(postId: String) {
        bottomSheet = BottomSheetDialog(this)
        bottomSheet!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        bottomSheet!!.window!!.setGravity(Gravity.BOTTOM)
        bottomSheet!!.setCanceledOnTouchOutside(true)
        reportBinding = ReportBinding.inflate(LayoutInflater.from(this))
        bottomSheet!!.setContentView(reportBinding.root)
        bottomSheet!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        bottomSheet?.setOnShowListener(BottomSheetShowListener())
        reportBinding.close.setOnClickListener { view: View -> this.dismissBottomSheet(view) }
        reportBinding.reportRecycler.layoutManager =
            LinearLayoutManager(this)
        val reportAdapter = ReportAdapter()
        // Options come from AppController, and the adapter tracks which ones the user selects.
        val options = AppController.getInstance().getReportOptions()
        reportAdapter.setOptions(options)
        reportBinding.submit.setOnClickListener { view: View ->
            this.submitReport(
                reportAdapter,
                postId,
                view
            )
        }
        reportBinding.reportRecycler.adapter = reportAdapter
        bottomSheet!!.show()
    }

    private fun dismissBottomSheet(view: View) {
        bottomSheet?.dismiss()
    }

    /**
     * Needs at least one selected option. The button is dimmed and disabled before sending so
     * further taps do nothing, and it stays that way until a new sheet is built.
     */
    private fun submitReport(reportAdapter: ReportAdapter, postId: String?, view: View) {
        val item = reportAdapter.getSelectedOptions()
        if (item.isNotEmpty()) {
            reportBinding.submit.alpha = 0.5f
            reportBinding.submit.isEnabled = false
            reportIssue(postId, item)
        } else {
            Toast.makeText(this, "Select at least one issue", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the selected issues as the comment for this post through loadSummary on
     * report_by_user.
     */
    private fun reportIssue(postId: String?, issue: String?) {
        val params = ArrayMap<String?, String?>()
        params.put("user_id", PrefsHelper.getInstance().getString(this, "id"))
        params.put("post_id", postId)
        params.put("comment", issue)
        Log.e("report", "report params: $params")
        presenter?.loadSummary("report_by_user", params as Map<String, String>)
    }

    /**
     * Opens HomeActivity with the show_plans extra and closes this screen; openPlansAfterUpgrade
     * does the same.
     */
    fun openPlans() {
        val intent = Intent(this@CourseAssignmentActivity, HomeActivity::class.java)
        intent.putExtra("show_plans", "")
        startActivity(intent)
        finish()
    }

    fun openPlansAfterUpgrade() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("show_plans", "")
        startActivity(intent)
        finish()
    }

    /**
     * Counts the event and stores the blocked feature's key, then shows a dialog that neither back
     * nor an outside tap can cancel, so only its two buttons close it.
     */
    fun showPremiumDialog(selection: String) {
        triggerEventCount()
        this.selection = selection
        premiumDialogNew = Dialog(this)
        premiumDialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE)
        premiumDialogNew.setCancelable(false)
        premiumDialogNew.setCanceledOnTouchOutside(false)
        premiumDialogNew.setContentView(R.layout.dialog_watch_premium_feature)
        premiumDialogNew.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnSubscribe = premiumDialogNew.findViewById<Button>(R.id.btnSubscribe)
        val btnWatchAds = premiumDialogNew.findViewById<Button>(R.id.btnWatchAds)

        btnSubscribe.setOnClickListener { view -> onUpgradeClicked(view) }
        btnWatchAds.setOnClickListener { view -> onWatchAdsClicked(view) }

        premiumDialogNew.show()
    }

    /**
     * Requests the practice questions tied to a concept post, for the short notes list.
     */
    private fun fetchConceptPractice(conceptId: String?) {
        val params = ArrayMap<String?, String?>()
        params.put("user_id", PrefsHelper.getInstance().getString(this, "id"))
        params.put("post_id", conceptId)
        presenter?.loadItems("get_text_concept_practice_question", params as Map<String, String>)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onBackClicked(view: View?) {
        onBackPressed()
    }

    /**
     * Logs the upgrade tap before leaving for the plans screen.
     */
    private fun onUpgradeClicked(view: View?) {
        premiumDialogNew.dismiss()
        AppController.getInstance().logAnalyticsEvent("mel_upgrade_now_clicked")
        openPlansAfterUpgrade()
    }

    private fun onWatchAdsClicked(view: View?) {
        premiumDialogNew.dismiss()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onRetryClicked(view: View?) {
        // Retry asks for the stats again without setting finished, so closing that breakdown keeps
        // the activity open.
        fetchAssignmentStats()
    }


    /**
     * Asks the server to start the assignment for this journey and user with action start.
     */
    private fun fetchQuestionData() {
        val params=ArrayMap<String?, String?>()
        params["journey_id"]=journeyId
        params["user_id"]= PrefsHelper.getInstance().getString(this, "id")
        params["action"]="start"
        presenter?.loadHint("get_assignment_question_data", params as Map<String, String>)

    }

    private fun fetchAssignmentStats() {
        // Shows the progress dialog, then requests the stats by journey, session and user.
        this.showProgressDialog()
        val params = ArrayMap<String?, String?>()
        params.put("journey_id", journeyId)
        params.put("assignment_session_id", assignmentSessionId)
        params.put("user_id", PrefsHelper.getInstance().getString(this, "id"))
        presenter?.loadStats("get_assignment_stats", params as Map<String, String>)
    }

    fun setToolbarVisible(visible: Boolean) {
        // Posted to the UI thread so a fragment can call it from any thread.
        runOnUiThread(Runnable {
            val toolbar = findViewById<Toolbar?>(R.id.toolbar)
            if (visible) {
                toolbar?.visibility = View.VISIBLE
            } else {
                toolbar?.visibility = View.GONE
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Only an OK result with a payment_cancel extra changes paymentCancelled: "1" sets it, any
     * other value clears it, and a missing extra leaves it unchanged.
     */
    private fun onPaymentResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            var cancel: String? = null
            if (data != null) {
                cancel = data.getStringExtra("payment_cancel")
            }
            if (cancel != null) paymentCancelled = cancel == "1"
        }
    }

    override fun onDestroy() {
        // Removes the pending tick so the runnable stops posting itself again after the activity
        // is gone.
        timerRunnable?.let { handler?.removeCallbacks(it) }
        super.onDestroy()
    }

    /**
     * Without refresh, this stops any running timer and starts a new one from zero that ticks
     * every second. With refresh and an existing runnable it only stops; a refresh call before any
     * runnable exists starts a timer instead.
     */
    fun startTimer(refresh:Boolean=false) {
        // with refresh set, an already created timer is only stopped
        if(refresh){
            if(timerRunnable!=null) {
                handler?.removeCallbacks(timerRunnable!!)
                return
            }
        }

        // Removal must use the old handler before it is replaced, or the old runnable would keep
        // posting on a handler nothing refers to. On the first call handler is null, so the safe
        // call skips the whole expression, timerRunnable!! included.
        handler?.removeCallbacks(timerRunnable!!)
        handler = Handler(Looper.getMainLooper())
        timerText = ""
        elapsedSeconds = 0

        timerRunnable = object : Runnable {
            override fun run() {
                // increase time
                elapsedSeconds++

                // convert to HH:MM:SS
                val hours = elapsedSeconds / 3600
                val minutes = (elapsedSeconds % 3600) / 60
                val seconds = elapsedSeconds % 60
                var s = "" + seconds
                var m = "" + minutes
                // Hours are left empty under one hour; e.g. 3725 seconds give "01:02:05" and 125
                // seconds give ":02:05", while the fragment gets "02:05" in both cases.
                var h = if (hours > 0) "" + hours else ""

                if (s.length == 1) s = "0$s"
                if (m.length == 1) m = "0$m"
                if (h.length == 1) h = "0$h"

                timerText = "$h:$m:$s"


                practiceFragment?.setTimeText("$m:$s")

                // run again after 1 sec
                handler?.postDelayed(this, 1000)
            }
        }

        // The first tick comes one second after the start, so elapsedSeconds counts whole seconds
        // spent on the question.
        handler?.postDelayed(timerRunnable!!, 1000)
    }

    /**
     * True until the first question opens; together with pendingRefresh it decides whether a
     * loaded question opens at once.
     */
    private var firstLoad = true
    /**
     * Set by a skip so that the next reply opens its question directly, or goes straight to the
     * stats on COMPLETED.
     */
    var pendingRefresh = false
    /**
     * True when the COMPLETED reply's log_type is REPEAT; returned as is_reward_repeat.
     */
    private var logTiming = false
    /**
     * Reward from the COMPLETED reply, "0" until then; returned as rewarded_value.
     */
    private var rewardedValue = "0"
    private val gson = Gson()

    /**
     * Sets up the single fragment for this question and shows it, then restarts the timer and
     * rebinds every listener so they act on this question. isLastQuestion compares text, e.g. "10"
     * against "10".
     */
    private fun openPracticeFragment(
        question: PracticeQuestion,
        questionNumber: String,
        totalQuestions: String
    ) {
        this.showProgressDialog()
        val isLastQuestion: Boolean = questionNumber == totalQuestions
        val showPremium = false

        if (practiceFragment == null) {
            practiceFragment = PracticeFragment.newInstance()
        }

        practiceFragment!!.showPremium = showPremium
        practiceFragment!!.questionBank = true
        practiceFragment!!.question = question
        practiceFragment!!.questionNumber = questionNumber
        practiceFragment!!.totalQuestions = totalQuestions
        practiceFragment!!.lastQuestion = isLastQuestion
        practiceFragment!!.shouldRefresh = false
        practiceFragment!!.topicProgress = null
        practiceFragment!!.answered = false
        practiceFragment!!.completed = true

        val request = FragmentRequest(
            practiceFragment!!,
            "PracticeFragment",
            "practice_selection",
            false
        )
        fragmentNavigator?.showScreen(request)
        // The time on this question counts from here.
        startTimer()

        // Binding again on each call ties bookmarks to the question passed in, not to whatever
        // currentQuestion holds later.
        practiceFragment!!.bookmarkListener = object : ValueCallback<String> {
            override fun accept(status: String) {
                addBookmark(question, status)
            }
        }

        practiceFragment!!.shortNotesListener = object : ValueCallback<String> {
            override fun accept(status: String) {
                showShortNotesDialog(status)
            }
        }

        practiceFragment!!.answerListener = object : ValueCallback<String> {
            override fun accept(status: String) {
                Log.e("check_button_click", status)
                // Every status first stops the timer, so elapsedSeconds holds the time spent on
                // this question.
                startTimer(true)
                when (status) {
                    "Finish" -> {
                        Log.e("check_button_click", "FINISH")
                        // finished is set first so that closing the breakdown returns the result.
                        finished = true
                        fetchAssignmentStats()
                    }

                    "Start Over" -> {
                        Log.e("check_button_click", "START_OVER")
                    }

                    "SKIPPED" -> {
                        Log.e("check_button_click", "SKIP_QUESTION")
                        // A skip sets pendingRefresh so the next question reply opens at once
                        // instead of waiting for Next.
                        pendingRefresh = true

                        this@CourseAssignmentActivity.showProgressDialog()

                        // A repeated stop has no further effect, since the runnable exists and
                        // only its pending tick is removed.
                        startTimer(true)
                        fetchQuestion(currentQuestion?.postId!!, elapsedSeconds.toString(), "SKIPPED")
                    }

                    "CORRECT" -> {
                        Log.e("check_button_click", "CORRECT_ANSWER")
                        // The local score mirrors the marks sent: +3 here, -1 for WRONG.
                        score += 3
                        correctCount++
                        startTimer(true)
                        fetchQuestion(currentQuestion?.postId!!, elapsedSeconds.toString(), "CORRECT")
                    }

                    "WRONG" -> {
                        Log.e("check_button_click", "WRONG_ANSWER")
                        score -= 1
                        wrongCount++
                        startTimer(true)
                        fetchQuestion(currentQuestion?.postId!!, elapsedSeconds.toString(), "WRONG")
                    }

                    "Next" -> {
                        Log.e("check_button_click", "NEXT")
                        // Opens the question that the answer's reply stored in currentQuestion.
                        openPracticeFragment(
                            currentQuestion!!,
                            currentQuestion!!.currentPosition.toString(),
                            this@CourseAssignmentActivity.totalQuestions.toString()
                        )
                    }

                    "See other solutions" -> {
                        Log.e("check_button_click", "SEE_OTHER_SOLUTIONS")
                        // Needs both the image and the OCR text of the current question; a null in
                        // either throws here.
                        showSolutions(currentQuestion?.image!!, currentQuestion?.ocrText!!)
                    }

                    "Subscribe" -> {
                        Log.e("check_button_click", "SUBSCRIBE")
                        openPlans()
                    }

                    else -> {

                    }
                }
            }
        }

        practiceFragment!!.shareListener = object : ValueCallback<String> {
            override fun accept(value: String) {
                // Opens the report sheet for the post id the fragment passes.
                showReportSheet(value)
            }
        }
    }


    /**
     * Sends the bookmark flag with the post id, the post's user id and the stored user, topic,
     * subject and class ids.
     */
    private fun addBookmark(question: PracticeQuestion, value: String) {
        val params = ArrayMap<String?, String?>()
        params.put("bookmark_it", value)
        params.put("post_id", question.postId)
        params.put("post_user_id", question.userId)

        val prefsHelper: PrefsHelper? = PrefsHelper.getInstance()
        params.put("user_id", prefsHelper?.getString(this, "id"))
        params.put("topic_id", prefsHelper?.getString(this, "topic_id"))
        params.put("subject_id", prefsHelper?.getString(this, "subject_id"))
        params.put("class_id", prefsHelper?.getString(this, "class_id"))

        presenter?.loadQuestions("add_bookmark", params as Map<String, String>)
    }

    /**
     * Downloads the question image off the main thread, saves it to the cache directory and
     * base64-encodes it. It then stores the encoding and OCR text in prefs and opens
     * DoubtResultsActivity with a search URL built from the OCR text. A failed download returns
     * quietly, and an empty saved path opens nothing.
     */
    fun showSolutions(imageUrl:String, ocrText:String) {
        val apiKey = "YOUR_API_KEY"
        val searchEngineId = "YOUR_SEARCH_ENGINE_ID"
        // Newlines become spaces so the query stays on one line.
        val encodedOcr = ocrText.replace("\n", " ")
        val searchUrl = "https://www.googleapis.com/customsearch/v1?key=" + apiKey + "&" +
                "cx=" + searchEngineId + "&" +
                "q=" + encodedOcr
        // lifecycleScope cancels this work when the activity is destroyed; Picasso's blocking
        // get() may not run on the main thread, so it runs on Dispatchers.IO.
        lifecycleScope.launch(Dispatchers.Main) {
            val bitmap = withContext(Dispatchers.IO) {
                try {
                    Picasso.get().load(imageUrl).get()
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            } ?: return@launch
            val path = withContext(Dispatchers.IO) {
                AppController.getInstance().saveTempBitmap(bitmap, cacheDir.toString())
            }
            var base64 = ""
            if (!path.isEmpty()) {
                base64 = withContext(Dispatchers.IO) {
                    AppController.getInstance().encodeImageToBase64(path)
                }
            }
            if (!path.isEmpty()) {
                val prefsHelper = PrefsHelper.getInstance()
                // The base64 image and OCR text go through prefs, while the rest goes as intent
                // extras.
                prefsHelper.putString(this@CourseAssignmentActivity, "base64", base64)
                prefsHelper.putString(this@CourseAssignmentActivity, "ocr_text", ocrText)
                val intent: Intent = Intent(this@CourseAssignmentActivity, DoubtResultsActivity::class.java)
                intent.putExtra("url", searchUrl)
                intent.putExtra("image_url", imageUrl)
                intent.putExtra(
                    "class_id",
                    prefsHelper.getString(
                        this@CourseAssignmentActivity,
                        "class_id"
                    )
                )
                intent.putExtra(
                    "subject_id",
                    prefsHelper.getString(
                        this@CourseAssignmentActivity,
                        "subject_id"
                    )
                )
                intent.putExtra(
                    "topic_id",
                    prefsHelper.getString(
                        this@CourseAssignmentActivity,
                        "topic_id"
                    )
                )
                // currentQuestion must still be set when the download finishes, or this throws.
                intent.putExtra("post_id", currentQuestion!!.postId)
                startActivity(intent)
            }
        }
    }
}

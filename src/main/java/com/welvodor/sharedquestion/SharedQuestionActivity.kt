/*
 * Shows one shared practice question, or steps through a list of them, inside a PracticeFragment.
 * onCreate reads the post id either from a VIEW deep link or from intent extras (optionally with a
 * comma-separated id list and a start position). If a user id is stored, it then asks the
 * AnalyticsTracker for post details and expiry status. The tracker is built with this activity,
 * and the callback overrides turn its replies into a PracticeQuestion, a concept list or a closed
 * dialog. The fragment's listeners call back here for next, subscribe, other-solutions,
 * short-notes and report actions, and "Next" moves currentPosition forward and fetches again. The
 * class/subject/topic ids stay empty until a details reply fills them; bookmarks and the solutions
 * search read them.
 */
package com.welvodor.sharedquestion

import com.welvodor.utils.AppUtils.showProgressDialog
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.home.HomeActivity
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ReportAdapter
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso
import app.api2.RestApi
import app.concept.AnalyticsTracker
import app.ids.ViewIds
import app.modules.ConceptAdapter
import app.model.PracticeQuestion
import app.model.QuestionStatsData
import app.model.Solution
import app.ui.binding.ReportDialogBinding
import payment.callback.PaymentCallback
import payment.callback.RefreshListener
import practice.PracticeFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements both callback interfaces so the activity itself can be passed to AnalyticsTracker and
 * stored in the companion's shareQuestionLister.
 */
class SharedQuestionActivity : AppCompatActivity(),
    PaymentCallback, RefreshListener {
    /**
     * Created in onCreate. Until then it is null, so showScreen calls are skipped by the safe
     * call.
     */
    private var navigator: FragmentNavigator? = null
    /**
     * Every request in this class goes through this tracker with a safe call, so any request made
     * before onCreate builds it is silently dropped.
     */
    private var tracker: AnalyticsTracker? = null
    var question: PracticeQuestion? = null
    /**
     * True when the screen is opened from in-app extras and false when opened from a deep link; it
     * is handed to the fragment as its answered flag.
     */
    private var directPost = false
    /**
     * -1 means a single question with no list. Any other value is an index into postIds, and it
     * drives the fragment's sharedQuestion/preview flags and the "Next" handling.
     */
    var currentPosition = -1
    /**
     * -1 when no list was supplied, in which case the total is shown as "1". For example, post_ids
     * "11,12,13" sets this to 3.
     */
    var postCount = -1
    var postIds: List<String>? = null
    private var questionStats: QuestionStatsData? = null
    private var practiceFragment: PracticeFragment? = null
    private var reportDialog: BottomSheetDialog? = null
    lateinit var reportBinding: ReportDialogBinding
    private var shortNotesDialog: Dialog? = null
    private var progressBar: ProgressBar? = null
    /**
     * Kept so onDestroy can cancel the image download and encoding started by showSolutions.
     */
    private var solutionsJob: Job? = null
    private var shortNoteList: List<JSONObject>? = null
    private var conceptTitle: TextView? = null
    private var conceptAdapter: ConceptAdapter? = null
    /**
     * The post currently being displayed. It must be set before fetchPostDetails, which sends this
     * field, and "Next" overwrites it.
     */
    var postId = ""
    /**
     * The text after '=' in the deep-link segment; it stays empty when there is none.
     */
    private var extraId = ""
    private var postIdsString = ""

    /**
     * Filled from each details reply; addBookmark and showSolutions send whatever these hold at
     * the moment they run.
     */
    var classId: String = ""
    var subjectId: String = ""
    var topicId: String = ""

    lateinit var premiumDialogNew: Dialog
    private var paymentCancelled = false
    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. paymentCancelled changes only for an OK result that carries the extra:
     * "1" makes it true and any other value makes it false.
     */
    private val paymentLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                val intent: Intent? = result.data
                val paymentStatus = intent?.getStringExtra("payment_cancel")
                if (paymentStatus != null) {
                    paymentCancelled = paymentStatus == "1"
                }
            }
        }

    companion object {
        /**
         * Set to the newest instance in onCreate. Being lateinit, reading it before any onCreate
         * has run throws UninitializedPropertyAccessException.
         */
        lateinit var shareQuestionLister: RefreshListener
    }

    /**
     * Dismisses the shared progress dialog at once, then switches the overlay on the UI thread, so
     * callers on background threads can use it.
     */
    fun setLoading(loading: Boolean) {
        AppUtils.dismissDialog()
        runOnUiThread {
            if (loading) {
                updateLoadingState(true)
            } else {
                updateLoadingState(false)
            }
        }
    }

    /**
     * Showing happens immediately, while hiding is deferred. The Glide load is skipped on a
     * destroyed activity because Glide rejects a destroyed activity as its context.
     */
    private fun updateLoadingState(loading: Boolean) {
        if (loading) {
            val loadingView = findViewById<ImageView>(R.id.loading_animation)
            if (!isDestroyed) {
                Glide.with(this).load(R.raw.trans_croppd).into(loadingView)
            }
            findViewById<FrameLayout>(ViewIds.contentFrame)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.loadingBackground)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.loadingImage)?.visibility = View.VISIBLE
        } else {
            // Keeps the loading animation on screen for one more second before content is
            // revealed, posting to the main looper.
            Handler(Looper.getMainLooper()).postDelayed({
                hideLoadingOverlay()
            }, 1000)
        }
    }

    /**
     * Undoes the show branch: hides both loading images and shows the content frame again.
     */
    private fun hideLoadingOverlay() {
        findViewById<ImageView>(ViewIds.loadingImage)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.loadingBackground)?.visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.contentFrame)?.visibility = View.VISIBLE
    }

    /**
     * Shows the question in the practice fragment and wires up its listeners.
     */
    private fun showPracticeFragment(
        question: PracticeQuestion,
        questionPosition: String,
        postCount: String
    ) {
        // One fragment instance is reused across "Next", and each call overwrites its fields
        // before showScreen displays it.
        this.showProgressDialog()
        if (practiceFragment == null) {
            practiceFragment = PracticeFragment.newInstance()
        }
        practiceFragment?.showPremium = false
        practiceFragment?.question = question
        practiceFragment?.questionNumber = questionPosition
        practiceFragment?.totalQuestions = postCount
        practiceFragment?.lastQuestion = true
        practiceFragment?.shouldRefresh = false
        // sharedQuestion is true only when no list is being browsed; preview is its opposite.
        practiceFragment?.sharedQuestion = (currentPosition == -1)
        practiceFragment?.topicProgress = null
        practiceFragment?.preview = (currentPosition != -1)
        practiceFragment?.answered = directPost
        navigator?.showScreen(
            FragmentRequest(
                practiceFragment!!,
                "PracticeFragment",
                "practice_selection",
                false
            )
        )

        // The listeners are reassigned on every call and capture the question just passed in, so
        // actions always apply to the question on screen.
        practiceFragment?.bookmarkListener = ValueCallback { bookmarkIt -> addBookmark(question, bookmarkIt) }
        practiceFragment?.answerListener = ValueCallback { flag ->
            when (flag) {
                "Next" -> {
                    // "Next" does nothing for a single question. With postCount 3, from index 0 it
                    // moves to index 1 and fetches postIds[1]; from index 2 the check 3 < 3 fails
                    // and the screen finishes.
                    if (currentPosition != -1) {
                        if (currentPosition + 1 < this@SharedQuestionActivity.postCount) {
                            currentPosition = currentPosition + 1
                            postId = postIds!![currentPosition]
                            this.showProgressDialog()
                            fetchPostDetails()
                        } else {
                            finish()
                        }
                    }
                }

                "Subscribe" -> openPlans()
                "See other solutions" -> showSolutions(question.image!!, question.ocrText!!)
            }
        }
        // A null topic or post id from the fragment throws here because of the !!.
        practiceFragment?.shortNotesListener = ValueCallback { topic -> showShortNotesDialog(topic!!) }
        practiceFragment?.shareListener = ValueCallback { post_id -> showReportDialog(post_id!!) }

    }

    /**
     * Sends the bookmark flag together with post, author and user ids and the taxonomy ids from
     * the latest details reply; bookmarkIt must be non-null.
     */
    private fun addBookmark(
        question: PracticeQuestion,
        bookmarkIt: String?
    ) {
        val reportParams = ArrayMap<String, String>()
        reportParams["bookmark_it"] = bookmarkIt!!
        reportParams["post_id"] = question.postId
        reportParams["post_user_id"] = question.userId
        reportParams["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        reportParams["topic_id"] = topicId
        reportParams["subject_id"] = subjectId
        reportParams["class_id"] = classId
        Log.e("shared", "addbookmark params: " + reportParams)
        tracker?.loadText("add_bookmark", reportParams)
    }

    /**
     * Records a named click event for the stored user; a null event throws.
     */
    private fun logNewClick(event: String?) {
        val reportParams = ArrayMap<String, String>()
        reportParams["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        reportParams["event"] = event!!
        tracker?.loadMessage("add_new_click", reportParams)
    }

    /**
     * Requests a fixed award of 100 coins tagged SHARED_QUESTION, using postId as its unique id.
     * The progress dialog stays up until something calls AppUtils.dismissDialog.
     */
    private fun addMelvanoCoins() {
        this.showProgressDialog()
        val reportParams = ArrayMap<String, String>()
        reportParams["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        reportParams["coin_value"] = "100"
        reportParams["action"] = "SHARED_QUESTION"
        reportParams["unique_id"] = postId
        tracker?.loadProfile("add_melvano_coins", reportParams)
    }

    /**
     * Keeps only comments whose marked_as_answer is exactly "1", in array order. For flags
     * "1","0","1" it returns two Solutions, and an empty array gives an empty list. Every kept
     * entry must have all five string keys, or getString throws JSONException.
     */
    private fun parseComments(array: JSONArray): List<Solution> {
        val solutions = ArrayList<Solution>()
        val length = array.length()
        for (i in 0 until length) {
            val single = array.getJSONObject(i)
            val markedAsAnswer = single.getString("marked_as_answer")
            if (markedAsAnswer == "1") {
                val commentImage = single.getString("image")
                val userImage = single.getString("userimage")
                val studentName = single.getString("name")
                val text = single.getString("comment")
                val postId = single.getString("post_id")
                val comment = Solution(
                    commentImage,
                    userImage,
                    studentName,
                    postId,
                    text
                )
                solutions.add(comment)
            }
        }
        return solutions
    }

    /**
     * Sends the current postId field. Note that the user key here is "userid", unlike the
     * "user_id" used by the other requests.
     */
    private fun fetchPostDetails() {
        Log.e(
            "check_shared_ques",
            PrefsHelper.getInstance().getString(this, "id")
        )
        val reportParams = ArrayMap<String, String>()
        reportParams["userid"] =
            PrefsHelper.getInstance().getString(this, "id")
        reportParams["post_id"] = postId
        tracker?.loadRaw("get_post_details_paid", reportParams)
    }

    /**
     * Sends its argument as post_id; showShortNotesDialog passes the topic string here. A null
     * argument throws.
     */
    private fun loadConceptText(postId: String?) {
        val reportParams = ArrayMap<String, String>()
        reportParams["user_id"] =
            PrefsHelper.getInstance().getString(this, "id")
        reportParams["post_id"] = postId!!
        tracker?.loadConcepts("get_text_concept_practice_question", reportParams)
    }

    /**
     * The selected issue text from ReportAdapter is sent as the report comment.
     */
    private fun submitReport(postId: String?, selectedIssue: String) {
        val reportParams = ArrayMap<String, String>()
        reportParams["user_id"] =
            PrefsHelper.getInstance().getString(this, "id")
        reportParams["post_id"] = postId!!
        reportParams["comment"] = selectedIssue
        Log.e("report", "report params: " + reportParams)
        tracker?.loadStatus("report_by_user", reportParams)
    }

    /**
     * Parses a post-details object. If an "error" key is present it shows a toast and returns,
     * leaving whatever was displayed before on screen. Every key read below is required, or
     * getString throws JSONException.
     */
    override fun onPaymentCreated(response: JSONObject) {
        AppUtils.dismissDialog()
        Log.e("check_get_post", "onPostLoaded: " + response)
        if (response.has("error")) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            return
        }
        val userId = response.getString("user_id")
        val isHavePaid = response.getString("is_paid_question")
        val questionImage: String = response.getString("image")
        val questionInText: String = response.getString("text")
        val shortNotes: String = response.getString("teacher_answer")
        val countryFlag = response.getString("userimage")
        val studentName = response.getString("name")

        // attempts and answers must be integer strings; anything else throws NumberFormatException
        // from toInt.
        val attempts: String = response.getString("attempts")
        var attemptCount = attempts.toInt()

        val answers: String = response.getString("answers")
        var answersCount = answers.toInt()

        var accuracy = "0"

        val imageSize = response.getString("image_size")
        val ocrText = response.getString("ocr_text")
        val bookmarkStatus = response.getString("bookmark_status")
        // Stored in fields rather than locals because bookmarking and the solutions search read
        // them later.
        topicId = response.getString("topic_id")
        subjectId = response.getString("subject_id")
        classId = response.getString("class_id")

        // Get Other solutions
        val otherSolutions = response.getJSONArray("comments")
        val solutions = parseComments(otherSolutions)

        // The stats object is converted through its JSON text into QuestionStatsData with Gson.
        val questionStats = response.getJSONObject("question_stats")
        this.questionStats = Gson().fromJson(
            questionStats.toString(),
            QuestionStatsData::class.java
        )

        // Accuracy is answers/attempts×100, truncated and capped at 100, and "0" when there are no
        // attempts so there is no division by zero. For example, 7 of 9 gives 77.7, shown as "77";
        // 12 of 10 gives 120, capped to "100".
        if (attemptCount == 0) {
            accuracy = "0"
        } else {
            var accuracyResult = ((answersCount.toDouble() / attemptCount) * 100).toInt()

            if (accuracyResult > 100) {
                accuracyResult = 100
            }
            accuracy = accuracyResult.toString()
        }


        // The constructor is positional; empty strings fill the slots this reply doesn't supply.
        // postId comes from the field, not from the reply.
        question = PracticeQuestion(
            "",
            "",
            userId,
            "",
            postId,
            "",
            questionImage,
            questionInText,
            shortNotes,
            countryFlag,
            studentName,
            "",
            solutions,
            "",
            accuracy,
            bookmarkStatus,
            imageSize,
            ocrText,
            questionStats = this.questionStats,
            isPaidQuestion = isHavePaid
        )
        // The reply can arrive after the activity is destroyed, so the UI is only touched while it
        // is alive. currentPosition 2 shows "3", and postCount -1 shows a total of "1".
        if (!isDestroyed) {
            showPracticeFragment(
                question!!, if (currentPosition == -1) "1" else (currentPosition + 1).toString(), if (postCount != -1) postCount.toString() else "1"
            )
        }
    }

    /**
     * Fills the short-notes sheet with the received concepts and hides its spinner. If no sheet
     * has been opened, the views are null and only the list is stored.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onPaymentsLoaded(shortNoteList: List<JSONObject>) {
        conceptTitle?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        this.shortNoteList = shortNoteList
        conceptAdapter?.concepts = shortNoteList
        conceptAdapter?.notifyDataSetChanged()
    }

    /**
     * Only logs the received object.
     */
    override fun onPaymentSuccess(response: JSONObject) {
        Log.e("check_event_count", response.toString())
    }

    override fun onPaymentFailed(message: String) {
    }

    override fun onPaymentCancelled(response: JSONObject) {
        Log.e("check_expiry_status", response.toString())
    }

    /**
     * Dismisses the shared progress dialog, such as the one raised by addMelvanoCoins, and logs
     * the reply.
     */
    override fun onPaymentUpdated(response: JSONObject) {
        AppUtils.dismissDialog()
        Log.e("check_button_click", "callAddCoinsAdded:- " + response)
    }

    /**
     * Opens HomeActivity with a show_plans extra and finishes, so pressing Back does not return to
     * this question.
     */
    fun openPlans() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("show_plans", "")
        startActivity(intent)
        finish()
    }

    /**
     * Records a trigger event first, then builds a fresh non-cancelable dialog each call,
     * replacing premiumDialogNew. Only its two buttons close it: subscribe logs an analytics event
     * and opens the plans, while the other button just dismisses.
     */
    fun showPremiumDialog() {
        triggerEventCount()
        premiumDialogNew = Dialog(this)
        premiumDialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE)
        premiumDialogNew.setCancelable(false)
        premiumDialogNew.setCanceledOnTouchOutside(false)
        premiumDialogNew.setContentView(R.layout.dialog_watch_premium_feature)
        val window = premiumDialogNew.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnSubscribe = premiumDialogNew.findViewById<Button>(R.id.btnSubscribe)
        val btnWAtchAds = premiumDialogNew.findViewById<Button>(R.id.btnWatchAds)
        btnSubscribe.setOnClickListener {
            premiumDialogNew.dismiss()
            AppController.getInstance().logAnalyticsEvent("mel_upgrade_now_clicked")
            openPlans()
        }
        btnWAtchAds.setOnClickListener { premiumDialogNew.dismiss() }
        premiumDialogNew.show()
    }

    /**
     * Closes the report sheet if one is open. Its submit button stays disabled until then.
     */
    override fun onMessageReceived(message: String) {
        Log.e("report", "message: " + message)
        reportDialog?.dismiss()
    }

    override fun onWarningReceived(message: String) {
    }

    override fun onStatusChanged(message: String) {
    }

    var selectedConcept = ""
    /**
     * Builds a new sheet on every call. When shown, it is expanded and its peek height is set to
     * its full height, so the collapsed state does not show a partial sheet. The options come from
     * AppController.
     */
    fun showReportDialog(postId: String) {
        reportDialog = BottomSheetDialog(this)
        reportDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        reportDialog!!.window!!.setGravity(Gravity.BOTTOM)
        reportDialog!!.setCanceledOnTouchOutside(true)
        reportBinding = ReportDialogBinding.inflate(LayoutInflater.from(this))
        reportDialog!!.setContentView(reportBinding.root)
        reportDialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        reportDialog!!.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet =
                d.findViewById<View?>(R.id.design_bottom_sheet) as FrameLayout?
            val coordinatorLayout = bottomSheet!!.parent as CoordinatorLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheet.setBackgroundResource(R.color.transparent)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.peekHeight = bottomSheet.height
            coordinatorLayout.parent.requestLayout()
        }
        reportBinding.close.setOnClickListener { reportDialog?.dismiss() }
        reportBinding.reportRecycler.layoutManager = LinearLayoutManager(this)
        val reportAdapter = ReportAdapter()
        reportAdapter.setOptions(AppController.getInstance().getReportOptions())
        // At least one option must be chosen. The button is then dimmed and disabled so the same
        // report is not sent twice while the request runs.
        reportBinding.submit.setOnClickListener {
            val selectedIssue = reportAdapter.getSelectedOptions()
            if (selectedIssue.isNotEmpty()) {
                reportBinding.submit.alpha = 0.5f
                reportBinding.submit.isEnabled = false
                submitReport(postId, selectedIssue)
            } else {
                Toast.makeText(
                    this,
                    "Select at least one issue",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        reportBinding.reportRecycler.adapter = reportAdapter
        reportDialog!!.show()
    }

    /**
     * Opens a full-window sheet that peeks at 70% of the screen height; for example, 2400 px gives
     * 1680 px. Its concept list starts empty and is filled when onPaymentsLoaded receives the
     * concepts requested by loadConceptText.
     */
    private fun showShortNotesDialog(topic: String) {
        shortNotesDialog = BottomSheetDialog(this)
        shortNotesDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        shortNotesDialog!!.window!!.setGravity(Gravity.BOTTOM)
        shortNotesDialog!!.setCanceledOnTouchOutside(true)
        shortNotesDialog!!.setContentView(R.layout.short_notes_dialog)
        shortNotesDialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        shortNotesDialog!!.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet =
                d.findViewById<FrameLayout?>(R.id.design_bottom_sheet)
            val coordinatorLayout = bottomSheet!!.parent as CoordinatorLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheet.setBackgroundResource(R.color.transparent)
            val height: Int = getResources().getDisplayMetrics().heightPixels
            val finalValue = (height * 0.7).toInt()
            bottomSheetBehavior.peekHeight = finalValue
            coordinatorLayout.parent.requestLayout()
            bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {

                }

                // The background turns to the primary colour only when the sheet is fully expanded
                // (offset exactly 1.0) and is transparent at every other position.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    Log.e("shortnote", "sheet: " + slideOffset)
                    if (slideOffset == 1.0f) {
                        bottomSheet.setBackgroundResource(R.color.colorPrimary)

                    } else {
                        bottomSheet.setBackgroundResource(R.color.transparent)
                    }
                }
            })
        }
        // Kept in fields so onPaymentsLoaded can reveal the title and hide the spinner once data
        // arrives.
        conceptTitle = shortNotesDialog!!.findViewById<TextView>(R.id.concept_title)
        progressBar = shortNotesDialog!!.findViewById<ProgressBar>(R.id.progress)
        val recycler =
            shortNotesDialog!!.findViewById<RecyclerView>(R.id.concept_recycler)
        recycler?.layoutManager = LinearLayoutManager(this)
        conceptAdapter = ConceptAdapter(this, ArrayList())
        // Tapping a concept does not open it; it logs a SHORT_NOTES click and shows the premium
        // dialog.
        conceptAdapter!!.selectionListener = ValueCallback<String> {
            logNewClick("SHORT_NOTES")
            selectedConcept = ""
            showPremiumDialog()
        }

        // Any exception while setting locked is logged, and the dialog still opens.
        try {
            conceptAdapter?.locked = false
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Journey", "check module number format")
        }

        recycler?.adapter = conceptAdapter

        loadConceptText(topic)
        shortNotesDialog!!.show()
    }

    /**
     * Builds a search URL from the OCR text, with line breaks replaced by spaces. It downloads the
     * question image, saves it to the cache directory, Base64-encodes it, stores the result in
     * preferences and opens DoubtResultsActivity. The coroutine runs on Main, so the toast and
     * startActivity are on the UI thread, while the blocking steps switch to IO.
     */
    fun showSolutions(imageUrl: String, ocrText: String) {
        val baseUrl = "https://www.googleapis.com/customsearch/v1?" + "key=" + "YOUR_API_KEY" + "&"
        val searchQuery = "cx=" + "YOUR_SEARCH_ENGINE_ID" + "&" + "q=" + ocrText
        val url = (baseUrl + searchQuery).replace("\n", " ")
        var base64: String = ""
        Log.e("journey", "question_image: " + imageUrl)
        solutionsJob = GlobalScope.launch(Dispatchers.Main) {
            val mainBitmap = try {
                withContext(Dispatchers.IO) {
                    Picasso.get().load(imageUrl).get()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this@SharedQuestionActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val imagePath = withContext(Dispatchers.IO) {
                AppController.getInstance().saveTempBitmap(mainBitmap!!, cacheDir!!.toString())
            }
            // An empty saved path skips both the encoding and the launch, so nothing visible
            // happens.
            if (imagePath.isNotEmpty()) {
                base64 = withContext(Dispatchers.IO) {
                    AppController.getInstance().encodeImageToBase64(imagePath)
                }
            }
            if (imagePath.isNotEmpty()) {
                PrefsHelper.getInstance().putString(this@SharedQuestionActivity, "base64", base64)
                PrefsHelper.getInstance().putString(this@SharedQuestionActivity, "ocr_text", ocrText)
                val intent = Intent(this@SharedQuestionActivity, DoubtResultsActivity::class.java)
                intent.putExtra("class_id", classId)
                intent.putExtra("subject_id", subjectId)
                intent.putExtra("topic_id", topicId)
                intent.putExtra("url", url)
                intent.putExtra("image_url", imageUrl)
                // ocr_text is written again from the question field; this throws if question or
                // its ocrText is null.
                PrefsHelper.getInstance().putString(this@SharedQuestionActivity, "ocr_text", question?.ocrText!!)
                startActivity(intent)
            }
        }

    }

    /**
     * Posts the user id when the premium dialog opens.
     */
    private fun triggerEventCount() {
        val reportParams = ArrayMap<String, String>()
        reportParams["user_id"] =
            PrefsHelper.getInstance().getString(this, "id")
        tracker?.loadDetail("trigger_event_count", reportParams)
    }

    /**
     * Called once in onCreate, right after the details request, for signed-in users.
     */
    fun checkExpiryStatus() {
        Log.e("check_expiry_status", "checkExpiryStatus")
        val reportParams = ArrayMap<String, String>()
        reportParams["user_id"] =
            PrefsHelper.getInstance().getString(this, "id")
        tracker?.loadSettings("check_expiry_status", reportParams)
    }

    /**
     * The order matters: the layout, the progress dialog and the static listener come first, then
     * the ids are read, and the navigator and tracker are built before any request, because
     * requests go through tracker?. Network calls happen only when a user id is stored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shared_question)
        AppController.isRefreshing = true
        this@SharedQuestionActivity.showProgressDialog()
        shareQuestionLister = this@SharedQuestionActivity
        Log.e("check_screen", "SharedQuestionActivity")
        // A VIEW intent with data counts as a deep link; anything else must carry a post_id extra,
        // or the !! throws.
        if (Intent.ACTION_VIEW == intent.action && intent.data != null) {
            directPost = false

            // Opened from a link: read the post id from the URL
            parseDeepLink(intent)
        } else {
            // Opened from within the app: read the post ids from the extras
            if (intent.hasExtra("current_position")) {
                currentPosition = intent.getIntExtra("current_position", -1)

            }
            // post_ids is split on commas, so "11,12,13" yields three ids and postCount 3. The
            // post shown first is still the one in post_id.
            if (intent.hasExtra("post_ids")) {
                postIdsString = intent.getStringExtra("post_ids")!!
                postIds = postIdsString.split(",")
                postCount = postIds!!.size
            }

            postId = intent.getStringExtra("post_id")!!
            directPost = true
        }



        val backArrow = findViewById<ImageView>(ViewIds.backArrow)
        backArrow?.setOnClickListener {
            finish()
        }

        navigator = FragmentNavigator(supportFragmentManager)
        navigator?.setLifecycle(lifecycle)

        val preferencesHelper = PrefsHelper.getInstance()
        val api2 = RestApi.create(
            preferencesHelper.getString(this@SharedQuestionActivity, "api_tokenn"),
            preferencesHelper.getString(this@SharedQuestionActivity, "id")
        )
        tracker = AnalyticsTracker(api2, this@SharedQuestionActivity)

        // With no stored user id, it opens sign-in and finishes without sending any request.
        if (preferencesHelper.getString(this@SharedQuestionActivity, "id").isEmpty()) {
            startActivity(Intent(this, SignInActivity::class.java))
            finish()
        } else {
            fetchPostDetails()
            checkExpiryStatus()
        }
    }

    /**
     * Splits the last path segment on '=' and drops trailing empty pieces. For example, "123=abc"
     * gives postId "123" and extraId "abc", while "123" gives postId "123" and the index-1 read
     * throws, is caught, and leaves extraId unchanged. A link with no path segment throws at the
     * !!.
     */
    fun parseDeepLink(intent: Intent) {
        val intentAction = intent.action
        val intentData = intent.data
        if ((Intent.ACTION_VIEW == intentAction && intentData != null)) {
            // Extract data from the URL (path segments)
            val dataId = intentData.lastPathSegment

            val dataIds = dataId!!.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            postId = dataIds[0]
            try {
                val dataIds2 =
                    dataId.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                extraId = dataIds2[1]
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A RefreshListener notification triggers the coin award for the current postId.
     */
    override fun onDataChanged() {
        addMelvanoCoins()
    }

    /**
     * The solutions coroutine is cancelled before the superclass teardown, so it cannot start
     * DoubtResultsActivity after this screen is gone.
     */
    override fun onDestroy() {
        solutionsJob?.cancel()
        super.onDestroy()
    }


}

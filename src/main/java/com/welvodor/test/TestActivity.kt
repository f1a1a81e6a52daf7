/*
 * Runs a timed multiple-question test. It picks a flow from the intent's "type" extra and, on API
 * 23 and up, asks for storage permission. It then requests the questions through TestPresenter,
 * and the answers come back through the JsonDataView callbacks. A non-empty question list fills
 * the pager and the number grid, builds attemptArray with one entry per question, and starts both
 * the whole-test CountDownTimer and the per-question Handler timer. Page changes and submission
 * add the per-question time into attemptArray, and resetScores writes answers and +4/−1 marks
 * before one of the two submit methods sends the payload. A separate path shows and claims a
 * free-trial dialog and stores plan state in PrefsHelper.
 */
package com.welvodor.test

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.util.ArrayMap
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api2.RestApi
import app.ids.ViewIds
import app.model.TestQuestion
import app.question.PaletteAdapter
import app.question.QuestionNavAdapter
import app.question.TestPagerAdapter
import app.trial.TestPresenter
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PermissionHelper
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.WrapContentViewPager
import com.welvodor.utils.ZoomPageTransformer
import swipe.OnSwipeTouchListener
import lanrevo.JsonDataView
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Implements JsonDataView to receive presenter responses, and PaletteAdapter.PaletteClickListener
 * so that a tap in the palette dialog reaches onQuestionClick.
 */
class TestActivity : AppCompatActivity(), JsonDataView, PaletteAdapter.PaletteClickListener {

    /**
     * Stays null until onReplays builds the grid adapter, so callers must handle null.
     */
    fun getQuestionGridAdapter(): QuestionNavAdapter? {
        return questionGridAdapter
    }

    /**
     * These strings are compared with the intent's "type" extra in onCreate; any other value, or a
     * missing one, takes the mock-test path.
     */
    companion object {
        private val MOCK_TEST_TYPE: String = "Mock Test"
        val DIAGNOSTIC_TEST_TYPE: String = "Diagnostic Test"
        val GRADUATION_TEST_TYPE: String = "Graduation Test"
    }

    /**
     * Assigned in onCreate before any request is made. Every network call in this class goes
     * through it, and its answers return through the overridden callbacks.
     */
    lateinit var presenter: TestPresenter
    lateinit var pagerAdapter: TestPagerAdapter
    private var timerView: TextView? = null
    private var currentPage = 0
    /**
     * Index of the page whose time is being counted. It can differ from the page just selected
     * until onPageSelected adds the elapsed time to it and moves it.
     */
    private var attemptIndex = 0
    private var score = 0
    private var mathScore = 0
    private var physicsScore = 0
    private var chemistryScore = 0
    /**
     * Selects the live-test duration in startCountdown and clearing of "test_time" in onStop; it
     * is also passed to the pager adapter.
     */
    private var isLiveTest = false
    private var solution = ""
    /**
     * Read by startCountdown, which splits it on "=" and parses parts 1 and 2 as start and end
     * times.
     */
    private var liveTimeInfo = ""
    private var testType: String = ""
    private var testId: String = ""
    private var questionGridAdapter: QuestionNavAdapter? = null

    private val paletteAdapter: PaletteAdapter by lazy {
        PaletteAdapter()
    }
    /**
     * markedQuestion follows the selected page. reachedQuestion is raised to it only when the
     * palette opens, so it holds the furthest page seen at a palette opening.
     */
    private var markedQuestion = 0
    private var reachedQuestion = 0

    lateinit var freeTrialDialog: Dialog
    lateinit var questionDialog: Dialog
    private var submitDialog: Dialog? = null
    private val gson = Gson()
    /**
     * Recomputed by countAnsweredQuestions from attemptArray just before submission and sent as
     * "submit_ques".
     */
    private var answeredCount = 0
    private var timerRunnable: Runnable? = null
    /**
     * One Handler on the main looper, created lazily by startTimer, drives the repeating
     * timerRunnable.
     */
    private var timerHandler: Handler? = null
    private var elapsedSeconds = 0 // Time spent on the current question, in milliseconds
    /**
     * The time zone is set in startCountdown before parsing. No Locale is given, so the device
     * default applies.
     */
    private val timeFormat = SimpleDateFormat("dd/MM/yy HH:mm")
    /**
     * totalMillis is the countdown length and remainingMillis is updated on each tick;
     * formatElapsedTime subtracts one from the other.
     */
    private var totalMillis: Long = 0

    lateinit var countDownTimer: CountDownTimer
    var remainingMillis = 0L
    /**
     * Set when the countdown ends; it makes the submit dialog's dismiss listener submit the test
     * whichever way the dialog closes.
     */
    private var timeUp = false


    private var correctCount: Int = 0
    private var wrongCount: Int = 0
    private var skippedCount: Int = 0

    private var progressDialog: Dialog? = null

    private var progressBar: ProgressBar? = null
    private var percentText: TextView? = null

    /**
     * One JSON object per question, in the same order as questions, holding seconds, correct,
     * answer, time, que_id and concept. It is sent as the "attempt" field.
     */
    private var attemptArray: JSONArray? = null
    private val questions = ArrayList<TestQuestion>()
    /**
     * Both are rebuilt on each palette opening; paletteStatus holds one status code per question
     * for PaletteAdapter.
     */
    private val questionsCopy = ArrayList<TestQuestion>()
    private val paletteStatus = ArrayList<Int>()

    /**
     * Routes on the intent's "type" extra. Graduation and diagnostic tests go straight to
     * initViews once permission is granted, while any other type first shows a start screen whose
     * button does the same.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        // inject presenter instance
        val prefsHelper = PrefsHelper.getInstance()
        // Built from the stored "api_tokenn" and "id" preferences, so those must be saved before
        // this screen opens.
        presenter =
            TestPresenter(
                RestApi.create(
                    prefsHelper.getString(this, "api_tokenn"),
                    prefsHelper.getString(this, "id")
                ),
                this
            )


        // Attach listener
        paletteAdapter.setClickHandler(this)
        Log.e("check_screen", "TestActivity")

        val questionIndex = findViewById<GradientTextView>(ViewIds.tvQuestionNumber)
        // Underlines the question counter to show that it can be tapped; the tap opens the palette
        // dialog.
        questionIndex.paintFlags = questionIndex.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        Log.e("check_mock_test", "onCreate()")

        findViewById<GradientTextView>(ViewIds.tvQuestionNumber).setOnClickListener { _ ->
            showPalette()
        }
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            onBackPressed()
        }



        // The activity needs intent extras; without them the non-null assertion throws here.
        val extras: Bundle = intent.extras!!

        if (extras.getString("type") == GRADUATION_TEST_TYPE) {
            Log.e("check_mock_test", "onCreate() 1")
            findViewById<TextView>(ViewIds.tvToolbarTitle)?.text = GRADUATION_TEST_TYPE

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e("check_mock_test", "onCreate() 2")

                // initViews runs only after permission is granted. On refusal, a dialog can send
                // the user to this app's system settings page, and the test is not loaded.
                PermissionHelper.requestStoragePermission(this) { isGranted ->
                    if (isGranted) {
                        initViews()
                    } else {
                        PermissionHelper.showPermissionDialog(this, true) { openSettings ->
                            if (openSettings) {
                                val intent =
                                    Intent().apply {
                                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        data = Uri.fromParts("package", packageName, null)
                                    }
                                startActivity(intent)
                            }
                        }
                    }
                }
            } else {
                Log.e("check_mock_test", "onCreate() 3")
                initViews()
            }

        } else if (extras.getString("type") == DIAGNOSTIC_TEST_TYPE) {
            Log.e("check_mock_test", "onCreate() 4")
            findViewById<TextView>(ViewIds.tvToolbarTitle)?.text = DIAGNOSTIC_TEST_TYPE

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e("check_mock_test", "onCreate() 5")

                PermissionHelper.requestStoragePermission(this) { isGranted ->
                    if (isGranted) {
                        initViews()
                    } else {
                        PermissionHelper.showPermissionDialog(this, true) { openSettings ->
                            if (openSettings) {
                                val intent =
                                    Intent().apply {
                                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        data = Uri.fromParts("package", packageName, null)
                                    }
                                startActivity(intent)
                            }
                        }
                    }
                }
            } else {
                Log.e("check_mock_test", "onCreate() 6")
                initViews()
            }

        } else {
            Log.e("check_mock_test", "onCreate() 7")
            // The mock-test path hides the test and submit views behind a start screen until
            // btnStartTest is tapped.
            findViewById<RelativeLayout>(ViewIds.rlTestContainer)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.tvSubmit)?.visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.rlStartContainer)?.visibility = View.VISIBLE

            findViewById<TextView>(ViewIds.tvToolbarTitle)?.text = "Mock Test"
            testType = MOCK_TEST_TYPE



            // The trial offer is fetched unless the stored status is "popup_claimed", which
            // onPerformance writes after a claim and onUpdated may overwrite from the server's
            // popup_status.
            if (prefsHelper.getString(this, "check_popup_status") != "popup_claimed") {
                fetchTrialPopup()
                Log.e("check_mock_test", "onCreate() 9")
            }

            // Reveals the test views and then follows the same permission step before initViews
            // loads the questions.
            findViewById<Button>(ViewIds.btnStartTest)?.setOnClickListener {
                findViewById<RelativeLayout>(ViewIds.rlTestContainer)?.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tvSubmit)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.rlStartContainer)?.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper.requestStoragePermission(this) { isGranted ->
                        if (isGranted) {
                            initViews()
                            Log.e("check_mock_test", "onCreate() 8")
                        } else {
                            PermissionHelper.showPermissionDialog(
                                this,
                                true
                            ) { openSettings ->
                                if (openSettings) {
                                    val intent =
                                        Intent().apply {
                                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            data = Uri.fromParts("package", packageName, null)
                                        }
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                } else {
                    Log.e("check_mock_test", "onCreate() 10")
                    initViews()
                }

            }
        }
        if (!prefsHelper.getBoolean(this, "is_buy_dialog_shown")) {
            val isPlanActive = isPlanActive()
        }

    }

    /**
     * Stops the per-question runnable and, if it was ever created, the countdown, so neither keeps
     * firing after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        submitDialog?.dismiss()
        timerRunnable?.let { timerHandler?.removeCallbacks(it) }
        if (::countDownTimer.isInitialized) countDownTimer.cancel()
    }

    fun isPlanActive(): Boolean {
        return PrefsHelper.getInstance()
            .getBoolean(this, "is_plan_active")
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        Log.e("check_mock_test", "init()")
        val extras: Bundle = intent.extras!!
        Log.e("check_mock_test", "init() 2")


        // Toggles the question grid; the arrow turns 180° when the grid is open and returns to 0°
        // when it is closed.
        findViewById<CardView>(ViewIds.cvQuestionGrid)?.setOnClickListener {
            val rv = findViewById<RecyclerView>(ViewIds.rvQuestionGrid)
            if (rv != null && rv.visibility == View.VISIBLE) {
                rv.visibility = View.GONE
                findViewById<ImageView>(ViewIds.ivGridIndicator)?.visibility = View.GONE
                findViewById<ImageView>(ViewIds.ivToggleArrow)?.rotation = 0f
            } else {
                rv?.visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.ivGridIndicator)?.visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.ivToggleArrow)?.rotation = 180f
            }
        }
        Log.e("check_mock_test", "init() 3")
        timerView = findViewById(R.id.timer)
        findViewById<WrapContentViewPager>(ViewIds.viewPager).setPageTransformer(
            true,
            ZoomPageTransformer()
        )
        findViewById<WrapContentViewPager>(ViewIds.viewPager).clipToPadding = false
        // Converts 4 dp to pixels for the pager's left, top and right padding; clipToPadding is
        // false so neighbouring pages stay visible in that gap.
        val pr = AppController.instance.dpToPx(4f).toInt()

        findViewById<WrapContentViewPager>(ViewIds.viewPager).setPadding(pr, pr, pr, 0)
        val displayMetrics = DisplayMetrics()
        Log.e("check_mock_test", "init() 4")


        // API 30 and up reads the real display size from the activity's display; older versions
        // fall back to the deprecated default display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30+
            display?.getRealMetrics(displayMetrics)
        } else {
            // Legacy fallback
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }

        val height = displayMetrics.heightPixels
        Log.e("check_mock_test", "init() 5")

        pagerAdapter = TestPagerAdapter(this)
        // Passes 35% of the display height in pixels, truncated; a 2400 px tall screen gives 840.
        pagerAdapter.setCurrentPosition((height * 0.35).toInt())
        pagerAdapter.setLiveTest(isLiveTest)
        // The callback map carries "position". The last question opens the submit dialog through
        // btnFinish; otherwise the presence of "test_question" moves forward one page and its
        // absence moves back one.
        pagerAdapter.optionClickListener = object : ValueCallback<HashMap<String, Any>> {
            override fun accept(t: HashMap<String, Any>) {
                //check position
                val position: Int = t.get("position") as Int

                Log.e("check_finish_test", position.toString())

                if (position == questions.size - 1) {
                    findViewById<Button>(ViewIds.btnFinish)?.performClick()
                    Log.e("check_finish_test", "2->> $position")
                    return
                } else {
                    if (t.containsKey("test_question")) {
                        Log.e("check_finish_test", "3->> $position")
                        // Bounds checks keep setCurrentItem inside 0..questions.size−1 at either
                        // end.
                        if (position + 1 < questions.size) {
                            findViewById<WrapContentViewPager>(ViewIds.viewPager).setCurrentItem(
                                position + 1,
                                true
                            )
                        }
                    } else { // go to previous
                        Log.e("check_finish_test", "4->> $position")
                        if (position - 1 >= 0) {
                            findViewById<WrapContentViewPager>(ViewIds.viewPager).setCurrentItem(
                                position - 1,
                                true
                            )
                        }
                    }
                }
                Log.e("check_finish_test", "5->> $position")

            }
        }
        Log.e("check_mock_test", "init() 6")
        pagerAdapter.setAnswerListener(object : ValueCallback<String> {
            override fun accept(t: String) {
            }
        })
        // On each page change, updates the counter label and grid highlight, then moves the
        // per-question time to attemptArray.
        findViewById<WrapContentViewPager>(ViewIds.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            @SuppressLint("RestrictedApi")
            override fun onPageSelected(position: Int) {
                markedQuestion = position
                // Pads single-digit numbers, so position 4 of 20 shows "Question 05 / 20" and
                // position 9 shows "Question 10 / 20".
                findViewById<GradientTextView>(ViewIds.tvQuestionNumber)?.text =
                    if (position < 9) "0" + (position + 1) else "${position + 1}"
                findViewById<GradientTextView>(ViewIds.tvQuestionNumber)?.text =
                    "Question " + findViewById<GradientTextView>(ViewIds.tvQuestionNumber)?.text + " / " + questions.size
                // Update adapter's selected position
                questionGridAdapter?.setSelectedPosition(position)
                questionGridAdapter?.notifyDataSetChanged()
                Log.e("test", "onPageSelected: $position")
                // attemptArray is created in onReplays before the pager gets its adapter, so it is
                // non-null once pages can change; the length check skips positions without an
                // entry.
                if (attemptIndex != position) {
                    if (position < attemptArray!!.length()) {
                        timerHandler?.removeCallbacks(timerRunnable!!)
                        // The milliseconds counted by startTimer are added to the entry at
                        // attemptIndex, the page that was being timed. Counting then restarts
                        // from zero for the new page.
                        var time =
                            attemptArray!!.getJSONObject(attemptIndex).getString("seconds")
                                .toInt()
                        // The runnable adds 1000 per full second, so 7.6 s on a page adds 7000 to
                        // that page's "seconds".
                        time += elapsedSeconds
                        Log.e("test", "time: $time position: $attemptIndex")

                        attemptArray!!.getJSONObject(attemptIndex).put("seconds", time)
                        attemptIndex = position
                        // startTimer sets the count back to zero, so the next page starts its own
                        // count.
                        startTimer()
                    }
                }

                currentPage = position
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })


        // The finish button and the toolbar submit text both open the same confirmation dialog; a
        // time-up also reaches it through btnFinish.
        findViewById<Button>(ViewIds.btnFinish)?.setOnClickListener {
            showSubmitDialog()
        }
        findViewById<TextView>(ViewIds.tvSubmit).setOnClickListener {
            showSubmitDialog()
        }


        // A missing "type" when no "test_id" is given makes the non-null assertion throw
        // NullPointerException, which the catch turns into a toast and finish().
        try {
            Log.e("check_mock_test", " try")
            if (extras.getString("test_id") != null) {
                Log.e("check_mock_test", " try if")
                testId = extras.getString("test_id")!!
                solution = if (extras.getString("solution") == null) "" else
                    (extras.getString("solution")!!)
                Log.e("check_explore_test", "test_id: $testId")
                Log.e("check_explore_test", "solution: ${extras.getString("solution")}")
                fetchMockTest()
            } else {
                Log.e("check_mock_test", " try else")
                testType = extras.getString("type")!!
                fetchJourneyTest(testType)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
            Log.e("check_mock_test", " catch $Unit, ${e.message}")

            Log.e("check_explore_test", "check intent params")
            Toast.makeText(this, "check intent params", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Shows the shared progress dialog and asks for the mock test by test_id and the stored user
     * id; the questions come back through onReplays or onClasses.
     */
    private fun fetchMockTest() {
        Log.e("check_mock_test", " getTest()")
        with(AppUtils) { showProgressDialog() }
        val map = HashMap<String, String>()
        map["test_id"] = testId
        val prefsHelper = PrefsHelper.getInstance()
        map["user_id"] = prefsHelper.getString(this, "id")
        presenter.requestTrialList("give_new_mock_test", map)
    }

    /**
     * Sends the stored journey_id. A diagnostic test uses "give_journey_test"; any other type adds
     * user_id and uses "give_graduation_test".
     */
    private fun fetchJourneyTest(testType: String) {
        with(AppUtils) { showProgressDialog() }
        Log.e("check_mock_test", "getJourneyCumGraduationTest")
        val map = HashMap<String, String>()
        val prefs = PrefsHelper.getInstance()
        map["journey_id"] = prefs.getString(this, "journey_id")
        if (testType == DIAGNOSTIC_TEST_TYPE) {
            Log.e("check_mock_test", "getJourneyCumGraduationTest 1")
            presenter.requestTests("give_journey_test", map)
        } else {
            Log.e("check_mock_test", "getJourneyCumGraduationTest 2")
            map["user_id"] = prefs.getString(this, "id")
            presenter.requestTests("give_graduation_test", map)
        }
    }

    /**
     * Back does not leave at once: it opens a cancellable bottom alert whose button finishes the
     * activity and discards the test.
     */
    override fun onBackPressed() {
        showBottomAlert(
            "Are you sure you want to exit?",
            "All progress will be lost and you have to start again.",
            "Exit Test",
            true,
            true
        )
    }

    @SuppressLint("MissingPermission")
    fun startCountdown() {
        val milliSeconds = if (isLiveTest) {
            // liveTimeInfo needs at least three "="-separated parts; parts 1 and 2 must match
            // "dd/MM/yy HH:mm". For example, 10:00 to 11:30 on the same day gives 5,400,000 ms.
            val timeInfo = liveTimeInfo.split("=")
            timeFormat.timeZone = TimeZone.getTimeZone("Asia/Kolkata") // Set to IST

            Log.e("TestActivity", "live_test time:  $timeInfo")
            // Calculate the total time in milliseconds
            val startTime = timeFormat.parse(timeInfo[1])
            val endTime = timeFormat.parse(timeInfo[2])
            val milli = endTime.time - startTime.time
            // This minute value is only logged; the full millisecond difference is what the block
            // returns.
            val minutes = (milli / (1000 * 60) % 60).toInt()

            Log.e("millies", "milli: $minutes")

            // Total time in milliseconds
            milli
        } else {
            3600000L
        }

        totalMillis = milliSeconds

        countDownTimer = object : CountDownTimer(milliSeconds, 1000) {
            override fun onTick(milli: Long) {

                remainingMillis = milli
                // Convert milliseconds to hours, minutes, and seconds
                val seconds = (milli / 1000).toInt() % 60
                val minutes = (milli / (1000 * 60) % 60).toInt()
                val hours = (milli / (1000 * 60 * 60) % 24).toInt()

                // Format and display the remaining time
                var sh = "" + hours
                var sm = "" + minutes
                var ss = "" + seconds
                if (sh.length == 1) {
                    sh = "0$sh"
                }
                if (sm.length == 1) {
                    sm = "0$sm"
                }
                if (ss.length == 1) {
                    ss = "0$ss"
                }

                timerView!!.text = "$sh:$sm:$ss"
            }

            // Stops the per-question runnable, sets timeUp, then clicks btnFinish to open the
            // submit dialog; the test is sent when that dialog is dismissed.
            override fun onFinish() {
                timerHandler?.let { handler -> timerRunnable?.let { runnable -> handler.removeCallbacks(runnable) } }
                // When countdown is finished
                timeUp = true
                findViewById<Button>(ViewIds.btnFinish)?.performClick()
            }
        }
        countDownTimer.start()
    }

    /**
     * Asks whether the trial popup should show; onUpdated reads popup_status, status and
     * trial_plan_validity from the reply.
     */
    private fun fetchTrialPopup() {
        with(AppUtils) { showProgressDialog() }
        val map = ArrayMap<String, String>()
        val prefsHelper = PrefsHelper.getInstance()
        map["user_id"] = prefsHelper.getString(this, "id")
        presenter.requestTrialStatus("show_trail_popup_v3", map)
    }

    /**
     * Called from onPerformance after a claim; onTrialClaimed reads the plan fields from the
     * response and stores them.
     */
    private fun checkExpiryStatus() {
        with(AppUtils) { showProgressDialog() }
        val map = ArrayMap<String, String>()
        val prefsHelper = PrefsHelper.getInstance()
        map["user_id"] = prefsHelper.getString(this, "id")
        presenter.requestData("check_expiry_status", map)
    }

    /**
     * Bottom-anchored alert whose only action button dismisses it and finishes the activity. With
     * cancellable false, neither back nor an outside touch closes it.
     */
    private fun showBottomAlert(
        title: String, description: String,
        buttonText: String,
        cancellable: Boolean,
        showCancelBtn: Boolean,
    ) {

        val dialog = Dialog(this, R.style.DialogStyle)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        if (!cancellable) {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        } else {
            dialog.setCanceledOnTouchOutside(true)
        }

        dialog.setContentView(R.layout.bottom_alert_dialog)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val tvTitle: TextView = dialog.findViewById(R.id.title)!!
        tvTitle.text = title

        val ivClose: ImageView = dialog.findViewById(R.id.cancel)!!
        ivClose.setOnClickListener {
            dialog.dismiss()
        }

        if (showCancelBtn) {
            ivClose.visibility = View.VISIBLE
        } else {
            ivClose.visibility = View.GONE
        }


        val tvDescription: TextView = dialog.findViewById(R.id.description)!!
        tvDescription.text = description

        val btn: Button = dialog.findViewById(R.id.request_permission)!!
        btn.text = buttonText
        btn.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Restarts the per-question count from zero. Removing the old runnable first keeps at most one
     * repeating chain on the handler.
     */
    fun startTimer() {
        Log.e("test", "track duration")

        elapsedSeconds = 0

        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
        }

        // Remove any previous callbacks
        timerRunnable?.let { timerHandler?.removeCallbacks(it) }

        // Each run adds 1000 to elapsedSeconds and posts itself again after 1000 ms, so the count
        // goes up in whole seconds of milliseconds until removed.
        timerRunnable = Runnable {
            elapsedSeconds += 1000
            Log.e("test", "time finished: ${elapsedSeconds / 1000} seconds ")
            timerHandler?.postDelayed(timerRunnable!!, 1000)
        }

        timerHandler?.postDelayed(timerRunnable!!, 1000)
    }

    /**
     * Replaces the question list and rebuilds every structure that depends on it. An empty list
     * only shows a toast and starts no timers, but the grid is still set up.
     */
    override fun onReplays(testQuestionList: List<TestQuestion>) {
        Log.e("check_mock_test_data", gson.toJson(testQuestionList).toString())
        AppUtils.dismissDialog()

        questions.clear()
        questions.addAll(testQuestionList)


        // Built before the adapter is set, so attemptArray has an entry for every page that
        // onPageSelected may read.
        initAttemptArray()
        if (testQuestionList.isNotEmpty()) {
            pagerAdapter.setQuestions(testQuestionList)

            findViewById<WrapContentViewPager>(ViewIds.viewPager).adapter = pagerAdapter

            startCountdown()
            startTimer()

        } else {
            Toast.makeText(this, "Please go back and try again", Toast.LENGTH_SHORT).show()
        }

        // Five columns per row; the selection listener moves the pager and then highlights
        // whatever page the pager actually settled on.
        findViewById<RecyclerView>(ViewIds.rvQuestionGrid)?.layoutManager =
            GridLayoutManager(this, 5)
        // Initialize and set grid adapter
        questionGridAdapter = QuestionNavAdapter(questions)
        findViewById<RecyclerView>(ViewIds.rvQuestionGrid)?.adapter = questionGridAdapter
        questionGridAdapter?.setSelectedPosition(0)

        // Handle navigation on box click
        questionGridAdapter?.setSelectionListener(object : ValueCallback<Any> {
            override fun accept(t: Any) {
                val index = (t as Number).toInt()
                findViewById<WrapContentViewPager>(ViewIds.viewPager)?.setCurrentItem(index)

                // Update selected index in adapter
                questionGridAdapter?.setSelectedPosition(
                    findViewById<WrapContentViewPager>(
                        ViewIds.viewPager
                    )!!.currentItem
                )
                questionGridAdapter?.notifyDataSetChanged()
            }
        })
        findViewById<TextView>(ViewIds.tvQuestionList).visibility = View.VISIBLE

    }


    /**
     * Stores plan details in preferences. Missing string fields are saved as empty strings, and a
     * null "amount_paid" is treated like a missing one.
     */
    override fun onTrialClaimed(response: JSONObject) {
        AppUtils.dismissDialog()
        Log.e("check_expiry_status", response.toString())
        val prefsHelper = PrefsHelper.getInstance()
        if (response.has("amount_paid") && !response.isNull("amount_paid")) {
            prefsHelper.putString(this, "plan_price", response.getString("amount_paid"))
        } else {
            prefsHelper.putString(this, "plan_price", "")
        }
        if (response.has("start_date")) {
            prefsHelper.putString(this, "start_date", response.getString("start_date"))
        } else {
            prefsHelper.putString(this, "start_date", "")
        }
        if (response.has("end_date")) {
            prefsHelper.putString(this, "end_date", response.getString("end_date"))
        } else {
            prefsHelper.putString(this, "end_date", "")
        }
        // Only when plan_status is present are is_plan_active and is_trial_plan set.
        // is_paid_plan_active becomes true only for validity 30, 90, 180, 360 or 720.
        if (response.has("plan_status")) {
            // The screens that show plan state read it from "is_plan_active".
            val planStatus = response.getBoolean("plan_status")
            prefsHelper.putBoolean(this, "is_plan_active", planStatus)
            if (response.has("plan_name")) {
                if (response.getString("plan_name") == "Trial Plan") {
                    prefsHelper.putBoolean(this, "is_trial_plan", true)
                    val endDate = response.getString("end_date")
                    Calendar.getInstance().timeInMillis
                    // Requires end_date in yyyy-MM-dd form, or parse throws. Adding 86,400,000 ms
                    // measures to midnight after the end date, and toDays truncates.
                    val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(endDate)!!
                    // Days left in the trial; the result is not used further
                    val remainingTime = date.time + 86400000 - Calendar.getInstance().timeInMillis
                    TimeUnit.MILLISECONDS.toDays(remainingTime)
                } else {
                    prefsHelper.putBoolean(this, "is_trial_plan", false)
                }
            }
            if (response.has("plan_validity")) {
                val planValidity = response.getString("plan_validity")
                when (planValidity) {
                    "30", "90", "180", "360", "720" -> {
                        prefsHelper.putBoolean(this, "is_paid_plan_active", true)
                        prefsHelper.putString(this, "plan_validity_new", planValidity)
                    }
                }
            }
        } else {
            prefsHelper.putBoolean(this, "is_plan_active", false)
            prefsHelper.putBoolean(this, "is_paid_plan_active", false)
        }
        // Known validity values map to labels; anything else becomes "N Days", so "720" is stored
        // as "720 Days" and "15" as "15 Days".
        if (response.has("plan_validity")) {
            val planValidity = response.getString("plan_validity")
            val planName = when (planValidity) {
                "1" -> "1 Day"
                "2" -> "2 Days"
                "7" -> "1 Week"
                "30" -> "1 Month"
                "90" -> "3 Months"
                "180" -> "6 Months"
                "360" -> "1 Year"
                "1800" -> "Lifetime"
                else -> if (planValidity == "1") "$planValidity Day" else "$planValidity Days"
            }
            prefsHelper.putString(this, "current_plan_name", planName)
        } else {
            prefsHelper.putString(this, "current_plan_name", "")
        }
    }

    /**
     * After a successful claim: refreshes expiry data, marks the popup as claimed so onCreate will
     * not fetch it again, and closes the trial dialog if it was created.
     */
    override fun onPerformance(response: JSONObject) {
        AppUtils.dismissDialog()
        checkExpiryStatus()
        PrefsHelper.getInstance().putString(this, "check_popup_status", "popup_claimed")
        if (::freeTrialDialog.isInitialized)
            freeTrialDialog.dismiss()
    }


    /**
     * "status" must exist, or getBoolean throws; true opens the trial dialog with the server's
     * trial_plan_validity text.
     */
    override fun onUpdated(response: JSONObject) {
        AppUtils.dismissDialog()
        if (response.has("popup_status")) {
            PrefsHelper.getInstance()
                .putString(this, "check_popup_status", response.getString("popup_status"))
        }
        if (response.getBoolean("status")) {
            val trialDuration = response.getString("trial_plan_validity")
            showFreeTrialDialog(trialDuration)
        }
    }

    /**
     * Builds a new non-cancellable dialog each call, closing any shown one first so two never
     * stack.
     */
    private fun showFreeTrialDialog(trialDuration: String) {

        if (::freeTrialDialog.isInitialized && freeTrialDialog.isShowing)
            freeTrialDialog.dismiss()
        freeTrialDialog = Dialog(this, R.style.CustomDialogTrial)
        freeTrialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        freeTrialDialog.setCancelable(false)
        freeTrialDialog.setCanceledOnTouchOutside(false)

        freeTrialDialog.setContentView(R.layout.dialog_claim_trial_bottom)

        val window = freeTrialDialog.window!!
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        window.setBackgroundDrawableResource(R.color.transparent)

        // Anchors the dialog to the bottom with a 200 px upward offset.
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.y = 200 // slight offset from bottom
        window.attributes = params

        val tvDays = freeTrialDialog.findViewById<TextView>(R.id.tvTrialDays)
        val btnClaim = freeTrialDialog.findViewById<TextView>(R.id.btnClaim)

        btnClaim.setOnClickListener {
            claimTrialPlan()
        }

        // Left or right swipes dismiss the dialog; up and down swipes are only logged.
        freeTrialDialog.findViewById<ConstraintLayout>(R.id.clClaimView).setOnTouchListener(object:
            OnSwipeTouchListener(this@TestActivity){
            override fun onSwipeLeft() {
                super.onSwipeLeft()
                Log.e("check_swipe_listner", "onSwipeLeft")
                freeTrialDialog.dismiss()
            }
            override fun onSwipeRight() {
                super.onSwipeRight()
                Log.e("check_swipe_listner", "onSwipeRight")
                freeTrialDialog.dismiss()
            }
            override fun onSwipeTop() {
                super.onSwipeTop()
                Log.e("check_swipe_listner", "onSwipeTop")

            }
            override fun onSwipeBottom() {
                super.onSwipeBottom()
                Log.e("check_swipe_listner", "onSwipeBottom")
            }
        })

        tvDays.text = "Free $trialDuration Trial of Learnly+"

        freeTrialDialog.show()
    }


    /**
     * Sends the user id with a fixed plan_id; onPerformance handles the success reply.
     */
    private fun claimTrialPlan() {
        with(AppUtils) { showProgressDialog() }
        val map = ArrayMap<String, String>()
        val prefsHelper = PrefsHelper.getInstance()
        map["user_id"] = prefsHelper.getString(this, "id")
        map["plan_id"] = "18"
        presenter.claimTrial("claim_trail_plan", map)
    }


    /**
     * Follows the same path as onReplays; the progress dialog is dismissed before and again inside
     * it.
     */
    override fun onClasses(testQuestionList: List<TestQuestion>) {
        AppUtils.dismissDialog()
        onReplays(testQuestionList)
    }

    /**
     * Recreates the array from questions, with every entry starting as skipped, zero seconds and
     * not correct; an empty question list gives an empty array.
     */
    fun initAttemptArray() {
        attemptArray = JSONArray()
        for (i in 0 until questions.size) {
            val json = JSONObject()
            json.put("seconds", "0")
            json.put("correct", "0")
            json.put("answer", "skip")
            json.put("time", "0")
            json.put("que_id", questions[i].id)
            json.put("concept", questions[i].conceptInvolved)
            attemptArray!!.put(json)
        }
    }

    /**
     * A new dialog is built on every call and kept in submitDialog. Confirming stops the
     * per-question timer, adds its time and submits unless time is up. A time-up submit happens in
     * the dismiss listener instead.
     */
    fun showSubmitDialog() {
        submitDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_submit_test)

            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            val btn = findViewById<Button>(R.id.btnSubscribe)
            val tvCancel = findViewById<TextView>(R.id.tvCancel)
            val tvDescription = findViewById<TextView>(R.id.tvTitleDescription)
            Log.e("check_question_list", gson.toJson(questions).toString())
            // Calculate unattempted questions
            val unattempted = countUnattempted()
            if (unattempted > 0) {
                val text =
                    "You still haven't attempted $unattempted questions. <br>Are you sure you want to end this test?"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvDescription?.text = Html.fromHtml(text, 0)
                } else {
                    tvDescription?.text = Html.fromHtml(text)
                }
            } else {
                tvDescription?.text = "Are you sure you want to end the this test?"
            }

            btn?.setOnClickListener {
                // With no questions, nothing was timed or built, so the button only closes the
                // dialog.
                if (questions.isEmpty()) {
                    submitDialog?.dismiss()
                    return@setOnClickListener
                }

                // timerRunnable exists here because startTimer ran when a non-empty list arrived.
                timerHandler?.removeCallbacks(timerRunnable!!)
                submitDialog?.dismiss()
                // Once the time is up, the dismiss listener submits the test.
                if (timeUp) return@setOnClickListener

                // Adds the current page's unsaved milliseconds to its entry before sending, as a
                // page change would.
                var time = attemptArray!!.getJSONObject(attemptIndex).getString("seconds")
                    .toInt()
                time += elapsedSeconds
                attemptArray!!.getJSONObject(attemptIndex).put("seconds", time)

                showProgressDialog("submitting test...")
                // An empty testId means the questions came from the journey or graduation request,
                // so that submit path is used.
                if (testId.isEmpty()) {
                    Log.e("check_submit_mock_test", "submitJourneyTest")
                    submitJourneyTest()
                } else {
                    Log.e("check_submit_mock_test", "submitTest")
                    submitTest()
                }


            }
            tvCancel?.setOnClickListener {
                Log.e("check_dialog", "finish")
                submitDialog?.dismiss()
            }
            // Runs for every dismissal, including the confirm and cancel taps. Because the confirm
            // path returns early when time is up, the submission happens once, here.
            setOnDismissListener {
                if (timeUp) {
                    submitDialog?.dismiss()

                    var time = attemptArray!!.getJSONObject(attemptIndex).getString("seconds")
                        .toInt()
                    time += elapsedSeconds
                    attemptArray!!.getJSONObject(attemptIndex).put("seconds", time)

                    showProgressDialog("submitting test...")
                    if (testId.isEmpty()) {
                        submitJourneyTest()
                    } else {
                        submitTest()
                    }
                }

            }
            tvCancel?.setOnClickListener {
                submitDialog?.dismiss()
            }
            // Skips showing when the activity is already finishing, since the window can no longer
            // host the dialog.
            if (!isFinishing) {
                show()
            }
        }
    }

    private fun countUnattempted(): Int {
        var count = 0

        for (i in 0 until questions.size)
            if (questions[i].userAnswer.isEmpty()) count += 1

        return count
    }

    /**
     * Serialises each question, including the user's answer, into one JSON object in question
     * order; sent as the "questions" field.
     */
    fun buildQuestionsJson(): JSONArray {
        val questionJsonArray = JSONArray()
        for (i in 0 until questions.size) {
            val jsonObject = JSONObject()
            jsonObject.put("answer", questions[i].answer)
            jsonObject.put("id", questions[i].id)
            jsonObject.put("test_id", questions[i].test_id)
            jsonObject.put(
                "concept_involved",
                questions[i].conceptInvolved
            )
            jsonObject.put("conceptname", questions[i].conceptName)
            jsonObject.put("concept_id", questions[i].conceptId)
            jsonObject.put("date", questions[i].date)
            jsonObject.put("difficulty", questions[i].difficulty)
            jsonObject.put("difficultyname", questions[i].difficultyName)
            jsonObject.put("image", questions[i].image)
            jsonObject.put("path", questions[i].path)
            jsonObject.put("solution", questions[i].solution)
            jsonObject.put("type", questions[i].type)
            jsonObject.put("user_answer", questions[i].userAnswer)
            jsonObject.put("typename", questions[i].typeName)
            questionJsonArray.put(jsonObject)
        }

        return questionJsonArray
    }

    /**
     * Text containing "submit" uses the plain progress layout; any other text uses the
     * setting-test layout with a bar whose max is 30.
     */
    private fun showProgressDialog(line: String) {
        progressDialog = Dialog(this)
        progressDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setCancelable(false)
        if (line.contains("submit")) {
            progressDialog!!.setContentView(R.layout.progress_dialog)
        } else {
            progressDialog!!.setContentView(R.layout.dialog_setting_test)
            progressBar = progressDialog!!.findViewById(R.id.progress)
            progressBar!!.max = 30

            percentText = progressDialog!!.findViewById(R.id.percent)
        }
        val tvTitle: TextView? = progressDialog!!.findViewById(R.id.tvTitle)
        tvTitle?.text = line
        progressDialog!!.setCancelable(false)
        if (!isFinishing) {
            progressDialog!!.show()
        }
    }

    /**
     * Order matters: resetScores writes answers into attemptArray, and countAnsweredQuestions then
     * counts them. The result comes back in onFailure.
     */
    private fun submitTest() {
        countDownTimer.cancel()

        resetScores()

        countAnsweredQuestions()

        // Takes the third-from-last "/" segment of the first question's image path;
        // "x/NAME/y/z.png" gives "NAME". The path needs at least three segments.
        val splitArray = questions[0].image.split("/")
        val questionsArray = buildQuestionsJson()
        var testName = ""
        testName = splitArray[splitArray.size - 3]
        // This local testId comes from the first question, not from the field set by the intent.
        val testId = questions[0].test_id

        val prefsHelper = PrefsHelper.getInstance()
        val map: MutableMap<String, String> = HashMap()
        map["userid"] = prefsHelper.getString(this, "id")
        map["user_id"] = prefsHelper.getString(this, "id")
        map["name"] = prefsHelper.getString(this, "name")
        map["test_id"] = testId
        map["test_name"] = testName
        map["total_time"] = formatElapsedTime()
        map["questions"] = questionsArray.toString()
        map["attempt"] = attemptArray.toString()
        map["submit_ques"] = answeredCount.toString()
        map["marks"] = score.toString()

        map["class_id"] = prefsHelper.getString(this, "class_id")
        map["subject_id"] = prefsHelper.getString(this, "subject_id")
        map["topic_id"] = prefsHelper.getString(this, "topic_id")
        map["classname"] = prefsHelper.getString(this, "classname")
        map["subjectname"] = prefsHelper.getString(this, "subjectname")
        map["topicname"] = prefsHelper.getString(this, "topicname")

        Log.e("Test", "submit test ;$map")
        presenter.requestTestSummary(
            "submit_new_mock_test", map
        )
    }

    /**
     * Submits a journey or graduation test, using the same scoring steps as submitTest; onDetails
     * handles the reply.
     */
    fun submitJourneyTest() {
        // Cancel the countdown timer
        countDownTimer.cancel()

        resetScores()


        countAnsweredQuestions()
        val splitArray = questions[0].image.split("/")
        val questionsArray = buildQuestionsJson()
        var testName: String
        // The condition reads the field, because the local testId is declared further down. From
        // the submit dialog the field is empty, so questions[0].testName is used.
        testName = if (testId.length > 0) {
            splitArray[splitArray.size - 3]
        } else {
            questions[0].testName
        }
        val testId = questions[0].test_id

        val prefsHelper = PrefsHelper.getInstance()
        val map: MutableMap<String, String> = HashMap()
        map["userid"] = prefsHelper.getString(this, "id")
        map["name"] = prefsHelper.getString(this, "name")
        map["test_id"] = testId
        map["test_name"] = testName
        map["total_time"] = formatElapsedTime()
        map["questions"] = questionsArray.toString()
        map["attempt"] = attemptArray.toString()
        map["submit_ques"] = answeredCount.toString()
        map["marks"] = score.toString()

        map["class_id"] = prefsHelper.getString(this, "class_id")
        map["subject_id"] = prefsHelper.getString(this, "subject_id")
        map["topic_id"] = prefsHelper.getString(this, "topic_id")
        map["classname"] = prefsHelper.getString(this, "classname")
        map["subjectname"] = prefsHelper.getString(this, "subjectname")
        map["topicname"] = prefsHelper.getString(this, "topicname")
        map["journey_id"] = prefsHelper.getString(this, "journey_id")
        // Score divided by 60, as a percentage; a score of 30 is sent as "50.0".
        map["percentage"] = (score.toDouble() / 60 * 100).toString()

        if (testType == GRADUATION_TEST_TYPE)
            presenter.requestTestResult(
                "submit_graduation_test",
                map
            )
        else
            presenter.requestTestResult(
                "submit_journey_test",
                map
            )
    }

    /**
     * Elapsed time is countdown length minus last ticked remaining time, as hh:mm:ss; 3,600,000 −
     * 3,000,000 gives "00:10:00".
     */
    private fun formatElapsedTime(): String {
        var milli = totalMillis - remainingMillis
        // Format the elapsed time
        var seconds = (milli / 1000).toInt() % 60
        var minutes = (milli / (1000 * 60) % 60).toInt()
        var hours = (milli / (1000 * 60 * 60) % 24).toInt()
        Log.e("TestActivity", "milli: $milli hours: $hours min: $minutes seconds: $seconds")

        var sh = "" + hours
        var sm = "" + minutes
        var ss = "" + seconds
        if (sh.length == 1) {
            sh = "0$sh"
        }
        if (sm.length == 1) {
            sm = "0$sm"
        }
        if (ss.length == 1) {
            ss = "0$ss"
        }

        val elapsedTime = "$sh:$sm:$ss"
        return elapsedTime
    }

    /**
     * Recomputes every total from scratch and writes each answer into attemptArray: +4 for a
     * correct answer, −1 for a wrong one, 0 for skipped. Three correct, two wrong and one skipped
     * give 10.
     */
    fun resetScores() {
        score = 0
        correctCount = 0
        wrongCount = 0
        skippedCount = 0

        mathScore = 0
        physicsScore = 0
        chemistryScore = 0

        for (i in 0 until questions.size) {
            if (questions[i].userAnswer.isEmpty()) {
                skippedCount += 1
                attemptArray!!.getJSONObject(i).put("answer", "skip")
            } else {
                if (AppController.instance.isAnswerCorrect(
                        questions[i].answer,
                        questions[i].userAnswer
                    )
                ) {
                    attemptArray!!.getJSONObject(i).put("correct", "1")
                    attemptArray!!.getJSONObject(i).put("answer", questions[i].userAnswer)
                    correctCount += 1
                    score += 4

                    // The subject is taken from the question path: "math" first, then "physics",
                    // both ignoring case; any other path counts as chemistry.
                    if (questions[i].path.contains("Math", ignoreCase = true)) {
                        mathScore += 4
                    } else if (questions[i].path.contains("physics", ignoreCase = true)) {
                        physicsScore += 4
                    } else {
                        chemistryScore += 4
                    }
                    Log.e("score", "Adding score")
                    Log.e("score", "Total score: $score maths: $mathScore physics: $physicsScore chemistry: $chemistryScore")
                } else {
                    score -= 1

                    if (questions[i].path.contains("Math", ignoreCase = true)) {
                        mathScore -= 1
                    } else if (questions[i].path.contains("physics", ignoreCase = true)) {
                        physicsScore -= 1
                    } else {
                        chemistryScore -= 1
                    }
                    Log.e("score", "Reducing score")
                    Log.e("score", "Total score: $score maths: $mathScore physics: $physicsScore chemistry: $chemistryScore")
                    attemptArray!!.getJSONObject(i).put("answer", questions[i].userAnswer)
                    attemptArray!!.getJSONObject(i).put("correct", "0")
                    wrongCount += 1
                }
            }
        }
    }

    /**
     * Handles the mock-test submit response. It stores the full report, returns test_id, marks and
     * any reward details to the caller, then finishes. An error or a missing test_id or marks
     * shows "Failed to submit test" and leaves the test open to be submitted again.
     */
    override fun onFailure(data: JSONObject) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }

        try {
            Log.e("onTestSubmitted", "onTestSubmitted: $data")
            PrefsHelper.getInstance()
                .putString(this, "test_report_data", data.toString())
            val test_id: String = data.getString("test_id")
            val marks: String = data.getString("marks")
            // The caller counts a missing reward as "0".
            val rewardCoins: JSONObject = data.optJSONObject("reward_coins") ?: JSONObject()
            Log.e("mock", "reward coins: $rewardCoins˳")
            val intent: Intent = Intent()

            // optString with a null fallback puts a null extra when reward_value is absent; the
            // log type check ignores case.
            intent.putExtra("reward_value", rewardCoins.optString("reward_value", null))
            intent.putExtra("is_reward_repeat", rewardCoins.optString("log_type").contains("REPEAT", true))
            intent.putExtra("test_id", test_id)
            intent.putExtra("marks", marks)
            intent.putExtra("test_type", "mock_test_type")
            intent.putExtra("solution", solution)
            // A non-empty test_id also adds "mock_test" = "1" to the result.
            if (test_id.length > 0) intent.putExtra("mock_test", "1")
            setResult(RESULT_OK, intent)
            progressDialog?.dismiss()
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to submit test", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles the journey or graduation submit reply. An "error" key shows a toast and keeps the
     * test open; otherwise the report is stored and the result returned.
     */
    override fun onDetails(data: JSONObject) {
        Log.e("TestActivity", "test submitted: $data")
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }

        if (data.has("error")) {
            Toast.makeText(this, "Failed to submit test", Toast.LENGTH_SHORT).show()
            return
        }

        PrefsHelper.getInstance().putString(
            this, "test_report_data",
            data.toString()
        )

        // Missing test_id or marks become empty strings here, unlike the mock-test handler, which
        // fails on them.
        val testId = if (data.has("test_id")) data.getString("test_id") else ""
        val marks = if (data.has("marks")) data.getString("marks") else ""
        val intent: Intent = Intent()
        intent.putExtra("test_id", testId)
        intent.putExtra("marks", marks)

        val prefsHelper = PrefsHelper.getInstance()

        // A returned journey_id replaces the stored one, which fetchJourneyTest and
        // submitJourneyTest read later.
        if (data.has("journey_id")) {
            val journeyId: String = data.getString("journey_id")
            prefsHelper.putString(this, "journey_id", journeyId)
        }

        if (testType == GRADUATION_TEST_TYPE) {
            val testResult: Boolean = true
            intent.putExtra("is_graduation_test", testResult.toString())
        }

        // "NO_MILESTONE", in any case, adds the "no_milestone" flag.
        if (data.has("response_mile")) {
            if (data.getString("response_mile")
                    .equals("NO_MILESTONE", ignoreCase = true)
            ) {
                intent.putExtra("no_milestone", "1")
            }
        }

        // When rewarded_data is present, rewarded_value and log_type must both exist or getString
        // throws; this REPEAT check is case-sensitive.
        if (data.has("rewarded_data")) {
            val rewardData: JSONObject = data.getJSONObject("rewarded_data")
            intent.putExtra("reward_value", rewardData.getString("rewarded_value"))
            val isRepeat: Boolean = rewardData.getString("log_type").contains("REPEAT")
            intent.putExtra("is_reward_repeat", isRepeat)
        }

        setResult(RESULT_OK, intent)
        progressDialog?.dismiss()
        finish()
    }

    /**
     * Builds one status per question for the palette: 4 is the current page, 2 and 3 are earlier
     * pages answered or unanswered, and 1 is anything not yet reached.
     */
    fun showPalette() {
        if (markedQuestion >= reachedQuestion) reachedQuestion = markedQuestion
        questionsCopy.clear()
        paletteStatus.clear()
        questionsCopy.addAll(questions)
        //Generate palette
        for (i in 0 until questions.size) {
            // With reachedQuestion 5 and markedQuestion 2, index 2 is 4, indexes 0, 1, 3 and 4 are
            // 2 or 3, and index 5 onward is 1.
            if (i == markedQuestion) {
                //Currently reading
                paletteStatus.add(4)
            } else {
                if (i < reachedQuestion) {
                    if (questions[i].userAnswer.isEmpty()) {
                        paletteStatus.add(3)
                    } else {
                        paletteStatus.add(2)
                    }
                } else {
                    paletteStatus.add(1)
                }
            }
        }
        Log.e("check_pallete_list", gson.toJson(paletteStatus).toString())
        paletteAdapter.setQuestions(paletteStatus, this)

        // questionDialog is assigned only here, and onQuestionClick dismisses it, so that click
        // must come from this dialog.
        questionDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_question_palette)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val btnCancel = findViewById<Button>(R.id.btnCancel)

            val recyclerView = findViewById<RecyclerView>(R.id.rvQuestions)

            recyclerView.adapter = paletteAdapter
            btnCancel.setOnClickListener {
                questionDialog.dismiss()
            }

            show()
        }
    }

    /**
     * Counts attempt entries whose answer is not "skip", in any case; it relies on resetScores
     * having just written the answers.
     */
    fun countAnsweredQuestions() {
        answeredCount = 0
        for (i in 0 until attemptArray!!.length()) {
            if (!attemptArray!!.getJSONObject(i).getString("answer")
                    .equals("skip", ignoreCase = true)
            ) {
                answeredCount += 1
            }
        }
    }

    /**
     * Closes the palette and jumps the pager, which fires onPageSelected to move the timing.
     */
    override fun onQuestionClick(position: Int) {
        questionDialog.dismiss()
        findViewById<WrapContentViewPager>(ViewIds.viewPager).setCurrentItem(position)
    }


    /**
     * For live tests, clears the stored "test_time" whenever the screen stops.
     */
    override fun onStop() {
        if (isLiveTest)
            PrefsHelper.getInstance().putString(this, "test_time", "")
        super.onStop()
    }
}

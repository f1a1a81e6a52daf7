package com.welvodor.fulllengthtest

import android.annotation.SuppressLint
import android.os.Build
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api2.RestApi
import callback.ActivityCallback
import com.google.android.material.textview.MaterialTextView
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.SectionAdapter
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.WrapContentViewPager
import com.welvodor.utils.ZoomPageTransformer
import app.ids.ViewIds
import app.model.QuestionDetail
import app.question.PaletteAdapter
import testpager.TestPagerAdapter
import app.tests.TestPresenter

class FullLengthTestActivity : AppCompatActivity(), ActivityCallback,
    PaletteAdapter.PaletteClickListener {

    private var physicsQuestions: List<QuestionDetail>? = null
    private var biologyQuestions: List<QuestionDetail>? = null
    private var mathsQuestions: List<QuestionDetail>? = null
    private var chemistryQuestions: List<QuestionDetail>? = null
    private var presenter: TestPresenter? = null
    private var timerView: TextView? = null
    private var totalDuration = 0
    private var actualCount = 0
    private var countDownTimer: CountDownTimer? = null
    private var correctCount3 = 0
    private var answeredCount3 = 0
    private var answeredCount2 = 0
    private var physicsScore = 0
    private var correctCount = 0
    private var answeredCount = 0
    private var chemistryAnswered = 0
    private var chemistryPosition = 0
    private var chemistryCorrect = 0
    private var isNeetTest = false
    private var startTime: String = ""
    private var currentTime: String = ""
    private var testId: String = ""
    private var examName: String = ""
    private var sessionId: String = ""
    private var courseId: String = ""
    private var isFirstSection = true
    private var isLiveTest = true
    private var subjectAdapter: SectionAdapter? = null
    private val sectionNames = ArrayList<String>()
    private val gson = com.google.gson.e_2()
    private var testName: String = ""

    private fun setupTest() {
        // All per-section counters start from zero on every setup, so a repeated setup does not
        // carry scores over.
        correctCount = 0
        answeredCount = 0
        correctCount3 = 0
        answeredCount3 = 0
        chemistryAnswered = 0
        chemistryCorrect = 0
        answeredCount2 = 0

        chemistryPosition = 0
        physicsScore = 0
        // extras!! throws when the activity was started without extras, before the try below can
        // catch anything. This local also hides the activity's intent, so getIntent() is called
        // explicitly for the remaining extras.
        val intent = intent.extras!!
        try {
            testId = intent.getString("test_id")!!
            testName = intent.getString("test_name")!!
            courseId = intent.getString("test_name_new")!!
            startTime = intent.getString("test_time")!!
            currentTime = intent.getString("current_time")!!
            examName = getIntent().getStringExtra("test_category")!!
            if (getIntent().hasExtra("status")) {
                sessionId = getIntent().getStringExtra("status")!!
            }
        } catch (e: Exception) {
            Log.e("check_full_length", "check the intent params " + e.message)
            // finish() only schedules the close, so the rest of this method still runs with
            // whatever fields were assigned before the failing extra.
            finish()
        }
        var layoutManager: GridLayoutManager? = null
        // The same list is reused across setups and is cleared so that sections are not added
        // twice.
        sectionNames.clear()
        subjectAdapter = SectionAdapter(sectionNames)

        // Any value for "is_full_length", even an empty one, marks the test as not live. Only the
        // extra's absence keeps it live.
        if (intent.getString("is_full_length") != null) {
            isLiveTest = false
        }
        // An unrecognised examName leaves sectionNames empty and layoutManager null, so the
        // subject list gets no layout manager.
        when (examName) {
            "JEE_ADVANCE" -> {
                sectionNames.add("Maths")
                sectionNames.add("Chemistry")
                sectionNames.add("Physics")
                isNeetTest = false
                layoutManager = GridLayoutManager(this@FullLengthTestActivity, 3)
                findViewById<MaterialTextView>(ViewIds.firstSubjectLabel)?.text = "Maths"
                findViewById<GradientTextView>(ViewIds.totalQuestionCount)?.text = "54"
                findViewById<TextView>(ViewIds.headerTitle)?.text = "NTA JEE Advanced Test"
                findViewById<TextView>(ViewIds.summaryTitle)?.text = "NTA JEE Advanced Test"
                findViewById<GradientTextView>(ViewIds.firstSectionCount).text = "18"
                findViewById<GradientTextView>(ViewIds.secondSectionCount).text = "18"
                findViewById<GradientTextView>(ViewIds.thirdSectionCount).text = "18"
                findViewById<MaterialTextView>(ViewIds.fourthSectionLabel)?.visibility = View.GONE
                findViewById<GradientTextView>(ViewIds.fourthSectionCount)?.visibility = View.GONE
            }

            "NEET" -> {
                sectionNames.add("Botany")
                sectionNames.add("Zoology")
                sectionNames.add("Chemistry")
                sectionNames.add("Physics")
                isNeetTest = true
                layoutManager = GridLayoutManager(this@FullLengthTestActivity, 4)

                findViewById<GradientTextView>(ViewIds.totalQuestionCount)?.text = "180"
                findViewById<TextView>(ViewIds.headerTitle)?.text = "NTA NEET Test"
                findViewById<TextView>(ViewIds.summaryTitle)?.text = "NTA NEET Test"
                findViewById<GradientTextView>(ViewIds.firstSectionCount).text = "45"
                findViewById<GradientTextView>(ViewIds.secondSectionCount).text = "45"
                findViewById<GradientTextView>(ViewIds.thirdSectionCount).text = "45"
                findViewById<GradientTextView>(ViewIds.fourthSectionCount).text = "45"
                findViewById<MaterialTextView>(ViewIds.firstSubjectLabel)?.text = "Botany"
                findViewById<MaterialTextView>(ViewIds.fourthSectionLabel)?.visibility = View.VISIBLE
                findViewById<GradientTextView>(ViewIds.fourthSectionCount)?.visibility = View.VISIBLE
            }

            "JEE_MAINS" -> {
                sectionNames.add("Maths")
                sectionNames.add("Chemistry")
                sectionNames.add("Physics")
                isNeetTest = false
                layoutManager = GridLayoutManager(this@FullLengthTestActivity, 3)
                findViewById<GradientTextView>(ViewIds.totalQuestionCount)?.text = "75"
                findViewById<TextView>(ViewIds.headerTitle)?.text = "NTA JEE Main Test"
                findViewById<TextView>(ViewIds.summaryTitle)?.text = "NTA JEE Main Test"
                findViewById<GradientTextView>(ViewIds.firstSectionCount).text = "25"
                findViewById<GradientTextView>(ViewIds.secondSectionCount).text = "25"
                findViewById<GradientTextView>(ViewIds.thirdSectionCount).text = "25"
                findViewById<MaterialTextView>(ViewIds.firstSubjectLabel)?.text = "Maths"
                findViewById<MaterialTextView>(ViewIds.fourthSectionLabel)?.visibility = View.GONE
                findViewById<GradientTextView>(ViewIds.fourthSectionCount)?.visibility = View.GONE
            }
        }

        subjectAdapter?.setSections(sectionNames)
        subjectAdapter?.setItemClickListener(object : ValueCallback<String> {
            override fun accept(t: String) {
                // These flags are reset before the subject check, so tapping the subject that is
                // already open still changes them even though submitTestSection() is skipped.
                hasStarted = false
                isSubmitted = false
                isSubmitting = true
                sectionName = t
                // Switching is only needed when the chosen subject is not the one already open
                when (t) {
                    "Maths" -> {
                       if(selectedSubject != "MATHS") submitTestSection()
                    }

                    "Chemistry" -> {
                        if(selectedSubject != "CHEMISTRY") submitTestSection()
                    }

                    "Physics" -> {
                        if(selectedSubject != "PHYSICS") submitTestSection()
                    }

                    "Zoology" -> {
                        if(selectedSubject != "ZOOLOGY") submitTestSection()
                    }

                    "Botany" -> {
                        if(selectedSubject != "BOTANY") submitTestSection()
                    }
                }
            }
        })
        findViewById<RecyclerView>(ViewIds.subjectList)?.adapter = subjectAdapter
        findViewById<RecyclerView>(ViewIds.subjectList)
            ?.layoutManager = layoutManager
        findViewById<GradientTextView>(ViewIds.durationText)?.text = "3"
        timerView = findViewById<TextView>(R.id.timer)
        presenter = TestPresenter(
            RestApi.getInstance(
                PrefsHelper.getInstance().getString(
                    this,
                    "api_tokenn"
                ), PrefsHelper.getInstance().getString(this, "id")
            ), this
        )
        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener(this::onBackClicked)


        findViewById<WrapContentViewPager>(ViewIds.questionPager).setPageTransformer(
            true,
            ZoomPageTransformer()
        )
        // With clipToPadding off, neighbouring pages draw into the 4 dp padding next to the
        // current page.
        findViewById<WrapContentViewPager>(ViewIds.questionPager)?.clipToPadding = false
        val padding =
            (AppController.getInstance().dpToPx(4f)).toInt()
        findViewById<WrapContentViewPager>(ViewIds.questionPager)
            ?.setPadding(padding, padding, padding, padding)

        currentTestData = TestPagerAdapter(this)
        // Letter type and locking are set per exam. An unrecognised examName leaves the adapter's
        // own defaults in place.
        when (examName) {
            "NEET" -> {
                currentTestData!!.setLetterType(true)
                currentTestData!!.setLocked(true)
            }

            "JEE_ADVANCE" -> {
                currentTestData!!.setLetterType(true)
                currentTestData!!.setLocked(false)
            }

            "JEE_MAINS" -> {
                currentTestData!!.setLetterType(false)
                currentTestData!!.setLocked(false)
            }
        }

        val displayMetrics = DisplayMetrics()
        // From API 30 the real metrics include the system bars. The deprecated call on older
        // versions reports the usable area only, so the same device can give different heights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        val screenHeight = displayMetrics.heightPixels
        // 40% of the screen height, e.g. 2400 px gives 960.
        val estimatedKeyboardHeight = (screenHeight * 0.4).toInt()
        currentTestData!!.setPageIndex(estimatedKeyboardHeight)
        currentTestData!!.setOptionClickListener(object : ValueCallback<HashMap<String, Any>> {
            override fun accept(t: HashMap<String, Any>) {
                val position = t["position"] as Int
                // The last question returns here before either branch, so from the final page this
                // listener moves neither forward nor back. With 45 questions, position 44 stops
                // here.
                if (position == (questions?.size ?: 0) - 1) return
                // A "test_question" key means step forward. Any other payload steps back one page,
                // and a click on page 0 does nothing.
                if (t.containsKey("test_question")) {
                    val nextIndex = position + 1
                    if (nextIndex < (questions?.size ?: 0)) {
                        findViewById<WrapContentViewPager>(ViewIds.questionPager)
                            .setCurrentItem(nextIndex, true)
                    }
                    return
                }
                val prevIndex = position - 1
                if (prevIndex >= 0) {
                    findViewById<WrapContentViewPager>(ViewIds.questionPager)
                        .setCurrentItem(prevIndex, true)
                }

            }
        })
        currentTestData!!.setFinishClickListener(object : ValueCallback<HashMap<String, Any>> {
            override fun accept(t: HashMap<String, Any>) {
                Log.e("check_submit_button", "isFinishTest $isFinishTest")
                Log.e("check_submit_button", "callSubmitButton $callSubmitButton")
                // When finishing the whole test, this reuses the submit button's own click
                // handler, so both entry points run the same code.
                if (isFinishTest) {
                    findViewById<Button>(ViewIds.submitButton).performClick()
                    return
                }
                submitTestSection()
            }
        })
        findViewById<FrameLayout>(ViewIds.paletteCard)?.setOnClickListener(this::toggleSectionList)
        findViewById<GradientTextView>(ViewIds.questionCounter).setOnClickListener(this::onSubmitClicked)
        currentTestData!!.setAnswerListener(StringConsumer())
        findViewById<WrapContentViewPager>(ViewIds.questionPager)
            .c(object : ViewPager.OnPageChangeListener {
                @SuppressLint("RestrictedApi")
                override fun e(position: Int) {
                    Log.e("check_current_question", "position $position")
                    // From index 35 (the 36th question) onward, NEET pages are marked timed.
                    // Earlier pages are explicitly reset to untimed, so swiping back clears it.
                    if (getExamType() == "NEET") {
                        if (position >= 35) {
                            currentTestData!!.setTimed(true)
                        } else {
                            currentTestData!!.setTimed(false)
                        }
                    }

                    remainingCount = position
                    // Pad single digits to two characters, so position 0 shows "01" and position 9
                    // shows "10".
                    findViewById<GradientTextView>(ViewIds.questionCounter)?.text =
                        if (position < 9) "0${position + 1}" else "${position + 1}"
                    // This reads the padded number written just above, giving text such as
                    // "Question 05 / 45".
                    findViewById<GradientTextView>(ViewIds.questionCounter)?.text =
                        "Question ${findViewById<GradientTextView>(ViewIds.questionCounter)?.text} / ${questions?.size}"


                    questionNav?.setSelectedPosition(position)
                    questionNav?.m()
                    // At sectionTotal, the time bookkeeping below is skipped entirely.
                    if (sectionTotal == position) {
                        totalQuestions = (position)
                        return
                    }
                    // Only positions covered by attemptArray take part in time tracking. Other
                    // pages just update totalQuestions.
                    if (position < (attemptArray?.length() ?: 0)) {
                        // Stop the running timer before its elapsed value is added, and restart it
                        // for the new page through startTimer().
                        timerRunnable?.let { runnable ->
                            timerHandler?.removeCallbacks(runnable)
                        }
                        // Add the time spent on the question just left to its stored seconds
                        if (position != 0) {
                            val previousPosition = position - 1
                            val previousTime =
                                attemptArray!!.getJSONObject(previousPosition).getString("seconds")
                            val savedTime = previousTime.toInt() + elapsedMillis
                            Log.e(
                                "test",
                                "time: $savedTime position: $previousPosition"
                            )
                            attemptArray!!.getJSONObject(previousPosition)
                                .put("seconds", savedTime)
                        }
                        currentQuestion = position
                        startTimer()
                    }
                    totalQuestions = (position)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun d(state: Int) {
                }
            })

        findViewById<Button>(ViewIds.submitButton)?.setOnClickListener(this::onFinishSectionClicked)

        findViewById<TextView>(ViewIds.finishTestButton).setOnClickListener(this::onFinishTestClicked)
        findViewById<ImageView>(ViewIds.retryButton)?.setOnClickListener(this::onRetryClicked)
        findViewById<Button>(ViewIds.nextSectionButton)?.setOnClickListener(this::onNextSectionClicked)

        // Both branches start tracking. Later sections also show a loading dialog first.
        if (isFirstSection) {
            trackStartTest()
        } else {
            AppUtils.LoadingDialogsHolder.showLoadingDialog(this@FullLengthTestActivity)
            trackStartTest()
        }
    }

}

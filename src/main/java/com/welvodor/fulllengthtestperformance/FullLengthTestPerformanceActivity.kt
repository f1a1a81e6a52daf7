/*
 * Shows a test performance report: it asks a TestPresenter for one of three report types, then
 * fills rank, marks, percentiles, per-subject correct/wrong/skipped percentages and pie charts
 * from the JSON it handles. onCreate reads the test id, category and report flags from the intent
 * extras and sets up the tabs and subject views for NEET (four tabs, botany and zoology) or any
 * other category (three tabs, maths). It then shows a blocking progress dialog and starts the
 * request. onJsonReceived dismisses that dialog, stores each subject object in AppController,
 * copies values into the activity's String fields and writes them into views, or shows a toast and
 * finishes when the response signals failure. Tab clicks swap selected and unselected labels and
 * move a ViewPager2 whose swiping is turned off, so the tabs are the only way to change pages.
 */
package com.welvodor.fulllengthtestperformance

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.textview.MaterialTextView
import com.welvodor.AppController
import com.welvodor.customTextView.GradientTextView
import com.welvodor.fulllengthtestsolution.FullLengthTestSolutionActivity
import com.welvodor.reportcard.ReportCardActivity
import com.welvodor.utils.PrefsHelper
import app.ids.ViewIds
import app.api2.RestApi
import app.chemistry.result.ChemistryResultFragment
import app.chemistry.result.PhysicsResultFragment
import app.chemistry.result.ResultChartFragment
import app.chemistry.result.ZoologyResultFragment
import presenter.TestPresenter
import adapters.SectionsPagerAdapter
import callbacks2.JsonCallback as ReportCallback
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.animation.Easing
import org.json.JSONObject
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Implements ReportCallback (the alias for callbacks2.JsonCallback) so the activity itself can be
 * handed to TestPresenter in onCreate. Every report value is kept as a String field, filled from
 * JSON and read back by the view code and the report card button.
 */
class FullLengthTestPerformanceActivity : AppCompatActivity(), ReportCallback {

    /**
     * Assigned only in the success branch of onJsonReceived; reading it before a successful
     * response throws UninitializedPropertyAccessException.
     */
    lateinit var pagerAdapterSections: SectionsPagerAdapter
    /**
     * Null until showProgressDialog runs; each call replaces it with a new Dialog, and only
     * onJsonReceived dismisses it.
     */
    private var progressDialog: Dialog? = null
    /**
     * Written only by the resultLauncher callback.
     */
    private var paymentCancelled = false
    private var testId = ""
    private var testTitle = ""
    /**
     * Nullable so the calls made on it through ?. do nothing until onCreate has built it.
     */
    private var presenter: TestPresenter? = null

    /**
     * Starts true and becomes false once an is_full_length extra is present; it is checked before
     * isMainReport, so isMainReport only matters when this is false.
     */
    private var isLiveTest = true
    private var isMainReport = false

    /**
     * Registered as a property initializer, because the Activity Result API requires registration
     * before the activity reaches STARTED. The callback changes paymentCancelled only when the
     * result is RESULT_OK and carries a payment_cancel extra: "1" sets it to true, any other
     * present value sets it to false, and an absent extra leaves it unchanged.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            val cancel = data?.getStringExtra("payment_cancel")

            if (cancel != null) {
                paymentCancelled = cancel == "1"
            }
        }
    }

    /**
     * Compared by exact, case-sensitive equality with "NEET" everywhere in the file, so a value
     * such as "neet" takes the non-NEET layout, page indices and 25-question denominators.
     */
    private var testCategory = ""

    /**
     * Each marks field stays "0" until a matching subject arrives and then holds "gained/total".
     * The later contains("/") test uses that difference to append "/100" only to subjects that
     * never arrived.
     */
    private var mathsMarks = "0"
    private var physicsMarks = "0"
    private var chemistryMarks = "0"
    private var botanyMarks = "0"
    private var zoologyMarks = "0"
    /**
     * Overall marks from live_test_data, shown as received without any reformatting.
     */
    private var marksGained = ""

    /**
     * Counts are kept as the JSON strings and turned into numbers with toFloat only when
     * percentages are computed, so a non-numeric value throws NumberFormatException there. The
     * skipped fields hold the count after the five-question allowance has been taken off.
     */
    private var physicsCorrect = "0"
    private var physicsWrong = "0"
    private var physicsSkipped = "0"
    private var chemistryCorrect = "0"
    private var chemistryWrong = "0"
    private var chemistrySkipped = "0"
    private var mathsCorrect = "0"
    private var mathsWrong = "0"
    private var mathsSkipped = "0"
    private var botanyCorrect = "0"
    private var botanyWrong = "0"
    private var botanySkipped = "0"
    private var zoologyCorrect = "0"
    private var zoologyWrong = "0"
    private var zoologySkipped = "0"

    /**
     * physicsPercentile receives the overall percentile from live_test_data and feeds
     * overallPercentileText, while physicsPercentileText receives the physics subject's own
     * percentile. Keep the two apart when you change either view.
     */
    private var physicsPercentile = "0"
    private var physicsPercentileText = "0"
    private var mathsPercentile = "0"
    private var chemistryPercentile = "0"
    private var botanyPercentile = "0"
    private var zoologyPercentile = "0"

    private var totalTime = ""

    /**
     * Stays "" until a successful report sets it, so the report card button sends an empty
     * test_date if it is tapped before the response is handled.
     */
    private var createdDate = ""
    /**
     * Read from preferences in onCreate; only the exact value "ENGINEERING" changes the first
     * tab's label.
     */
    private var streamName = ""

    /**
     * Installs four tab listeners. Each sets the clicked tab to its selected state (plain label
     * GONE, gradient label and indicator VISIBLE) and the other tabs to unselected (plain label
     * VISIBLE, gradient label GONE, indicator INVISIBLE, so it keeps its space), then moves the
     * pager. Page mapping for NEET: mathsBiology 0, neet 1, penultimate 2, last 3. For other
     * categories: mathsBiology 0, penultimate 1, last 2. testCategory is read at click time, not
     * when the listeners are installed.
     */
    private fun setupTabClickListeners() {
        // Last tab: page 3 under NEET, page 2 otherwise.
        findViewById<LinearLayout>(ViewIds.lastTab)?.setOnClickListener {
            findViewById<MaterialTextView>(ViewIds.lastTabLabel)?.visibility = View.GONE
            findViewById<GradientTextView>(ViewIds.lastTabSelectedLabel)?.visibility = View.VISIBLE
            findViewById<View>(ViewIds.lastTabIndicator)?.visibility = View.VISIBLE
            findViewById<MaterialTextView>(ViewIds.penultimateTabLabel)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.penultimateTabSelectedLabel)?.visibility = View.GONE
            findViewById<View>(ViewIds.penultimateTabIndicator)?.visibility = View.INVISIBLE
            findViewById<MaterialTextView>(ViewIds.mathsBiologyTabLabel)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.mathsBiologyTabSelectedLabel)?.visibility = View.GONE
            findViewById<View>(ViewIds.mathsBiologyTabIndicator)?.visibility = View.INVISIBLE
            // Under NEET the fourth tab stays visible but unselected; for other categories it is
            // hidden again, so a click here cannot make it appear.
            if (testCategory == "NEET") {
                findViewById<ViewPager2>(ViewIds.sectionsPager)?.setCurrentItem(3)
                findViewById<LinearLayout>(ViewIds.neetTab)?.visibility = View.VISIBLE
                findViewById<MaterialTextView>(ViewIds.neetTabLabel)?.visibility = View.VISIBLE
                findViewById<GradientTextView>(ViewIds.neetTabSelectedLabel)?.visibility = View.GONE
                findViewById<View>(ViewIds.neetTabIndicator)?.visibility = View.INVISIBLE
            } else {
                findViewById<ViewPager2>(ViewIds.sectionsPager)?.setCurrentItem(2)
                findViewById<LinearLayout>(ViewIds.neetTab)?.visibility = View.GONE
            }
        }

        // Penultimate tab: page 2 under NEET, page 1 otherwise, because under NEET the neet tab
        // takes page 1.
        findViewById<LinearLayout>(ViewIds.penultimateTab)?.setOnClickListener {
            findViewById<MaterialTextView>(ViewIds.lastTabLabel)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.lastTabSelectedLabel)?.visibility = View.GONE
            findViewById<View>(ViewIds.lastTabIndicator)?.visibility = View.INVISIBLE
            findViewById<MaterialTextView>(ViewIds.penultimateTabLabel)?.visibility = View.GONE
            findViewById<GradientTextView>(ViewIds.penultimateTabSelectedLabel)?.visibility = View.VISIBLE
            findViewById<View>(ViewIds.penultimateTabIndicator)?.visibility = View.VISIBLE
            findViewById<MaterialTextView>(ViewIds.mathsBiologyTabLabel)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.mathsBiologyTabSelectedLabel)?.visibility = View.GONE
            findViewById<View>(ViewIds.mathsBiologyTabIndicator)?.visibility = View.INVISIBLE
            if (testCategory == "NEET") {
                findViewById<ViewPager2>(ViewIds.sectionsPager)?.setCurrentItem(2)
                findViewById<LinearLayout>(ViewIds.neetTab)?.visibility = View.VISIBLE
                findViewById<MaterialTextView>(ViewIds.neetTabLabel)?.visibility = View.VISIBLE
                findViewById<GradientTextView>(ViewIds.neetTabSelectedLabel)?.visibility = View.GONE
                findViewById<View>(ViewIds.neetTabIndicator)?.visibility = View.INVISIBLE
            } else {
                findViewById<ViewPager2>(ViewIds.sectionsPager)?.setCurrentItem(1)
                findViewById<LinearLayout>(ViewIds.neetTab)?.visibility = View.GONE
            }
        }

        // First tab: page 0 in both categories, so this listener sets the page before the NEET
        // check.
        findViewById<LinearLayout>(ViewIds.mathsBiologyTab)?.setOnClickListener {
            findViewById<MaterialTextView>(ViewIds.lastTabLabel)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.lastTabSelectedLabel)?.visibility = View.GONE
            findViewById<View>(ViewIds.lastTabIndicator)?.visibility = View.INVISIBLE
            findViewById<MaterialTextView>(ViewIds.penultimateTabLabel)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.penultimateTabSelectedLabel)?.visibility = View.GONE
            findViewById<View>(ViewIds.penultimateTabIndicator)?.visibility = View.INVISIBLE
            findViewById<MaterialTextView>(ViewIds.mathsBiologyTabLabel)?.visibility = View.GONE
            findViewById<GradientTextView>(ViewIds.mathsBiologyTabSelectedLabel)?.visibility = View.VISIBLE
            findViewById<View>(ViewIds.mathsBiologyTabIndicator)?.visibility = View.VISIBLE
            findViewById<ViewPager2>(ViewIds.sectionsPager)?.setCurrentItem(0)
            if (testCategory == "NEET") {
                findViewById<LinearLayout>(ViewIds.neetTab)?.visibility = View.VISIBLE
                findViewById<MaterialTextView>(ViewIds.neetTabLabel)?.visibility = View.VISIBLE
                findViewById<GradientTextView>(ViewIds.neetTabSelectedLabel)?.visibility = View.GONE
                findViewById<View>(ViewIds.neetTabIndicator)?.visibility = View.INVISIBLE
            } else {
                findViewById<LinearLayout>(ViewIds.neetTab)?.visibility = View.GONE
            }
        }

        // Fourth tab: always page 1. It marks itself selected only under NEET; for other
        // categories it hides itself.
        findViewById<LinearLayout>(ViewIds.neetTab)?.setOnClickListener {
            findViewById<MaterialTextView>(ViewIds.lastTabLabel)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.lastTabSelectedLabel)?.visibility = View.GONE
            findViewById<View>(ViewIds.lastTabIndicator)?.visibility = View.INVISIBLE
            findViewById<MaterialTextView>(ViewIds.penultimateTabLabel)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.penultimateTabSelectedLabel)?.visibility = View.GONE
            findViewById<View>(ViewIds.penultimateTabIndicator)?.visibility = View.INVISIBLE
            findViewById<MaterialTextView>(ViewIds.mathsBiologyTabLabel)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.mathsBiologyTabSelectedLabel)?.visibility = View.GONE
            findViewById<View>(ViewIds.mathsBiologyTabIndicator)?.visibility = View.INVISIBLE
            findViewById<ViewPager2>(ViewIds.sectionsPager)?.setCurrentItem(1)
            if (testCategory == "NEET") {
                findViewById<LinearLayout>(ViewIds.neetTab)?.visibility = View.VISIBLE
                findViewById<MaterialTextView>(ViewIds.neetTabLabel)?.visibility = View.GONE
                findViewById<GradientTextView>(ViewIds.neetTabSelectedLabel)?.visibility = View.VISIBLE
                findViewById<View>(ViewIds.neetTabIndicator)?.visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(ViewIds.neetTab)?.visibility = View.GONE
            }
        }
    }

    /**
     * Builds a fresh, untitled, transparent-backed dialog that shows message in white. It must be
     * built before the request starts so that it covers the wait.
     */
    private fun showProgressDialog(message: String) {
        progressDialog = Dialog(this)
        // requestFeature has to run before setContentView, or the window rejects it. window!!
        // throws if the dialog has no window.
        progressDialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        progressDialog?.setContentView(com.welvodor.R.layout.progress_dialog)
        // If the progress_dialog layout has no R.id.message view, this is null and the text and
        // colour steps are skipped through ?. without error.
        val messageTextView =
            progressDialog?.findViewById<TextView>(com.welvodor.R.id.message)

        messageTextView?.text = message
        messageTextView?.setTextColor(Color.WHITE)

        // Not cancelable, so the back button cannot remove it. Only the dismiss in onJsonReceived
        // does; after a failure the activity finishes.
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    /**
     * Builds the request parameters and picks one of three report names from the flags set in
     * onCreate. Example: extras with is_full_length="1" and is_main_report="1" ask for
     * full_length_test_performance_report_new_flow; is_full_length alone asks for the real-time
     * report; no is_full_length asks for the live report, whatever is_main_report holds.
     */
    private fun fetchPerformanceReport() {
        Log.e("check_full_length", "getLiveTestReport")
        val params = ArrayMap<String, String>()
        // The user id is read from the same "id" preference that onCreate passes to
        // RestApi.create.
        params["user_id"] =
            PrefsHelper.getInstance().getString(this@FullLengthTestPerformanceActivity, "id")
        params["test_id"] = testId
        params["version"] = "v1"
        Log.e("check_live_test_report", "getLiveTestReport() params $params")
        // Order matters: isLiveTest wins whenever it is true, so isMainReport is never consulted
        // in that case.
        if (isLiveTest) {
            Log.e("check_full_length", "isLiveTest")
            Log.e("check_live_test_report", "isLiveTest $isLiveTest")
            presenter?.loadData("live_test_performance_report_new_flow", params)
        } else if (isMainReport) {
            Log.e("check_full_length", "isMainReport")
            Log.e("check_live_test_report", "isMainReport $isMainReport")
            presenter?.loadData("full_length_test_performance_report_new_flow", params)
        } else {
            Log.e("check_live_test_report", "else")
            Log.e("check_full_length", "else")
            presenter?.loadData("full_length_test_real_time_report_new_flow", params)
        }
    }

    /**
     * Dismisses the progress dialog whatever the outcome, then either fills the whole screen from
     * the response or shows a toast and finishes. JSONException and NumberFormatException from
     * missing or malformed fields are not caught anywhere in this method.
     */
    override fun onJsonReceived(response: JSONObject)  {
        Log.e("check_live_test_report", "onFullLengthTestReportLoaded $response")

        progressDialog?.dismiss()
        // All five AppController subject slots are cleared before the success check, so values
        // from an earlier report do not survive. On failure they stay null; on success each is set
        // again only if its subject is present.
        AppController.settingsJson = null
        AppController.sessionJson = null
        AppController.profileJson = null
        AppController.courseJson = null
        AppController.dashboardJson = null
        // has("error") is checked first and short-circuits. Without an error key,
        // getBoolean("response") throws if that key is missing or cannot be read as a boolean.
        if (!response.has("error") && response.getBoolean("response")) {
            // A new adapter is built for each successful response, so the page count and order
            // follow testCategory as it is at this point.
            pagerAdapterSections = SectionsPagerAdapter(
                supportFragmentManager,
                lifecycle,
                testCategory
            )
            pagerAdapterSections.apply {
                setChemistryResultFragment(ChemistryResultFragment.newInstance())
                setResultChartFragment(ResultChartFragment.newInstance())
                setPhysicsResultFragment(PhysicsResultFragment.newInstance())
                setZoologyResultFragment(ZoologyResultFragment.newInstance())
            }
            findViewById<ViewPager2>(ViewIds.sectionsPager)?.adapter = pagerAdapterSections
            // Swiping is turned off here, which leaves the setCurrentItem calls in the tab
            // listeners as the only way to change pages.
            findViewById<ViewPager2>(ViewIds.sectionsPager)?.isUserInputEnabled = false

            val liveTestData = response.getJSONObject("live_test_data")

            // rank is optional. When present it is parsed with toInt and printed with grouping,
            // for example "12345" becomes "12,345" (the separator depends on the locale); a
            // non-integer string throws.
            if (liveTestData.has("rank")) {
                findViewById<TextView>(ViewIds.rankText)?.text =
                    String.format("%,d", liveTestData.getString("rank").toInt())
            }
            createdDate = liveTestData.getString("created_date")

            // Sorts each subject object into one of five slots by subject_name. The match ignores
            // case, and any name that is not maths, physics, botany or zoology lands in the
            // chemistry slot. If a name repeats, the later object overwrites the earlier one.
            val subjectWiseData = response.getJSONArray("subject_wise_live_test_data")
            var physicsData: JSONObject? = null
            var mathsData: JSONObject? = null
            var chemistryData: JSONObject? = null
            var botanyData: JSONObject? = null
            var zoologyData: JSONObject? = null
            for (i in 0 until subjectWiseData.length()) {
                val subject = subjectWiseData.getJSONObject(i)
                val subjectName = subject.getString("subject_name")

                if (subjectName.equals("MATHS", true)) {
                    // The maths object goes into AppController.settingsJson, physics into
                    // sessionJson, botany into courseJson, zoology into dashboardJson, and
                    // everything else into profileJson.
                    AppController.settingsJson = subject
                    mathsData = subject
                } else if (subjectName.equals("PHYSICS", true)) {
                    AppController.sessionJson = subject
                    physicsData = subject
                } else if (subjectName.equals("BOTANY", true)) {
                    AppController.courseJson = subject
                    botanyData = subject
                } else if (subjectName.equals("ZOOLOGY", true)) {
                    AppController.dashboardJson = subject
                    zoologyData = subject
                } else {
                    AppController.profileJson = subject
                    chemistryData = subject
                }
            }
            AppController.selectedClass = testCategory

            // totalTime, marksGained and the overall percentile all come from live_test_data; the
            // overall one is stored in physicsPercentile.
            totalTime = liveTestData.getString("total_time")
            marksGained = liveTestData.getString("marks_gained")
            physicsPercentile = liveTestData.getString("percentile")
            findViewById<TextView>(ViewIds.totalMarksText)?.text = marksGained
            // Up to five skipped questions per subject are not counted as skipped
            if (physicsData != null) {
                physicsCorrect = physicsData.getString("correct")
                physicsWrong = physicsData.getString("wrong")
                // Marks become "gained/total"; for example, marks_gained "120" and total_marks
                // "180" give "120/180".
                physicsMarks = "${physicsData.getString("marks_gained")}/${
                    physicsData.getString("total_marks")
                }"
                // Examples: skipped "8" gives "3", skipped "5" gives "0", and skipped "-1" also
                // gives "0", since any value of five or less counts as zero.
                val skippedValue = physicsData.getString("skipped").toInt()
                physicsSkipped =
                    if (skippedValue <= 5) {
                        "0"
                    } else {
                        (physicsData.getString("skipped")
                            .toInt() - 5).toString()
                    }

                physicsPercentileText = physicsData.getString("percentile")
            }
            // Chemistry is filled the same way as physics. Its slot also holds any subject with an
            // unrecognised name.
            if (chemistryData != null) {
                chemistryCorrect = chemistryData.getString("correct")
                chemistryWrong = chemistryData.getString("wrong")
                chemistryMarks = "${chemistryData.getString("marks_gained")}/${
                    chemistryData.getString("total_marks")
                }"
                val skippedValue = chemistryData.getString("skipped").toInt()
                chemistrySkipped =
                    if (skippedValue <= 5) {
                        "0"
                    } else {
                        (chemistryData.getString("skipped")
                            .toInt() - 5).toString()
                    }

                chemistryPercentile = chemistryData.getString("percentile")
            }
            // The maths branch is reached only when a subject named maths arrives. Its counts
            // later drive both the maths texts and the maths pie chart.
            if (mathsData != null) {
                mathsCorrect = mathsData.getString("correct")
                mathsWrong = mathsData.getString("wrong")
                mathsMarks = "${mathsData.getString("marks_gained")}/${
                    mathsData.getString("total_marks")
                }"
                val skippedValue = mathsData.getString("skipped").toInt()
                mathsSkipped =
                    if (skippedValue <= 5) {
                        "0"
                    } else {
                        (mathsData.getString("skipped")
                            .toInt() - 5).toString()
                    }

                mathsPercentile = mathsData.getString("percentile")
            }
            // Botany and zoology are filled the same way. Their marks are shown only in the NEET
            // branch below, while their percentiles are written whatever the category.
            if (botanyData != null) {
                botanyCorrect = botanyData.getString("correct")
                botanyWrong = botanyData.getString("wrong")
                botanyMarks = "${botanyData.getString("marks_gained")}/${
                    botanyData.getString("total_marks")
                }"
                val skippedValue = botanyData.getString("skipped").toInt()
                botanySkipped =
                    if (skippedValue <= 5) {
                        "0"
                    } else {
                        (botanyData.getString("skipped")
                            .toInt() - 5).toString()
                    }

                botanyPercentile = botanyData.getString("percentile")
                Log.e("performance", "biology percentile: $botanyPercentile")
            }
            if (zoologyData != null) {
                zoologyCorrect = zoologyData.getString("correct")
                zoologyWrong = zoologyData.getString("wrong")
                zoologyMarks = "${zoologyData.getString("marks_gained")}/${
                    zoologyData.getString("total_marks")
                }"
                val skippedValue = zoologyData.getString("skipped").toInt()
                zoologySkipped =
                    if (skippedValue <= 5) {
                        "0"
                    } else {
                        (zoologyData.getString("skipped")
                            .toInt() - 5).toString()
                    }

                zoologyPercentile = zoologyData.getString("percentile")
            }
            // A subject that never arrived still holds "0", so it is shown as "0/100"; a received
            // "120/180" is shown unchanged.
            findViewById<TextView>(ViewIds.physicsMarksText)?.text =
                if (physicsMarks.contains("/")) {
                    physicsMarks
                } else {
                    "$physicsMarks/100"
                }
            findViewById<TextView>(ViewIds.chemistryMarksText)?.text =
                if (chemistryMarks.contains("/")) {
                    chemistryMarks
                } else {
                    "$chemistryMarks/100"
                }
            // Under NEET the botany and zoology marks are written and the zoology views are shown
            // again. Otherwise the zoology views are hidden and the maths marks are written.
            // Botany views are shown or hidden only in onCreate.
            if (testCategory == "NEET") {
                findViewById<TextView>(ViewIds.botanyMarksText)?.text =
                    if (botanyMarks.contains("/")) {
                        botanyMarks
                    } else {
                        "$botanyMarks/100"
                    }
                findViewById<TextView>(ViewIds.zoologyMarksLabel)?.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.zoologyMarksText)?.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.zoologyPercentileLabel)?.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.zoologyPercentileText)?.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.zoologyMarksText)?.text =
                    if (zoologyMarks.contains("/")) {
                        zoologyMarks
                    } else {
                        "$zoologyMarks/100"
                    }
            } else {
                findViewById<TextView>(ViewIds.zoologyMarksLabel)?.visibility = View.GONE
                findViewById<TextView>(ViewIds.zoologyMarksText)?.visibility = View.GONE
                findViewById<TextView>(ViewIds.zoologyPercentileLabel)?.visibility = View.GONE
                findViewById<TextView>(ViewIds.zoologyPercentileText)?.visibility = View.GONE
                findViewById<TextView>(ViewIds.mathsMarksText)?.text =
                    if (mathsMarks.contains("/")) {
                        mathsMarks
                    } else {
                        "$mathsMarks/100"
                    }
            }

            // Shares are taken of 45 questions per subject for NEET and of 25 otherwise
            var physicsPc = (physicsCorrect.toFloat() / 25) * 100
            if (testCategory == "NEET") {
                physicsPc = (physicsCorrect.toFloat() / 45) * 100
            }
            // Worked example: 30 correct under NEET gives 30/45*100 ≈ 66.67, while 20 correct
            // otherwise gives 20/25*100 = 80. The same pattern applies to wrong and skipped
            // answers, with skipped already reduced by the allowance.
            var physicsPw = (physicsWrong.toFloat() / 25) * 100
            if (testCategory == "NEET") {
                physicsPw = (physicsWrong.toFloat() / 45) * 100
            }
            var physicsSw = (physicsSkipped.toFloat() / 25) * 100
            if (testCategory == "NEET") {
                physicsSw = (physicsSkipped.toFloat() / 45) * 100
            }
            var chemistryPC = (chemistryCorrect.toFloat() / 25) * 100
            if (testCategory == "NEET") {
                chemistryPC = (chemistryCorrect.toFloat() / 45) * 100
            }
            var chemistryPw = (chemistryWrong.toFloat() / 25) * 100
            if (testCategory == "NEET") {
                chemistryPw = (chemistryWrong.toFloat() / 45) * 100
            }
            var chemistrySw = (chemistrySkipped.toFloat() / 25) * 100
            if (testCategory == "NEET") {
                chemistrySw = (chemistrySkipped.toFloat() / 45) * 100
            }
            // The maths shares always divide by 25, whatever the category, and only the maths pie
            // chart uses them.
            val mathsPc = (mathsCorrect.toFloat() / 25) * 100
            val mathsPw = (mathsWrong.toFloat() / 25) * 100
            val mathsSw = (mathsSkipped.toFloat() / 25) * 100
            // FLOOR with "#.##" truncates to at most two decimals and drops trailing zeros:
            // 66.6667 prints as "66.66" and 80.0 as "80".
            val df = DecimalFormat("#.##")
            df.roundingMode = RoundingMode.FLOOR

            // The percentage texts are written only for subjects that arrived, so an absent
            // subject keeps whatever text the layout gave it.
            if (physicsData != null) {
                findViewById<TextView>(ViewIds.physicsCorrectPercentText)?.text = "${df.format(physicsPc)}%"
                findViewById<TextView>(ViewIds.physicsWrongPercentText)?.text = "${df.format(physicsPw)}%"
                findViewById<TextView>(ViewIds.physicsSkippedPercentText)?.text = "${df.format(physicsSw)}%"
            }
            if (chemistryData != null) {
                findViewById<TextView>(ViewIds.chemistryCorrectPercentText)?.text = "${df.format(chemistryPC)}%"
                findViewById<TextView>(ViewIds.chemistryWrongPercentText)?.text = "${df.format(chemistryPw)}%"
                findViewById<TextView>(ViewIds.chemistrySkippedPercentText)?.text = "${df.format(chemistrySw)}%"
            }
            // The maths percentage texts are computed here from the maths counts, dividing by 45
            // under NEET and by 25 otherwise, and are held in locals named botanyPc, botanyPw and
            // botanySw.
            if (mathsData != null) {
                var botanyPc = (mathsCorrect.toFloat() / 25) * 100
                if (testCategory == "NEET") {
                    botanyPc = (mathsCorrect.toFloat() / 45) * 100
                }
                var botanyPw = (mathsWrong.toFloat() / 25) * 100
                if (testCategory == "NEET") {
                    botanyPw = (mathsWrong.toFloat() / 45) * 100
                }
                var botanySw = (mathsSkipped.toFloat() / 25) * 100
                if (testCategory == "NEET") {
                    botanySw = (mathsSkipped.toFloat() / 45) * 100
                }
                findViewById<TextView>(ViewIds.mathsCorrectPercentText)?.text = "${df.format(botanyPc)}%"
                findViewById<TextView>(ViewIds.mathsWrongPercentText)?.text = "${df.format(botanyPw)}%"
                findViewById<TextView>(ViewIds.mathsSkippedPercentText)?.text = "${df.format(botanySw)}%"
            }

            // setColors assigns colours to slices by index, so this order pairs the first colour
            // with correct, the second with incorrect and the third with skipped. Keep it in step
            // with the entry order.
            val colors = ArrayList<Int>().apply {
                add(Color.parseColor("#6665DD"))
                add(Color.parseColor("#FF9900"))
                add(Color.parseColor("#00BE4C"))
            }

            // The physics chart is set up only when physics data arrived; otherwise it keeps its
            // layout state.
            if (physicsData != null) {
                // Percent values make each slice that entry's share of the three-entry sum.
                // Example: NEET counts 30, 10 and 5 give shares 66.67, 22.22 and 11.11, drawn as
                // slices of 2/3, 2/9 and 1/9.
                findViewById<PieChart>(ViewIds.physicsPieChart)?.setUsePercentValues(true)
                findViewById<PieChart>(ViewIds.physicsPieChart)?.setExtraOffsets(5f, 0f, 5f, 5f)
                findViewById<PieChart>(ViewIds.physicsPieChart)?.setDragDecelerationFrictionCoef(0.95f)
                findViewById<PieChart>(ViewIds.physicsPieChart)?.setCenterText("")
                // The hole radius is a percentage of the chart radius, so at 70 the chart draws as
                // a thin ring with a white centre and no centre text.
                findViewById<PieChart>(ViewIds.physicsPieChart)?.setHoleRadius(70f)
                findViewById<PieChart>(ViewIds.physicsPieChart)?.setHoleColor(Color.WHITE)
                findViewById<PieChart>(ViewIds.physicsPieChart)?.setEntryLabelTextSize(12f)
                // The chart animates its values in over 1400 ms with an ease-in-out curve.
                findViewById<PieChart>(ViewIds.physicsPieChart)?.animateY(
                    1400,
                    Easing.EaseInOutQuad
                )

                val entries = ArrayList<PieEntry>().apply {
                    add(PieEntry(physicsPc, "physics_correct"))
                    add(PieEntry(physicsPw, "physics_incorrect"))
                    add(PieEntry(physicsSw, "physics_skip"))
                }
                // Values are not drawn, and entry labels, description and legend are turned off
                // further down, so only the coloured slices are visible.
                val dataSet = PieDataSet(entries, "Question Breakup").apply {
                    setDrawValues(false)
                    setAutomaticallyDisableSliceSpacing(true)
                    setSliceSpace(2f)
                    setSelectionShift(5f)
                    setColors(colors)
                }

                val data = PieData(dataSet).apply {
                    setValueFormatter(PercentFormatter())
                    setValueTextSize(1f)
                    setValueTextColor(
                        0
                    )
                }

                findViewById<PieChart>(ViewIds.physicsPieChart)?.setDrawMarkers(false)
                findViewById<PieChart>(ViewIds.physicsPieChart)?.setDrawEntryLabels(false)
                findViewById<PieChart>(ViewIds.physicsPieChart)?.setDrawEntryLabels(false)
                findViewById<PieChart>(ViewIds.physicsPieChart)?.description?.setEnabled(false)
                findViewById<PieChart>(ViewIds.physicsPieChart)?.legend?.setEnabled(false)
                // The data is attached after all styling is set, and invalidate makes the chart
                // redraw with it.
                findViewById<PieChart>(ViewIds.physicsPieChart)?.data = data
                findViewById<PieChart>(ViewIds.physicsPieChart)?.invalidate()
            }
            // The chemistry chart uses the same settings and colour order as the physics chart,
            // with the chemistry shares as its entries.
            if (chemistryData != null) {
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.setUsePercentValues(true)
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.setExtraOffsets(
                    5f,
                    0f,
                    5f,
                    5f
                )
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.setDragDecelerationFrictionCoef(
                    0.95f
                )
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.setCenterText("")
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.setHoleRadius(70f)
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.setHoleColor(
                    Color.WHITE
                )
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.setEntryLabelTextSize(
                    12f
                )
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.animateY(
                    1400,
                    Easing.EaseInOutQuad
                )

                val entries1 = ArrayList<PieEntry>().apply {
                    add(
                        PieEntry(
                            chemistryPC,
                            "chemistry_correct"
                        )
                    )
                    add(
                        PieEntry(
                            chemistryPw,
                            "chemistry_incorrect"
                        )
                    )
                    add(
                        PieEntry(
                            chemistrySw,
                            "chemistry_skip"
                        )
                    )
                }
                val dataSet1 = PieDataSet(entries1, "Question Breakup").apply {
                    setDrawValues(false)
                    setAutomaticallyDisableSliceSpacing(
                        true
                    )
                    setSliceSpace(2f)
                    setSelectionShift(5f)
                    setColors(colors)
                }

                val data1 = PieData(dataSet1).apply {
                    setValueFormatter(PercentFormatter())
                    setValueTextSize(1f)
                    setValueTextColor(
                        0
                    )
                }

                findViewById<PieChart>(ViewIds.chemistryPieChart)?.setDrawMarkers(
                    false
                )
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.setDrawEntryLabels(
                    false
                )
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.setDrawEntryLabels(
                    false
                )
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.description?.setEnabled(
                    false
                )
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.legend?.setEnabled(
                    false
                )
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.data = data1
                findViewById<PieChart>(ViewIds.chemistryPieChart)?.invalidate()
            }
            // The maths chart uses the same settings, with slices from the fixed 25-question maths
            // shares.
            if (mathsData != null) {
                findViewById<PieChart>(ViewIds.mathsPieChart)?.setUsePercentValues(true)
                findViewById<PieChart>(ViewIds.mathsPieChart)?.setExtraOffsets(5f, 0f, 5f, 5f)
                findViewById<PieChart>(ViewIds.mathsPieChart)?.setDragDecelerationFrictionCoef(
                    0.95f
                )
                findViewById<PieChart>(ViewIds.mathsPieChart)?.setCenterText("")
                findViewById<PieChart>(ViewIds.mathsPieChart)?.setHoleRadius(70f)
                findViewById<PieChart>(ViewIds.mathsPieChart)?.setHoleColor(
                    Color.WHITE
                )
                findViewById<PieChart>(ViewIds.mathsPieChart)?.setEntryLabelTextSize(
                    12f
                )
                findViewById<PieChart>(ViewIds.mathsPieChart)?.animateY(
                    1400,
                    Easing.EaseInOutQuad
                )

                val entries2 = ArrayList<PieEntry>().apply {
                    add(PieEntry(mathsPc, "maths_correct"))
                    add(PieEntry(mathsPw, "maths_incorrect"))
                    add(PieEntry(mathsSw, "maths_skip"))
                }
                val dataSet2 = PieDataSet(entries2, "Question Breakup").apply {
                    setDrawValues(false)
                    setAutomaticallyDisableSliceSpacing(
                        true
                    )
                    setSliceSpace(2f)
                    setSelectionShift(5f)
                    setColors(colors)
                }

                val data2 = PieData(dataSet2).apply {
                    setValueFormatter(PercentFormatter())
                    setValueTextSize(1f)
                    setValueTextColor(
                        0
                    )
                }

                findViewById<PieChart>(ViewIds.mathsPieChart)?.setDrawMarkers(false)
                findViewById<PieChart>(ViewIds.mathsPieChart)?.setDrawEntryLabels(false)
                findViewById<PieChart>(ViewIds.mathsPieChart)?.setDrawEntryLabels(false)
                findViewById<PieChart>(ViewIds.mathsPieChart)?.description?.setEnabled(false)
                findViewById<PieChart>(ViewIds.mathsPieChart)?.legend?.setEnabled(false)
                findViewById<PieChart>(ViewIds.mathsPieChart)?.data = data2
                findViewById<PieChart>(ViewIds.mathsPieChart)?.invalidate()
            }

            // Any percentile string containing "-" is shown as "0". Example: "-2.4" shows "0",
            // while "87.5" is shown as is. The same rule applies to each subject below.
            if (physicsPercentile.contains("-")) {
                findViewById<GradientTextView>(ViewIds.overallPercentileText)?.text = "0"
            } else {
                findViewById<GradientTextView>(ViewIds.overallPercentileText)?.text = physicsPercentile
            }
            if (physicsPercentileText.contains("-")) {
                findViewById<TextView>(ViewIds.physicsPercentileText)?.text = "0"
            } else {
                findViewById<TextView>(ViewIds.physicsPercentileText)?.text = physicsPercentileText
            }
            if (chemistryPercentile.contains("-")) {
                findViewById<TextView>(ViewIds.chemistryPercentileText)?.text = "0"
            } else {
                findViewById<TextView>(ViewIds.chemistryPercentileText)?.text = chemistryPercentile
            }
            if (mathsPercentile.contains("-")) {
                findViewById<TextView>(ViewIds.mathsPercentileText)?.text = "0"
            } else {
                findViewById<TextView>(ViewIds.mathsPercentileText)?.text = mathsPercentile
            }

            if (botanyPercentile.contains("-")) {
                findViewById<TextView>(ViewIds.botanyPercentileText)?.text = "0"
            } else {
                findViewById<TextView>(ViewIds.botanyPercentileText)?.text = botanyPercentile
            }
            if (zoologyPercentile.contains("-")) {
                findViewById<TextView>(ViewIds.zoologyPercentileText)?.text = "0"
            } else {
                findViewById<TextView>(ViewIds.zoologyPercentileText)?.text = zoologyPercentile
            }
        } else {
            // Reached when the response carries an error key or response is false. The screen
            // closes after the toast, since without a report it has nothing to show.
            Toast.makeText(
                applicationContext,
                "Please try after some time",
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    /**
     * Order matters here. The content view comes first, then the presenter, the extras-derived
     * fields, the category-specific layout and the progress dialog; only then is the request sent
     * and the tab labels and listeners are set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.welvodor.R.layout.activity_live_test_performance)
        Log.e("check_screen", "FullLengthTestPerformanceActivity")
        // The presenter gets a RestApi built from the "api_tokenn" and "id" preferences, and this
        // activity as its callback.
        presenter = TestPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(
                    this@FullLengthTestPerformanceActivity,
                    "api_tokenn"
                ),
                PrefsHelper.getInstance().getString(this@FullLengthTestPerformanceActivity, "id")
            ),
            this
        )
        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
            finish()
        }

        streamName = PrefsHelper.getInstance()
            .getString(this@FullLengthTestPerformanceActivity, "stream_name")

        // Preconditions: the launching intent must carry extras with test_id and test_category
        // strings, or these !! operators throw and the activity crashes.
        val extras = intent?.extras!!
        testId = extras.getString("test_id")!!

        testCategory = extras.getString("test_category")!!

        // Only the presence of each flag is checked, never its value, so is_full_length="0" still
        // sets isLiveTest to false.
        if (extras.getString("is_full_length") != null) {
            isLiveTest = false
        }
        if (extras.getString("is_main_report") != null) {
            isMainReport = true
        }
        showProgressDialog("Fetching Performance report...")
        // The solution screen opens with the same test id and category and the raw is_full_length
        // extra, which may be null.
        findViewById<LinearLayout>(ViewIds.viewSolutionButton)?.setOnClickListener {
            val i = Intent(
                this@FullLengthTestPerformanceActivity,
                FullLengthTestSolutionActivity::class.java
            )
            i.putExtra("is_view", "1")
            i.putExtra("test_category", testCategory)
            // Passed on as it came (the solution screen reads it as a String), with the first
            // subject to show.
            i.putExtra("is_full_length", extras.getString("is_full_length"))
            i.putExtra("subjectName", if (testCategory == "NEET") "Botany" else "Maths")
            i.putExtra("test_id", testId)
            startActivity(i)
        }
        // The report card shares the percentiles this report shows (physicsPercentile holds the overall one).
        findViewById<LinearLayout>(ViewIds.shareReportCard)?.setOnClickListener {
            startActivity(Intent(this, ReportCardActivity::class.java).putExtra("test_date", createdDate)
                .putExtra("test_category", testCategory).putExtra("total_percentile", physicsPercentile)
                .putExtra("physics_percentile", physicsPercentileText).putExtra("chemistry_percentile", chemistryPercentile)
                .putExtra("maths_percentile", mathsPercentile).putExtra("biology_percentile", botanyPercentile))
        }

        // Hidden in every category.
        findViewById<CardView>(ViewIds.hiddenCard)?.visibility = View.GONE
        // Under NEET the tab bar is given a weight sum of 4 for four tabs. Botany and zoology
        // marks and percentile views are shown, and the maths card, marks and percentile views are
        // hidden. The margins are in pixels.
        if (testCategory == "NEET") {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                4.0f
            )
            params.setMargins(30, 40, 30, 0)
            findViewById<LinearLayout>(ViewIds.tabBar).weightSum = 4f
            findViewById<LinearLayout>(ViewIds.tabBar)?.layoutParams = params
            findViewById<LinearLayout>(ViewIds.neetTab)?.visibility = View.VISIBLE

            findViewById<TextView>(ViewIds.botanyMarksLabel)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.botanyMarksIcon)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.botanyMarksText)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ViewIds.botanyCard)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.botanyPercentileLabel)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.botanyPercentileText)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.botanyPercentileIcon)?.visibility = View.GONE

            findViewById<TextView>(ViewIds.zoologyMarksLabel)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.zoologyMarksText)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.zoologyPercentileText)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.zoologyPercentileLabel)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.mathsPercentileLabel)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.mathsPercentileText)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.mathsPercentileIcon)?.visibility = View.GONE

            findViewById<ConstraintLayout>(ViewIds.mathsCard)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.mathsMarksText)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.mathsMarksLabel)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.mathsMarksIcon)?.visibility = View.GONE
        } else {
            // Other categories get a weight sum of 3 for three tabs. The fourth tab, zoology and
            // botany views are hidden, and the maths card, marks and percentile views are shown.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                3.0f
            )
            params.setMargins(30, 40, 30, 0)
            findViewById<LinearLayout>(ViewIds.tabBar).weightSum = 3f
            findViewById<LinearLayout>(ViewIds.tabBar)?.layoutParams = params
            findViewById<LinearLayout>(ViewIds.neetTab)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.neetTab)?.visibility = View.GONE

            findViewById<TextView>(ViewIds.zoologyMarksLabel)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.zoologyMarksText)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.zoologyPercentileText)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.zoologyPercentileLabel)?.visibility = View.GONE

            findViewById<TextView>(ViewIds.botanyMarksLabel)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.botanyMarksIcon)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.botanyMarksText)?.visibility = View.GONE
            findViewById<ConstraintLayout>(ViewIds.botanyCard)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.botanyPercentileLabel)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.botanyPercentileText)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.botanyPercentileIcon)?.visibility = View.GONE
            findViewById<ConstraintLayout>(ViewIds.mathsCard)?.visibility = View.VISIBLE

            findViewById<TextView>(ViewIds.mathsMarksText)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.mathsMarksLabel)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.mathsMarksIcon)?.visibility = View.GONE

            findViewById<TextView>(ViewIds.mathsPercentileLabel)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.mathsPercentileText)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.mathsPercentileIcon)?.visibility = View.GONE
        }

        // These correct and skipped icons and badges are hidden whatever the category.
        findViewById<ImageView>(ViewIds.physicsCorrectIcon)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.physicsSkippedIcon)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.physicsBadge)?.visibility = View.GONE
        findViewById<TextView>(ViewIds.physicsBadgeText)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.chemistryCorrectIcon)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.chemistrySkippedIcon)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.chemistryBadge)?.visibility = View.GONE
        findViewById<TextView>(ViewIds.chemistryBadgeText)?.visibility = View.GONE

        findViewById<ImageView>(ViewIds.mathsCorrectIcon)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.mathsSkippedIcon)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.mathsBadge)?.visibility = View.GONE
        findViewById<TextView>(ViewIds.mathsBadgeText)?.visibility = View.GONE

        findViewById<ImageView>(ViewIds.botanyCorrectIcon)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.botanySkippedIcon)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.botanyBadge)?.visibility = View.GONE
        findViewById<TextView>(ViewIds.botanyBadgeText)?.visibility = View.GONE

        // Must run after testId, isLiveTest and isMainReport have been set above, since the
        // request is built from them.
        fetchPerformanceReport()
        // The first tab's label follows the stored stream name, not testCategory: "Maths" only for
        // the exact value "ENGINEERING", "Biology" for anything else, including an empty value.
        if (streamName == "ENGINEERING") {
            findViewById<MaterialTextView>(ViewIds.mathsBiologyTabLabel)?.text = "Maths"
            findViewById<GradientTextView>(ViewIds.mathsBiologyTabSelectedLabel)?.text = "Maths"
        } else {
            findViewById<MaterialTextView>(ViewIds.mathsBiologyTabLabel)?.text = "Biology"
            findViewById<GradientTextView>(ViewIds.mathsBiologyTabSelectedLabel)?.text = "Biology"
        }
        // Installed last; the listeners read testCategory, which is already set by this point.
        setupTabClickListeners()
    }
}

/*
 * Shows the result summary of a finished test. It reads the test id, category and name from the
 * launching intent and asks TestPresenter for a report. The presenter answers through
 * onJsonReceived, which fills in rank, marks and percentile. loadExtras sets isLiveTest and
 * isMainReport before it calls loadReport, which uses them to pick one of three report endpoints,
 * so that order matters. Subject tiles open FullLengthTestSolutionActivity for one subject, and
 * the performance tile opens FullLengthTestPerformanceActivity. The category decides whether the
 * maths tile or the botany and zoology tiles are shown.
 */
package com.welvodor.fulllengthtestperformance

import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.api2.RestApi
import callbacks2.JsonCallback
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.fulllengthtestsolution.FullLengthTestSolutionActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PrefsHelper
import org.json.JSONObject
import presenter.TestPresenter

class FullLengthTestCompletionActivity : AppCompatActivity(), JsonCallback {
    private var isMainReport = false
    private var presenter: TestPresenter? = null
    private var testId = ""
    private var testType = ""
    /**
     * Starts true and becomes false only when the intent carries an "is_full_length" extra; while
     * true it overrides isMainReport when the endpoint is chosen.
     */
    private var isLiveTest = true
    private var testCategory = ""
    private var marksGained = ""
    private var testName = ""
    private var percentile = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_length_test_completion)
        // FLAG_SECURE keeps this window out of screenshots and screen recordings and blanks it in
        // the recent-apps preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)


        // Presenter backed by the API client for the stored token and user id
        val prefsHelper = PrefsHelper.getInstance()
        val restApi = RestApi.create(prefsHelper.getString(this, "api_tokenn"), prefsHelper.getString(this, "id"))
        presenter = TestPresenter(restApi, this)

        // Must run after presenter is assigned, because loadReport calls presenter?.loadData; with
        // a null presenter the safe call would quietly skip the request and the progress dialog
        // would stay open.
        loadExtras()
        setupBackButton()
    }

    private fun loadExtras() {
        // The extras bundle and all three string extras read below are required; if any one is
        // missing, the !! throws NullPointerException during onCreate.
        val extras = intent.extras!!
        testId = extras.getString("test_id")!!
        testCategory = extras.getString("test_category")!!
        testName = extras.getString("test_name_new")!!
        findViewById<TextView>(R.id.tvCompletedTestName).text = testName
        findViewById<GradientTextView>(R.id.tv_test_name).text = testName

        // Only the presence of these keys is checked, so any string value, even "0", sets the
        // flag.
        if (extras.getString("is_full_length") != null) {
            isLiveTest = false
        }
        if (extras.getString("is_main_report") != null) {
            isMainReport = true
        }

        // Runs after both flags are set, so the endpoint choice sees the final values of
        // isLiveTest and isMainReport.
        loadReport()
        Log.e("check_test_name", "complted $testName")

        // The match is exact and case-sensitive: "NEET" hides maths and shows botany and zoology,
        // and every other value, "neet" included, does the reverse.
        if (testCategory == "NEET") {
            findViewById<ConstraintLayout>(R.id.llViewMathSolution).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.llViewBotanySolution).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.llViewZoologySolution).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.llViewMathSolution).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.llViewBotanySolution).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.llViewZoologySolution).visibility = View.GONE
        }

        // Each subject tile starts the solution screen with the same extras and differs only in
        // subjectName; the listener reads extras when it is clicked, not when it is set.
        findViewById<ConstraintLayout>(R.id.llViewZoologySolution)?.setOnClickListener {
            val intent1 = Intent(this, FullLengthTestSolutionActivity::class.java)
            intent1.putExtra("is_view", "1")
            intent1.putExtra("test_category", testCategory)
            intent1.putExtra("is_full_length", extras.getString("is_full_length") != null)
            intent1.putExtra("test_id", testId)
            intent1.putExtra("is_full_length", "1")
            intent1.putExtra("subjectName", "Zoology")
            startActivity(intent1)
        }

        findViewById<ConstraintLayout>(R.id.llViewMathSolution).setOnClickListener {
            Log.e("check_full_solution", "test_id llViewMathSolution $testId")
            val intent12 = Intent(this, FullLengthTestSolutionActivity::class.java)
            intent12.putExtra("is_view", "1")
            intent12.putExtra("test_category", testCategory)
            intent12.putExtra("is_full_length", extras.getString("is_full_length") != null)
            intent12.putExtra("test_id", testId)
            intent12.putExtra("is_full_length", "1")
            intent12.putExtra("subjectName", "Maths")
            startActivity(intent12)
        }

        findViewById<ConstraintLayout>(R.id.llViewBotanySolution).setOnClickListener {
            val intent123 = Intent(this, FullLengthTestSolutionActivity::class.java)
            intent123.putExtra("is_view", "1")
            intent123.putExtra("test_category", testCategory)
            intent123.putExtra("is_full_length", extras.getString("is_full_length") != null)
            intent123.putExtra("test_id", testId)
            intent123.putExtra("is_full_length", "1")
            intent123.putExtra("subjectName", "Botany")
            startActivity(intent123)
        }

        findViewById<ConstraintLayout>(R.id.llViewChemistrySolution).setOnClickListener {
            val intent1234 = Intent(this, FullLengthTestSolutionActivity::class.java)
            intent1234.putExtra("is_view", "1")
            intent1234.putExtra("test_category", testCategory)
            intent1234.putExtra("is_full_length", extras.getString("is_full_length") != null)
            intent1234.putExtra("test_id", testId)
            intent1234.putExtra("is_full_length", "1")
            intent1234.putExtra("subjectName", "Chemistry")
            startActivity(intent1234)
        }

        findViewById<ConstraintLayout>(R.id.llViewPhysicsSolution).setOnClickListener {
            val intent12345 = Intent(this, FullLengthTestSolutionActivity::class.java)
            intent12345.putExtra("is_view", "1")
            intent12345.putExtra("test_category", testCategory)
            intent12345.putExtra("is_full_length", extras.getString("is_full_length") != null)
            intent12345.putExtra("test_id", testId)
            intent12345.putExtra("is_full_length", "1")
            intent12345.putExtra("subjectName", "Physics")
            startActivity(intent12345)
        }

        // Forwards the test identity and name and marks the request with is_main_report "1";
        // testType is passed as it stands.
        findViewById<ConstraintLayout>(R.id.llViewPerformanceReport).setOnClickListener {
            val intent123456 = Intent(this, FullLengthTestPerformanceActivity::class.java)
            intent123456.putExtra("test_type", testType)
            intent123456.putExtra("test_id", testId)
            intent123456.putExtra("test_category", testCategory)
            intent123456.putExtra("is_full_length", "1")
            intent123456.putExtra("is_main_report", "1")
            intent123456.putExtra("test_name_new", testName)
            startActivity(intent123456)
        }
    }

    private fun loadReport() {
        // The progress dialog opened here is closed at the start of onJsonReceived, on both the
        // success and the failure path.
        with(AppUtils) { showProgressDialog() }
        Log.e("check_full_length", "getLiveTestReport")
        val map = ArrayMap<String, String>()
        map["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        map["test_id"] = testId
        map["version"] = "v1"
        // Live takes precedence. Without an "is_full_length" extra, the live endpoint is used even
        // if "is_main_report" is present. With it, "is_main_report" picks the performance report
        // and its absence picks the real-time report.
        if (isLiveTest) {
            Log.e("check_full_length", "isLiveTest")
            presenter?.loadData("live_test_performance_report_new_flow", map)
        } else if (isMainReport) {
            Log.e("check_full_length", "isMainReport")
            presenter?.loadData("full_length_test_performance_report_new_flow", map)
        } else {
            Log.e("check_full_length", "else")
            presenter?.loadData("full_length_test_real_time_report_new_flow", map)
        }
    }

    private fun setupBackButton() {
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            finish()
        }
    }

    // Shows rank, marks and percentile of the loaded report, or closes on failure
    override fun onJsonReceived(response: JSONObject) {
        var jsonObject = response
        // The dialog is dismissed before any early return, so a failed report does not leave it
        // showing.
        AppUtils.dismissDialog()
        Log.e("check_full_length", "onFullLengthTestReportLoaded $jsonObject")
        // An "error" key or a false "response" shows a toast and closes the screen; a reply
        // without a "response" key makes getBoolean throw JSONException.
        if (jsonObject.has("error") || !jsonObject.getBoolean("response")) {
            Toast.makeText(applicationContext, "Please try after some time",Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // The figures are read from the nested "live_test_data" object whichever of the three
        // endpoints answered.
        jsonObject = jsonObject.getJSONObject("live_test_data")
        // Rank is optional, but marks_gained and percentile below are read with getString, which
        // throws if either key is absent.
        if (jsonObject.has("rank")) {
            val tvLiveRank = findViewById<GradientTextView>(R.id.tvLiveRank)
            if (tvLiveRank != null) {
                // The rank string is parsed to Int, and "%,d" adds locale grouping separators, so
                // 12345 becomes "12,345" in an English locale.
                val rank = jsonObject.getString("rank").toInt()
                val commaString = String.format("%,d", rank)
                tvLiveRank.text = commaString
            }
        }
        marksGained = jsonObject.getString("marks_gained")
        percentile = jsonObject.getString("percentile")
        // Any value containing "-", such as "-4", is shown as "0"; anything else is shown
        // unchanged.
        if (marksGained.contains("-")) {
            findViewById<GradientTextView>(R.id.tvCompletedLiveMarks).text = "0"
        } else {
            findViewById<GradientTextView>(R.id.tvCompletedLiveMarks).text = marksGained
        }
        // Same rule for percentile: "-1.2" shows "0%", while "87.5" shows "87.5%".
        if (percentile.contains("-")) {
            findViewById<GradientTextView>(R.id.tvCompletedLivePercentile).text = "0%"
        } else {
            findViewById<GradientTextView>(R.id.tvCompletedLivePercentile).text = "$percentile%"
        }
    }
}

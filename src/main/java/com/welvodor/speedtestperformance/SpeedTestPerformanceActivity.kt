/*
 * Shows the report for one speed test and opens its solutions. onCreate builds a RestApi client
 * from the stored token and user id, gives it to the presenter, reads "test_id" and requests the
 * report; the presenter answers through onReportLoaded, which fills the text views from the JSON.
 * A tap on the report layout is forwarded to the solution layout, whose listener starts
 * SpeedTestSolutionActivity with the same test id. testId must be set before requestReport runs,
 * since the request sends it.
 */
package com.welvodor.speedtestperformance

import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.api2.RestApi
import app.ids.ViewIds
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.speedtestsolution.SpeedTestSolutionActivity
import com.welvodor.utils.PrefsHelper
import performanceview.SpeedTestPerformanceView
import performancepresenter.SpeedTestPerformancePresenter
import org.json.JSONObject

class SpeedTestPerformanceActivity : AppCompatActivity(), SpeedTestPerformanceView {
    /**
     * Empty until onCreate reads the "test_id" extra; the same value goes into the report request
     * and the solution intent.
     */
    private var testId = ""
    private lateinit var speedTestPerformancePresenter: SpeedTestPerformancePresenter
    private fun requestReport() {
        val params: MutableMap<String, String> = ArrayMap()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["test_id"] = testId
        speedTestPerformancePresenter.fetchReport("speed_test_performance_report", params)
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onLayoutClick(view: View) {
        // Fires the solution layout's listener set in onCreate, so a tap anywhere on the report
        // opens the solutions.
        findViewById<LinearLayout>(ViewIds.solutionLayout)?.performClick()
    }

    private fun openSolution(view: View) {
        val i = Intent(this, SpeedTestSolutionActivity::class.java)
        i.putExtra("test_id", testId)
        startActivity(i)
    }

    override fun onReportLoaded(response: JSONObject) {
        Log.e("speedTestPerform", "onReport loaded: $response")
        try {
            // Both containers are read before any view is set, so a missing key or an empty
            // submitted array throws here and leaves every view untouched; a later missing key
            // leaves the views set so far.
            val reportData = response.getJSONObject("speed_test_data")
            val reportStatics = response.getJSONArray("submitted_speed_test_data").getJSONObject(0)
            findViewById<GradientTextView>(ViewIds.testName)?.text = reportData.getString("test_name")
            // Shown as gained over total, e.g. "12" and "20" give "12/20".
            findViewById<GradientTextView>(ViewIds.marks)?.text = reportData.getString("marks_gained") + "/" + reportData.getString("total_marks")
            findViewById<TextView>(ViewIds.submittedQuestions)?.text = reportData.getString("submit_ques")
            findViewById<TextView>(ViewIds.correctAnswers)?.text = reportStatics.getInt("correct").toString()
            findViewById<TextView>(ViewIds.totalTime)?.text = reportData.getString("total_time")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_test_performace)

        Log.e("check_screen", "SpeedTestPerformanceActivity")
        val api =
            RestApi.create(PrefsHelper.getInstance().getString(this, "api_tokenn"), PrefsHelper.getInstance().getString(this, "id"))
        speedTestPerformancePresenter = SpeedTestPerformancePresenter(api, this)
        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener { onCloseClick(it) }
        // Without a "test_id" extra onCreate stops here: no report is requested and neither layout
        // gets a click listener, so only the back button works.
        testId = intent?.extras?.getString("test_id")?:return
        requestReport()
        findViewById<ConstraintLayout>(ViewIds.reportLayout).setOnClickListener { onLayoutClick(it) }
        findViewById<LinearLayout>(ViewIds.solutionLayout)?.setOnClickListener { openSolution(it) }
    }
}

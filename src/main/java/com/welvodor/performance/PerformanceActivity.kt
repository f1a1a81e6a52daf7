/*
 * Fetches one test report and fills the report screen from it. onCreate builds the request: a test
 * id from "id" or "test_id" selects a submitted test, and without one the stored journey_id
 * together with the journey_type extra selects a journey test. A single get_test_report call
 * answers on the callback, which passes success to showReport or writes the error text into the
 * subject view.
 */
package com.welvodor.performance

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.api2.RestApi
import com.welvodor.R
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * The performance report of a submitted test. Mock test screens open it with the submitted test's
 * "id" (or "test_id"); the recommendations screen opens it with the "journey_type" of a journey
 * test ("Diagnostic Test", "Graduation Test") of the stored course (journey_id). The report
 * (get_test_report) gives the marks and the answers right, wrong and skipped.
 */
class PerformanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_performance)
        findViewById<View>(R.id.backArrow).setOnClickListener { finish() }
        val journeyType = intent.getStringExtra("journey_type")
        findViewById<TextView>(R.id.toolbarTitle).text =
            if (journeyType.isNullOrEmpty()) getString(R.string.learn_performance_report) else "$journeyType report"
        val prefs = PrefsHelper.getInstance()
        val params = ArrayMap<String, String>()
        params["user_id"] = prefs.getString(this, "id")
        // "id" takes precedence over "test_id".
        val testId = intent.getStringExtra("id") ?: intent.getStringExtra("test_id")
        if (testId != null) params["submitted_test_id"] = testId
        else {
            params["journey_id"] = prefs.getString(this, "journey_id")
            params["journey_type"] = journeyType ?: ""
        }
        // A client is built for this call from the stored token and user id.
        RestApi.create(prefs.getString(this, "api_tokenn"), prefs.getString(this, "id"))
            .fetchDefaultObject("get_test_report", params, object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) = showReport(data)

                override fun onError(errorMessage: String) {
                    findViewById<TextView>(R.id.reportSubject).text = errorMessage
                }
            })
    }

    private fun showReport(report: JSONObject) {
        // An error response shows its "message" field and leaves the other report views unfilled.
        if (report.has("error")) {
            findViewById<TextView>(R.id.reportSubject).text = report.getString("message")
            return
        }
        // getString throws JSONException when a field is missing; the values are shown as the
        // server sends them.
        findViewById<TextView>(R.id.reportSubject).text = report.getString("test_name")
        findViewById<TextView>(R.id.reportMarks).text =
            getString(R.string.g1_report_marks, report.getString("marks"), report.getString("total_marks"))
        findViewById<TextView>(R.id.reportCorrect).text = report.getString("correct")
        findViewById<TextView>(R.id.reportWrong).text = report.getString("wrong")
        findViewById<TextView>(R.id.reportSkipped).text = report.getString("skipped")
        findViewById<TextView>(R.id.reportTime).text = report.getString("total_time")
    }
}

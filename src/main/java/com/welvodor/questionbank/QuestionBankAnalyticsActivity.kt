/*
 * Shows a question-bank test analysis built from a JSON string passed in the launching intent
 * under "jsonObject". onCreate inflates the layout and then calls populateAnalytics once.
 * populateAnalytics parses the payload, fills the average-time and percentile texts and the four
 * count texts, then sets up and fills the accuracy pie chart. The only state kept is the parsed
 * object in analyticsJson, and each view lookup uses a safe call, so a view missing from the
 * layout is skipped.
 */
package com.welvodor.questionbank

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.ids.ViewIds
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.google.android.material.textview.MaterialTextView
import com.welvodor.R
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class QuestionBankAnalyticsActivity : AppCompatActivity() {
    /**
     * Parsed intent payload; stays null when the "jsonObject" extra is absent.
     */
    private var analyticsJson: JSONObject? = null

    /**
     * The back button is wired before the extra check, so it works even when no data arrived and
     * the rest of the screen keeps its layout defaults.
     */
    private fun populateAnalytics() {
        findViewById<ImageView>(ViewIds.analyticsBack)?.setOnClickListener {
            finish()
        }
        if (!intent.hasExtra("jsonObject")) {
            return
        }
        val jsonString = intent.getStringExtra("jsonObject")
        // A malformed string makes the JSONObject constructor throw JSONException.
        this.analyticsJson = jsonString?.let { JSONObject(it) }
        Log.e("check_questi_status", "jsonData " + this.analyticsJson)
        // "report_json" may arrive either as a nested object or as a JSON string
        val reportValue = this.analyticsJson?.get("report_json")
        // A String value is parsed a second time into an object; any other value must already be a
        // JSONObject, or getJSONObject throws.
        val test_report: JSONObject? = if (reportValue is String) {
            JSONObject(analyticsJson?.getString("report_json"))
        } else {
            analyticsJson?.getJSONObject("report_json")
        }
        // The seconds value is read as text and cut at the first dot, so fractions are dropped
        // rather than rounded: "75.8" becomes 75, then 75000 ms. A null analyticsJson yields 0 ms.
        val milliseconds = analyticsJson?.getString("avg_time_per_question_in_sec")?.substringBefore(".")
            ?.toInt()?.times(1000)?.toLong() ?: 0L
        // Worked case: 75000 ms gives hours 0, minutes 1 and seconds 75 % 60 = 15, formatted as
        // "00:01:15".
        val str = String.format(
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(milliseconds),
            TimeUnit.MILLISECONDS.toMinutes(milliseconds),
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(
                1
            )
        )
        findViewById<MaterialTextView>(ViewIds.avgTimeText)?.setText(str)
        val data = analyticsJson
        // The percentile row is shown only when the key exists and is not JSON null; otherwise the
        // whole layout is GONE.
        val percentile = data?.has("percentile") == true && (analyticsJson?.isNull("percentile") == false)
        if (percentile) {
            findViewById<ConstraintLayout>(ViewIds.percentileLayout)?.setVisibility(View.VISIBLE)
            findViewById<MaterialTextView>(ViewIds.percentileText)?.setText(
                "You're now in Top " + analyticsJson?.getString("percentile") + "% Learners"
            )
            findViewById<MaterialTextView>(ViewIds.topRankersText)?.setText("Top rankers are typically in the top 1%")
        } else {
            findViewById<ConstraintLayout>(ViewIds.percentileLayout)?.setVisibility(View.GONE)
        }
        // getInt throws when a key is missing; if test_report itself is null, every count below is
        // null.
        val marks = test_report?.getInt("marks")
        val correct = test_report?.getInt("correct_count")
        val wrong = test_report?.getInt("wrong_count")
        val skip = test_report?.getInt("skip_count")
        val total = test_report?.getInt("total_questions")
        val attempted = test_report?.getInt("attempted")
        // Each share is its count divided by attempted, times 100: 6 correct of 8 attempted gives
        // 75.0. The skip share uses the same attempted denominator. A null count short-circuits
        // the chain and the elvis yields 0.0.
        val correctPercentage = correct?.toDouble()
            ?.div(attempted!!.toDouble())?.times(100.0)
            ?.toDouble() ?: 0.0
        val falsePercentage = wrong?.toDouble()
            ?.div(attempted!!.toDouble())?.times(100.0)
            ?.toDouble() ?: 0.0
        val skipPercentage = skip?.toDouble()
            ?.div(attempted!!.toDouble())?.times(100.0)
            ?.toDouble() ?: 0.0
        findViewById<TextView>(ViewIds.attemptedCountText)?.setText(attempted.toString())
        findViewById<TextView>(ViewIds.correctCountText)?.setText(correct.toString())
        findViewById<TextView>(ViewIds.wrongCountText)?.setText(wrong.toString())
        findViewById<TextView>(ViewIds.skipCountText)?.setText(skip.toString())
        // Chart values are shown as percentages around a 55% white hole, with a 1400 ms Y
        // animation.
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.setUsePercentValues(true)
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.setExtraOffsets(5.0f, 0.0f, 5.0f, 5.0f)
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.setDragDecelerationFrictionCoef(0.95f)
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.setCenterText("")
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.setHoleRadius(55.0f)
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.setHoleColor(Color.WHITE)
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.setEntryLabelTextSize(12.0f)
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.animateY(1400, Easing.EaseInOutQuad)
        // Slices are added only for counts of at least 1, always in the order correct, incorrect,
        // skip, so a zero count leaves no empty slice.
        val entries = ArrayList<PieEntry>()
        if (correct != null) {
            if (correct >= 1) {
                entries.add(PieEntry(correctPercentage.toFloat(), "correct"))
            }
        }
        if (wrong != null) {
            if (wrong >= 1) {
                entries.add(PieEntry(falsePercentage.toFloat(), "incorrect"))
            }
        }
        if (skip != null) {
            if (skip >= 1) {
                entries.add(PieEntry(skipPercentage.toFloat(), "skip"))
            }
        }
        val pieDataSet = PieDataSet(entries, "Accuracy")
        pieDataSet.setDrawValues(false)
        pieDataSet.setAutomaticallyDisableSliceSpacing(true)
        pieDataSet.setSliceSpace(2.0f)
        pieDataSet.selectionShift = 5.0f
        // Colors use the same three conditions in the same order, so the i-th color matches the
        // i-th entry. Changing one list's conditions without the other would mismatch slice
        // colors.
        val colors = ArrayList<Int>()
        if (correct != null) {
            if (correct >= 1) {
                colors.add(Color.parseColor("#54AE7E"))
            }
        }
        if (wrong != null) {
            if (wrong >= 1) {
                colors.add(Color.parseColor("#FF4540"))
            }
        }
        if (skip != null) {
            if (skip >= 1) {
                colors.add(Color.parseColor("#FF9900"))
            }
        }
        pieDataSet.colors = colors
        val pieData = PieData(pieDataSet)
        // Values are already hidden by setDrawValues(false); color 0 is fully transparent in ARGB.
        pieData.setValueFormatter(PercentFormatter())
        pieData.setValueTextSize(1f)
        pieData.setValueTextColor(0)
        // Markers, entry labels, description and legend are all off, so slices are told apart by
        // color only. setData followed by invalidate triggers the redraw.
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.setDrawMarkers(false)
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.setDrawEntryLabels(false)
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.getDescription()?.setEnabled(false)
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.getLegend()?.setEnabled(false)
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.setData(pieData)
        findViewById<PieChart>(ViewIds.accuracyPieChart)?.invalidate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_bank_analytics)
        // Must follow setContentView, since every findViewById in populateAnalytics needs the
        // inflated layout.
        populateAnalytics()

    }


}

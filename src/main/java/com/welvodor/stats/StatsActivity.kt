/*
 * Shows a statistics screen. onCreate builds a StatsPresenter over RestApi, picks a premium or
 * free layout from the is_plan_active preference, then sends five presenter requests keyed by the
 * stored user and topic ids. Results arrive through the PaymentStatusListener overrides, and five
 * of them read their own response keys to fill one view each: a performance line chart, a
 * learning-time line chart, a time-per-question line chart, a weak-concept list and a weak-type
 * pie chart. The three line charts share one build pattern: style the chart, map array item i to
 * an Entry at x = i, then attach an index-to-label formatter. In the free layout every lock icon
 * forwards to the upgrade banner, whose click opens a non-cancelable premium dialog that can lead
 * to HomeActivity.
 */
package com.welvodor.stats

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fentetia.WeakTopicAdapter
import app.api2.RestApi
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.utils.PrefsHelper
import payment.status.PaymentStatusListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import presenter.StatsPresenter
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Hands itself to StatsPresenter in onCreate; the PaymentStatusListener overrides below are where
 * response objects become charts and lists.
 */
class StatsActivity : AppCompatActivity(), PaymentStatusListener {
    /**
     * Null until onCreate assigns it; every fetch method calls through ?., so a call made earlier
     * sends nothing.
     */
    private var presenter: StatsPresenter? = null
    /**
     * Assigned only in showPremiumDialog, which creates a new Dialog on every call; the two
     * handlers that dismiss it are attached only to that dialog's buttons, so it is set whenever
     * they run.
     */
    lateinit var premiumDialogNew: Dialog
    /**
     * Written only by onPaymentResult, from the payment_cancel extra.
     */
    private var paymentCancelled = false
    /**
     * Registered in a field initializer so registration happens during construction, before the
     * activity is started, as registerForActivityResult requires; results go to onPaymentResult.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        this::onPaymentResult
    )

    /**
     * Bound to the dialog's subscribe button: closes the dialog, logs the analytics event, then
     * leaves for HomeActivity, which also finishes this screen.
     */
    private fun onUpgradeNowClicked(view: View) {
        premiumDialogNew.dismiss()
        AppController.getInstance().logAnalyticsEvent("mel_upgrade_now_clicked")
        openHomeActivity()
    }

    /**
     * Bound to the dialog's btnWatchAds button; it only closes the dialog and leaves the screen as
     * it was.
     */
    private fun onCancelClicked(view: View) {
        premiumDialogNew.dismiss()
    }

    /**
     * Sends the trigger_event_count event with only the user id; it runs each time the premium
     * dialog is built.
     */
    private fun sendTriggerEventCount() {
        val params = ArrayMap<String, String?>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        presenter?.sendEvent("trigger_event_count", params)
    }

    /**
     * Decides in onCreate whether the premium layout or the free layout with lock icons is shown.
     */
    private fun isPlanActive(): Boolean {
        return PrefsHelper.getInstance().getBoolean(this, "is_plan_active")
    }

    /**
     * Only RESULT_OK results are read; a missing payment_cancel extra leaves paymentCancelled
     * unchanged, "1" sets it true and any other string sets it false.
     */
    private fun onPaymentResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data: Intent? = result.data

            val payCancel = data?.getStringExtra("payment_cancel")
            if (payCancel != null) {
                paymentCancelled = payCancel == "1"
            }
        }
    }

    /**
     * All five fetch methods build the same two-entry map from the stored id and topic_id
     * preferences and differ only in the request name and presenter method; this one asks for
     * percentage_marks_permodule.
     */
    private fun fetchPercentageMarks() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["topic_id"] = PrefsHelper.getInstance().getString(this, "topic_id")
        Log.e(
            "stats",
            "percentage_marks_permodule params: " + params.toString()
        )
        presenter?.fetchPercentage("percentage_marks_permodule", params)
    }

    /**
     * Requests total_time_permodule for the current user and topic.
     */
    private fun fetchTotalTime() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["topic_id"] = PrefsHelper.getInstance().getString(this, "topic_id")

        presenter?.fetchTotalTime("total_time_permodule", params)
    }

    /**
     * Requests spend_time_perquestion_perday for the current user and topic.
     */
    private fun fetchSpendTimePerQuestion() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["topic_id"] = PrefsHelper.getInstance().getString(this, "topic_id")

        presenter?.fetchSpendTime("spend_time_perquestion_perday", params)
    }

    /**
     * Requests journey_weak_concept_analysis, logging the parameters first.
     */
    private fun fetchWeakConceptAnalysis() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["topic_id"] = PrefsHelper.getInstance().getString(this, "topic_id")
        Log.e(
            "stats",
            "journey_weak_concept_analysis params: " + params.toString()
        )
        presenter?.fetchWeakConcept("journey_weak_concept_analysis", params)
    }

    /**
     * Requests journey_weak_type_analysis, logging the parameters first.
     */
    private fun fetchWeakTypeAnalysis() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["topic_id"] = PrefsHelper.getInstance().getString(this, "topic_id")
        Log.e(
            "stats",
            "journey_weak_type_analysis params: " + params.toString()
        )
        presenter?.fetchWeakType("journey_weak_type_analysis", params)
    }

    /**
     * Turns a JSON array of concepts into rows for WeakTopicAdapter. Items must carry full_form
     * and percentage, or getString and getInt throw JSONException. Only items above 8 percent are
     * kept, the kept list is reversed, and an Others row with percentage -1 is appended, so the
     * list never comes out empty. Example: percentages 5, 12, 30 keep 12 and 30, reverse to 30, 12
     * and end as 30, 12, Others.
     */
    private fun populateWeakConcepts(json: String) {
        val response = JSONArray(json)

        val n = response.length()
        val nameListSupported: ArrayList<JSONObject> = ArrayList()

        for (i in 0 until n) {

            val objCurrent = response.getJSONObject(i)
            val name = objCurrent.getString("full_form")
            Log.e("stats", "name: ${name.trim()}")
            val marks: Int = objCurrent.getInt("percentage")
            // Strictly greater: a concept at exactly 8 percent is dropped.
            if (marks > 8) {

                nameListSupported.add(objCurrent)
            }
        }

        // Reverses the order received from onPaymentPending, which sorts the array by percentage
        // before calling here.
        nameListSupported.reverse()

        // The Others row is added after filtering, so its -1 never meets the filter and it always
        // stays last.
        val obj = JSONObject()
        obj.put("full_form", "Others")
        obj.put("percentage", -1)

        nameListSupported.add(obj)

        Log.e("stats", "concept list size: ${nameListSupported.size}")
        Log.e("stats", "weak list: $nameListSupported")

        // A missing weakConceptList view turns these ?. calls into no-ops, and no rows appear.
        findViewById<RecyclerView>(R.id.weakConceptList)?.layoutManager =
            LinearLayoutManager(this)
        val adapter = WeakTopicAdapter(nameListSupported)
        findViewById<RecyclerView>(R.id.weakConceptList)?.adapter = adapter

        // Registered each time rows are set; it fires on the list's next layout pass, once the
        // list has been measured with its rows.
        findViewById<RecyclerView>(R.id.weakConceptList)?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                // Removing itself before resizing makes it run once; left registered, the
                // requestLayout below would start another pass that calls it again.
                override fun onGlobalLayout() {
                    // After layout is done, match image height with list height
                    findViewById<RecyclerView>(R.id.weakConceptList).viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                    )
                    // The non-null cast needs the image to exist and to sit in a ConstraintLayout;
                    // otherwise it throws here.
                    val params =
                        findViewById<ImageView>(R.id.weakConceptImage)?.layoutParams as ConstraintLayout.LayoutParams
                    // Falls back to a height of 0 when the list cannot be found.
                    params.height = findViewById<RecyclerView>(R.id.weakConceptList)?.height ?: 0
                    findViewById<ImageView>(R.id.weakConceptImage)?.layoutParams = params
                    findViewById<ImageView>(R.id.weakConceptImage)?.requestLayout()
                }
            }
        )
    }

    /**
     * Attached to upgradeBanner in the free layout; every other lock icon reaches this method by
     * clicking the banner.
     */
    private fun onPremiumIconClicked(view: View) {
        showPremiumDialog()
    }

    /**
     * Like the info and chart-icon handlers below, it simulates a banner click, so it opens the
     * premium dialog through onPremiumIconClicked; if the banner view is absent, the click does
     * nothing.
     */
    private fun onHelpIconClicked(view: View) {
        findViewById<ImageView>(R.id.upgradeBanner)?.performClick()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onInfoIconClicked(view: View) {
        findViewById<ImageView>(R.id.upgradeBanner)?.performClick()
    }

    /**
     * onChartIconClicked through onChartIconSevenClicked all forward the same way; onCreate binds
     * onChartIconClicked to chartIconSix and onChartIconSixClicked to the extraC view.
     */
    private fun onChartIconClicked(view: View) {
        findViewById<ImageView>(R.id.upgradeBanner)?.performClick()
    }

    private fun onChartIconTwoClicked(view: View) {
        findViewById<ImageView>(R.id.upgradeBanner)?.performClick()
    }

    private fun onChartIconThreeClicked(view: View) {
        findViewById<ImageView>(R.id.upgradeBanner)?.performClick()
    }

    private fun onChartIconFourClicked(view: View) {
        findViewById<ImageView>(R.id.upgradeBanner)?.performClick()
    }

    private fun onChartIconFiveClicked(view: View) {
        findViewById<ImageView>(R.id.upgradeBanner)?.performClick()
    }

    private fun onChartIconSixClicked(view: View) {
        findViewById<ImageView>(R.id.upgradeBanner)?.performClick()
    }

    private fun onChartIconSevenClicked(view: View) {
        findViewById<ImageView>(R.id.upgradeBanner)?.performClick()
    }

    /**
     * Draws total time per milestone on the learning_time chart. Input is a JSON array whose items
     * carry milestone_total_time, passed to AppController.parseTimeToMinutes, and milestone_name.
     * Item i becomes the point at x = i and label i, with "Module " shortened to "M", e.g. "Module
     * 3" to "M3". Styling is applied before the data on every call.
     */
    private fun renderLearningTimeChart(json: String) {
        val lineChart = findViewById<LineChart>(R.id.learning_time)
        // Made visible before parsing, so a JSONException from a malformed item leaves a visible
        // chart with no new data.
        lineChart.visibility = View.VISIBLE

        lineChart.setViewPortOffsets(150f, 100f, 100f, 100f)

        lineChart.setBackgroundColor(Color.WHITE)
        lineChart.description.isEnabled = false
        lineChart.setTouchEnabled(true)
        lineChart.setDragEnabled(false)
        lineChart.setScaleEnabled(false)
        lineChart.setPinchZoom(true)
        lineChart.setDrawGridBackground(false)
        lineChart.maxHighlightDistance = 300f

        lineChart.legend.isEnabled = false

        lineChart.animateXY(2000, 2000)

        val labelList: ArrayList<String> = ArrayList()
        val response = JSONArray(json)
        val entries: ArrayList<Entry> = ArrayList()
        val yVals: ArrayList<Entry> = ArrayList()

        // Round-trips each minute value through "##.##" with CEILING, which rounds up to two
        // decimals: 1.234 becomes "1.24" and parses back as 1.24.
        val df = DecimalFormat("##.##")
        df.roundingMode = RoundingMode.CEILING

        for (i in 0 until response.length()) {

            val objCurrent = response.getJSONObject(i)
            val time = objCurrent.getString("milestone_total_time")
            var min: Float = AppController.getInstance().parseTimeToMinutes(time)
            min = df.parse(df.format(min)).toFloat()
            Log.e("stats", "time: $time min: $min")
            yVals.add(Entry(i.toFloat(), min))
            val name = objCurrent.getString("milestone_name")
            labelList.add(name.replace("Module ", "M"))
        }

        val xAxis = lineChart.xAxis
        // One label per point; the false flag lets the library place the labels instead of forcing
        // exactly that count.
        xAxis.setLabelCount(response.length(), false)
        xAxis.textColor = Color.BLACK
        xAxis.axisLineWidth = 1f
        xAxis.textSize = 10f
        // A granularity of 2 keeps x labels at least two indices apart, so with many milestones
        // only every other one may be named.
        xAxis.granularity = 2f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.gridLineWidth = 1f
        xAxis.gridColor = Color.parseColor("#E9EAED")
        xAxis.axisLineColor = Color.WHITE
        // The formatter holds labelList, so x values map back to the milestone names gathered
        // above.
        xAxis.valueFormatter = LearningTimeLabelFormatter(labelList)

        val yAxisLeft = lineChart.axisLeft
        yAxisLeft.isEnabled = true
        val leftAxisFormatter = yAxisLeft

        leftAxisFormatter.setLabelCount(response.length(), false)
        leftAxisFormatter.textSize = 10f
        // Y steps no finer than 0.3 minutes; labels come from LearningTimeValueFormatter with
        // "#.##", e.g. 0.6 shows as "0.6 min".
        leftAxisFormatter.granularity = .3f
        leftAxisFormatter.axisLineWidth = 1.5f
        leftAxisFormatter.textColor = Color.BLACK
        leftAxisFormatter.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxisFormatter.setDrawGridLines(true)
        leftAxisFormatter.gridLineWidth = 1f
        leftAxisFormatter.gridColor = Color.parseColor("#E9EAED")
        leftAxisFormatter.axisLineColor = Color.WHITE
        val df2 = DecimalFormat("#.##")

        leftAxisFormatter.valueFormatter = LearningTimeValueFormatter(df2)

        lineChart.axisRight.isEnabled = false

        // On a chart that already holds a data set, only the values are swapped: notifyDataChanged
        // recomputes the data bounds, then notifyDataSetChanged lets the chart recompute its axes.
        // The styling from the first call is kept.
        if (lineChart.data != null && lineChart.data.dataSetCount > 0) {
            val set1 = lineChart.data.getDataSetByIndex(0) as LineDataSet
            set1.values = yVals
            lineChart.data.notifyDataChanged()
            lineChart.notifyDataSetChanged()

        } else {
            // First call: a single filled blue line without point circles; its "DataSet 1" label
            // is never shown because the legend is off.
            val set1: LineDataSet = LineDataSet(yVals, "DataSet 1")
            set1.mode = LineDataSet.Mode.LINEAR
            set1.cubicIntensity = 0.2f
            set1.setDrawFilled(true)
            set1.setDrawCircles(false)
            set1.lineWidth = 3f
            set1.highLightColor = Color.parseColor("#198afe")
            set1.color = Color.parseColor("#198afe")
            set1.fillColor = Color.parseColor("#198afe")
            set1.fillAlpha = 100
            set1.setDrawHorizontalHighlightIndicator(false)

            // create a data object with the data sets
            val data: LineData = LineData(set1)
            data.setValueTextSize(15f)
            // Point values are hidden, so readings come only from the axes.
            data.setDrawValues(false)

            // set data
            lineChart.data = data
            lineChart.invalidate()
        }
    }

    /**
     * Same build as renderLearningTimeChart, for the time_per_question chart. Items carry duration
     * and Module_name, the y granularity is 0.05 minutes, and the TimePerQuestion formatters are
     * used.
     */
    private fun renderTimePerQuestionChart(json: String) {
        val lineChart = findViewById<LineChart>(R.id.time_per_question)
        lineChart.visibility = View.VISIBLE
        lineChart.setViewPortOffsets(150f, 100f, 100f, 100f)

        lineChart.setBackgroundColor(Color.WHITE)
        lineChart.description.isEnabled = false
        lineChart.setTouchEnabled(true)
        lineChart.setDragEnabled(false)
        lineChart.setScaleEnabled(false)
        lineChart.setPinchZoom(true)
        lineChart.setDrawGridBackground(false)
        lineChart.maxHighlightDistance = 300f

        lineChart.legend.isEnabled = false

        lineChart.animateXY(2000, 2000)

        val labelList: ArrayList<String> = ArrayList()
        val response = JSONArray(json)
        val entries: ArrayList<Entry> = ArrayList()
        val yVals: ArrayList<Entry> = ArrayList()

        val df = DecimalFormat("##.##")
        df.roundingMode = RoundingMode.CEILING

        for (i in 0 until response.length()) {

            val objCurrent = response.getJSONObject(i)
            val time = objCurrent.getString("duration")
            var min: Float = AppController.getInstance().parseTimeToMinutes(time)
            // Rounded up to two decimals exactly as in renderLearningTimeChart.
            min = df.parse(df.format(min)).toFloat()
            yVals.add(Entry(i.toFloat(), min))
            val name = objCurrent.getString("Module_name")
            labelList.add(name.replace("Module ", "M"))

        }

        val xAxis = lineChart.xAxis
        xAxis.setLabelCount(response.length(), false)
        xAxis.textColor = Color.BLACK
        xAxis.axisLineWidth = 1f
        xAxis.textSize = 10f
        xAxis.granularity = 2f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.gridLineWidth = 1f
        xAxis.gridColor = Color.parseColor("#E9EAED")
        xAxis.axisLineColor = Color.WHITE
        xAxis.valueFormatter = TimePerQuestionLabelFormatter(labelList)

        val yAxisLeft = lineChart.axisLeft

        val leftAxisFormatter = yAxisLeft

        leftAxisFormatter.setLabelCount(response.length(), false)
        leftAxisFormatter.textSize = 10f
        // Y steps can be as fine as 0.05 minutes, giving labels such as "0.05 min" and "0.1 min".
        leftAxisFormatter.granularity = .05f
        leftAxisFormatter.axisLineWidth = 1.5f
        leftAxisFormatter.textColor = Color.BLACK
        leftAxisFormatter.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxisFormatter.setDrawGridLines(true)
        leftAxisFormatter.gridLineWidth = 1f
        leftAxisFormatter.gridColor = Color.parseColor("#E9EAED")
        leftAxisFormatter.axisLineColor = Color.WHITE
        val df2 = DecimalFormat("#.##")
        leftAxisFormatter.valueFormatter = TimePerQuestionValueFormatter(df2)

        lineChart.axisRight.isEnabled = false

        // Reuses an existing data set on repeat calls, just as the learning-time chart does.
        if (lineChart.data != null && lineChart.data.dataSetCount > 0) {
            val set1 = lineChart.data.getDataSetByIndex(0) as LineDataSet
            set1.values = yVals
            lineChart.data.notifyDataChanged()
            lineChart.notifyDataSetChanged()

        } else {
            val set1: LineDataSet

            // create a dataset and give it a type
            set1 = LineDataSet(yVals, "DataSet 1")
            set1.mode = LineDataSet.Mode.LINEAR

            set1.cubicIntensity = 0.2f
            set1.setDrawFilled(true)
            set1.setDrawCircles(false)
            set1.lineWidth = 3f
            set1.highLightColor = Color.parseColor("#198afe")
            set1.color = Color.parseColor("#198afe")
            set1.fillColor = Color.parseColor("#198afe")
            set1.fillAlpha = 100
            set1.setDrawHorizontalHighlightIndicator(false)

            // create a data object with the data sets
            val data: LineData = LineData(set1)
            data.setValueTextSize(15f)
            data.setDrawValues(false)

            // set data
            lineChart.data = data
            lineChart.invalidate()
        }
    }


    /**
     * Builds the performance series in order: an optional DT point from diagnostic_percentage,
     * every milestone_percentage item as-is, then an optional GT point from graduation_percentage.
     * Without milestone_percentage, only a GT-only chart can be drawn. With neither key nothing is
     * drawn, even if diagnostic_percentage is present. Example: diagnostic "40", two milestones
     * and graduation "" give three points, DT first.
     */
    override fun onRefundRequested(response: JSONObject) {
        val dtxsisting = JSONArray()
        // Absent keys become empty strings, and empty values are treated the same as absent ones.
        val diagnosticPercentage =
            if (response.has("diagnostic_percentage")) response.getString("diagnostic_percentage") else ""
        val graduationPercentage =
            if (response.has("graduation_percentage")) response.getString("graduation_percentage") else ""

        if (response.has("milestone_percentage")) {
            val milestonePercentage = response.getJSONArray("milestone_percentage")

            if (diagnosticPercentage.isNotEmpty()) {
                val obj = JSONObject()
                obj.put("milestone_name", "DT")
                obj.put("percentage", diagnosticPercentage)
                dtxsisting.put(obj)
            }

            for (i in 0 until milestonePercentage.length()) {
                // Milestone items are copied unchanged, so each must already carry milestone_name
                // and percentage for renderPerformanceCurve.
                dtxsisting.put(milestonePercentage.getJSONObject(i))
            }

            if (graduationPercentage.isNotEmpty()) {
                val obj = JSONObject()
                obj.put("milestone_name", "GT")
                obj.put("percentage", graduationPercentage)
                dtxsisting.put(obj)
            }

            renderPerformanceCurve(dtxsisting.toString())

        } else if (graduationPercentage.isNotEmpty()) {
            val obj = JSONObject()
            obj.put("milestone_name", "GT")
            obj.put("percentage", graduationPercentage)
            dtxsisting.put(obj)

            renderPerformanceCurve(dtxsisting.toString())
        }
    }


    /**
     * Sends the trigger event, then builds a fresh dialog and stores it in premiumDialogNew. Back
     * and outside touches cannot close it, so only its two buttons dismiss it.
     */
    fun showPremiumDialog() {
        sendTriggerEventCount()
        premiumDialogNew = Dialog(this)
        premiumDialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE)
        premiumDialogNew.setCancelable(false)
        premiumDialogNew.setCanceledOnTouchOutside(false)
        premiumDialogNew.setContentView(R.layout.dialog_watch_premium_feature)
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        premiumDialogNew.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Both buttons must exist in dialog_watch_premium_feature; the calls below dereference
        // them without checks.
        val btnSubscribe = premiumDialogNew.findViewById<Button>(R.id.btnSubscribe)
        val btnWatchAds = premiumDialogNew.findViewById<Button>(R.id.btnWatchAds)
        btnSubscribe.setOnClickListener(this::onUpgradeNowClicked)
        btnWatchAds.setOnClickListener(this::onCancelClicked)
        premiumDialogNew.show()
    }


    /**
     * Handles a weak-concept response. With a weak_concept array, it shows the image, hides the
     * empty-state text, sorts the array by percentage with AppController.sortJsonArray and hands
     * it to populateWeakConcepts. Without the array, only the empty-state text shows. Whether the
     * list itself is visible was already decided by the plan check in onCreate.
     */
    override fun onPaymentPending(response: JSONObject) {
        Log.e("Stats", "WEakConcept: $response")
        if (response.has("weak_concept")) {
            findViewById<ImageView?>(R.id.weakConceptImage)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.noWeakConceptText)?.visibility = View.GONE
            Log.e("stats", "stats: $response")
            val json = AppController.getInstance()
                .sortJsonArray(response.getJSONArray("weak_concept"), "percentage").toString()

            populateWeakConcepts(json)
        } else {
            findViewById<TextView?>(R.id.noWeakConceptText)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.weakConceptImage)?.visibility = View.GONE
        }
    }

    /**
     * Handles a weak-type response by drawing the weakTypeChart pie and filling three percentage
     * labels. Each item needs name, percentage and full_form. Chart options are set before the
     * items are read, so they apply even when the method returns early.
     */
    override fun onPaymentExpired(response: JSONObject) {
        Log.e("stats", "onWeakTypeAnalysis: $response")
        if (response.has("weak_concept_type")) {

            val weakConceptTypes = response.getJSONArray("weak_concept_type")
            findViewById<PieChart?>(R.id.weakTypeChart)?.setUsePercentValues(true)

            findViewById<PieChart?>(R.id.weakTypeChart)?.setExtraOffsets(5f, 0f, 5f, 5f)

            findViewById<PieChart?>(R.id.weakTypeChart)?.dragDecelerationFrictionCoef = 0.95f

            findViewById<PieChart?>(R.id.weakTypeChart)?.centerText = ""

            findViewById<PieChart?>(R.id.weakTypeChart)?.holeRadius = 10f
            findViewById<PieChart?>(R.id.weakTypeChart)?.setHoleColor(Color.WHITE)

            findViewById<PieChart?>(R.id.weakTypeChart)?.setEntryLabelTextSize(12f)
            findViewById<PieChart?>(R.id.weakTypeChart)?.animateX(1400, Easing.EaseInOutQuad)
            val entries = ArrayList<PieEntry>()
            var emptyGraph = true
            val df2 = DecimalFormat("#.##")
            df2.roundingMode = RoundingMode.CEILING
            var t1Text = ""
            var t2Text = ""
            var t3Text = ""
            // emptyGraph stays true only if every percentage string is exactly "0". "0.0" counts
            // as non-zero, and an empty array also leaves it true.
            for (i in 0 until weakConceptTypes.length()) {
                val type = weakConceptTypes.getJSONObject(i)
                if (type.getString("percentage") != "0")
                    emptyGraph = false
                val name = type.getString("name")
                // Only the names T1, T2 and T3 fill a text label; other names still add a slice.
                // Each shown value is rounded up to two decimals, e.g. "33.333" becomes 33.34.
                when (name) {
                    "T1" -> t1Text = df2.format(type.getString("percentage").toDouble())
                    "T2" -> t2Text = df2.format(type.getString("percentage").toDouble())
                    "T3" -> t3Text = df2.format(type.getString("percentage").toDouble())
                }

                // The slice value goes through the same rounding, at float precision.
                val percentage = df2.parse(df2.format(type.getString("percentage").toFloat())).toFloat()
                val fullForm = type.getString("full_form")
                entries.add(PieEntry(percentage, fullForm))
            }

            // Nothing to draw when every slice is zero
            if (emptyGraph)
                // The early return also leaves the three text labels and any earlier chart data
                // untouched.
                return

            findViewById<TextView?>(R.id.tvWeakTypeOne)?.let {
                it.text = "${t1Text}%"
            }
            findViewById<TextView?>(R.id.tvWeakTypeTwo)?.let {
                it.text = "${t2Text}%"
            }
            findViewById<TextView?>(R.id.tvWeakTypeThree)?.let {
                it.text = "${t3Text}%"
            }

            // Values are not drawn on the slices; the numbers appear only in the three text views.
            val dataSet = PieDataSet(entries, "Question Breakup")
            dataSet.setDrawValues(false)
            dataSet.sliceSpace = 3f
            dataSet.selectionShift = 5f

            // Colours apply by slice position, not by name, so item order decides which slice gets
            // which colour; the library cycles the list when there are more than three slices.
            val colors = ArrayList<Int>()

            colors.add(Color.parseColor("#1254ff"))
            colors.add(Color.parseColor("#ff1e56"))
            colors.add(Color.parseColor("#faa916"))

            dataSet.colors = colors

            val data = PieData(dataSet)
            data.setValueFormatter(PercentFormatter())
            data.setValueTextColor(Color.TRANSPARENT)
            data.setValueTextSize(1f)

            findViewById<PieChart?>(R.id.weakTypeChart)?.setDrawMarkers(false)
            findViewById<PieChart?>(R.id.weakTypeChart)?.setDrawEntryLabels(false)
            findViewById<PieChart?>(R.id.weakTypeChart)?.setDrawEntryLabels(false)

            findViewById<PieChart?>(R.id.weakTypeChart)?.description?.isEnabled = false
            findViewById<PieChart?>(R.id.weakTypeChart)?.legend?.isEnabled = false

            findViewById<PieChart?>(R.id.weakTypeChart)?.data = data
            findViewById<PieChart?>(R.id.weakTypeChart)?.invalidate()
        }
    }

    /**
     * Only logs the response under the check_event_count tag.
     */
    override fun onPaymentApproved(response: JSONObject) {
        Log.e("check_event_count", response.toString())
    }


    /**
     * Same assembly as onRefundRequested, but for time: DT from diagnostic_time, each
     * milestone_time item, then GT from graduation_time, drawn by renderLearningTimeChart. The
     * variables keep the percentage names but hold time strings, which renderLearningTimeChart
     * passes to AppController.parseTimeToMinutes.
     */
    override fun onPaymentDeclined(response: JSONObject) {
        val dtxsisting = JSONArray()
        val diagnosticPercentage =
            if (response.has("diagnostic_time")) response.getString("diagnostic_time") else ""
        val graduationPercentage =
            if (response.has("graduation_time")) response.getString("graduation_time") else ""

        if (response.has("milestone_time")) {
            val milestonePercentage = response.getJSONArray("milestone_time")

            if (diagnosticPercentage.isNotEmpty()) {
                val obj = JSONObject()
                obj.put("milestone_name", "DT")
                obj.put("milestone_total_time", diagnosticPercentage)
                dtxsisting.put(obj)
            }

            // Copied unchanged, so each milestone item must hold milestone_total_time and
            // milestone_name.
            for (i in 0 until milestonePercentage.length())
                dtxsisting.put(milestonePercentage.getJSONObject(i))

            if (graduationPercentage.isNotEmpty()) {
                val obj = JSONObject()
                obj.put("milestone_name", "GT")
                obj.put("milestone_total_time", graduationPercentage)
                dtxsisting.put(obj)
            }

            renderLearningTimeChart(dtxsisting.toString())
        } else if (graduationPercentage.isNotEmpty()) {
            val obj = JSONObject()
            obj.put("milestone_name", "GT")
            obj.put("milestone_total_time", graduationPercentage)
            dtxsisting.put(obj)
            renderLearningTimeChart(dtxsisting.toString())
        }
    }

    /**
     * setContentView must run before any findViewById. The presenter is built from the stored
     * api_tokenn and id preferences and this activity. The plan flag then chooses between two
     * layouts: hiding every lock view and showing the weak-concept list, or the reverse plus click
     * handlers that all lead to the premium dialog. The five fetches go out last, after the views
     * they fill are configured.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stats)
        presenter = StatsPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )
        // Premium branch: no click handlers are set, so the hidden lock views have none.
        if (isPlanActive()) {
            findViewById<ImageView?>(R.id.premiumIcon)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.helpIcon)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.upgradeBanner)?.visibility = View.GONE
            findViewById<TextView?>(R.id.premiumLabel)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.badgeOne)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.chartIconSix)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.chartIconOne)?.visibility = View.GONE
            findViewById<TextView?>(R.id.infoLabel)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.badgeTwo)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.chartIconThree)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.chartIconTwo)?.visibility = View.GONE
            findViewById<TextView?>(R.id.chartLabelTwo)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.badgeThree)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.chartIconFive)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.chartIconFour)?.visibility = View.GONE
            findViewById<TextView?>(R.id.chartLabelFour)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.badgeFour)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.chartIconSeven)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.extraC)?.visibility = View.GONE
            findViewById<TextView?>(R.id.chartLabelSix)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.weakConceptList)?.visibility = View.VISIBLE
        } else {
            // The list is hidden here; populateWeakConcepts still fills it, but it stays
            // invisible.
            findViewById<RecyclerView>(R.id.weakConceptList)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.premiumIcon)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.helpIcon)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.upgradeBanner)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.premiumLabel)?.visibility = View.VISIBLE
            // Only the banner opens the dialog directly; the help and chart icons below click the
            // banner.
            findViewById<ImageView?>(R.id.upgradeBanner)?.setOnClickListener(this::onPremiumIconClicked)
            findViewById<ImageView?>(R.id.helpIcon)?.setOnClickListener(this::onHelpIconClicked)

            findViewById<ImageView?>(R.id.badgeOne)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.chartIconSix)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.chartIconOne)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.infoLabel)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.chartIconOne)?.setOnClickListener(this::onInfoIconClicked)
            findViewById<ImageView?>(R.id.chartIconSix)?.setOnClickListener(this::onChartIconClicked)

            findViewById<ImageView?>(R.id.badgeTwo)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.chartIconThree)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.chartIconTwo)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.chartLabelTwo)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.chartIconTwo)?.setOnClickListener(this::onChartIconTwoClicked)
            findViewById<ImageView?>(R.id.chartIconThree)?.setOnClickListener(this::onChartIconThreeClicked)

            findViewById<ImageView?>(R.id.badgeThree)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.chartIconFive)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.chartIconFour)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.chartLabelFour)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.chartIconFour)?.setOnClickListener(this::onChartIconFourClicked)
            findViewById<ImageView?>(R.id.chartIconFive)?.setOnClickListener(this::onChartIconFiveClicked)
            findViewById<ImageView?>(R.id.badgeFour)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.chartIconSeven)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.extraC)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.chartLabelSix)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.extraC)?.setOnClickListener(this::onChartIconSixClicked)
            findViewById<ImageView?>(R.id.chartIconSeven)?.setOnClickListener(this::onChartIconSevenClicked)
        }

        // Unlike the other lookups, this one is not null-checked, so the layout must contain
        // backButton.
        findViewById<ImageView>(R.id.backButton).setOnClickListener(this::onBackClicked)
        fetchWeakConceptAnalysis()
        fetchWeakTypeAnalysis()
        fetchSpendTimePerQuestion()
        fetchTotalTime()
        fetchPercentageMarks()
    }

    /**
     * Draws the time-per-question chart from a dataset array. A JSONException from reading the
     * array or from rendering is logged and swallowed. Because the chart is made visible first, a
     * failure inside rendering leaves it visible with its earlier data.
     */
    override fun onPaymentRetry(response: JSONObject) {
        Log.e("Stats", "per question: $response")
        if (response.has("dataset")) {
            try {
                val json = response.getJSONArray("dataset").toString()

                renderTimePerQuestionChart(json)
            } catch (e: JSONException) {
                Log.e("Stats", "onPerQuestionPerDayTime: ${e.message}")
            }
        }
    }

    /**
     * Draws the performance_curve chart from items holding milestone_name and percentage, the
     * latter as a string; a non-numeric percentage makes toFloat throw NumberFormatException.
     * Points sit at x = index, with the same label shortening as the other charts. The y axis has
     * no custom formatter, so plain numbers are shown, in steps of at least 5.
     */
    fun renderPerformanceCurve(dataString: String) {

        val lineChart = findViewById<LineChart>(R.id.performance_curve)
        lineChart.visibility = View.VISIBLE
        lineChart.setViewPortOffsets(100f, 100f, 100f, 100f)

        lineChart.setBackgroundColor(Color.WHITE)
        lineChart.description.isEnabled = false
        lineChart.setTouchEnabled(true)
        lineChart.setDragEnabled(false)
        lineChart.setScaleEnabled(false)
        lineChart.setPinchZoom(true)
        lineChart.setDrawGridBackground(false)
        lineChart.maxHighlightDistance = 300f

        lineChart.legend.isEnabled = false

        lineChart.animateXY(2000, 2000)

        val labelList: ArrayList<String> = ArrayList()
        val response = JSONArray(dataString)
        val yVals: ArrayList<Entry> = ArrayList()
        for (i in 0 until response.length()) {
            val objCurrent = response.getJSONObject(i)
            val percentage = objCurrent.getString("percentage").toFloat()
            yVals.add(Entry(i.toFloat(), percentage))
            val name = objCurrent.getString("milestone_name")
            labelList.add(name.replace("Module ", "M"))
        }
        val df = DecimalFormat("##.##")
        df.roundingMode = RoundingMode.CEILING
        val xAxis = lineChart.xAxis
        xAxis.setLabelCount(response.length(), false)
        xAxis.textColor = Color.BLACK
        xAxis.axisLineWidth = 1f
        xAxis.textSize = 10f
        xAxis.granularity = 2f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.gridLineWidth = 1f
        xAxis.gridColor = Color.parseColor("#E9EAED")
        xAxis.axisLineColor = Color.WHITE
        xAxis.valueFormatter = PerformanceLabelFormatter(labelList)

        val yAxisLeft = lineChart.axisLeft
        val leftAxisFormatter = yAxisLeft

        leftAxisFormatter.setLabelCount(response.length(), false)
        leftAxisFormatter.textSize = 10f
        leftAxisFormatter.granularity = 5f
        leftAxisFormatter.axisLineWidth = 1.5f
        leftAxisFormatter.textColor = Color.BLACK
        leftAxisFormatter.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxisFormatter.setDrawGridLines(true)
        leftAxisFormatter.gridLineWidth = 1f
        leftAxisFormatter.gridColor = Color.parseColor("#E9EAED")
        leftAxisFormatter.axisLineColor = Color.WHITE

        lineChart.axisRight.isEnabled = false

        // Reuses an existing data set on repeat calls, keeping the first call's styling.
        if (lineChart.data != null && lineChart.data.dataSetCount > 0) {
            val set1 = lineChart.data.getDataSetByIndex(0) as LineDataSet
            set1.values = yVals
            lineChart.data.notifyDataChanged()
            lineChart.notifyDataSetChanged()
        } else {
            val set1: LineDataSet

            // create a dataset and give it a type
            set1 = LineDataSet(yVals, "DataSet 1")
            set1.mode = LineDataSet.Mode.LINEAR
            set1.cubicIntensity = 0.2f
            set1.setDrawFilled(true)
            set1.setDrawCircles(false)
            set1.lineWidth = 3f
            set1.highLightColor = Color.parseColor("#198afe")
            set1.color = Color.parseColor("#198afe")
            set1.fillColor = Color.parseColor("#198afe")
            set1.fillAlpha = 100
            set1.setDrawHorizontalHighlightIndicator(false)

            // create a data object with the data sets
            val data: LineData = LineData(set1)
            data.setValueTextSize(15f)
            data.setDrawValues(false)

            // set data
            lineChart.data = data
            lineChart.invalidate()
        }
    }

    /**
     * Opens HomeActivity with a show_plans extra whose value is empty, then finishes this screen
     * so that back does not return to it.
     */
    fun openHomeActivity() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("show_plans", "")
        startActivity(intent)
        finish()
    }
}

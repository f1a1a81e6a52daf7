/*
 * Each subclass only names where its JSON comes from. onViewCreated reads that JSON, and
 * bindResults fills the share texts, the accuracy bar and the pie, the pie through drawPie. Every
 * view is looked up by id and skipped if it is absent, so the shared layout may leave any of them
 * out. Nothing is cached: a recreated view reads AppController again.
 */
package app.chemistry.result

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ids.ViewIds
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.google.android.material.textview.MaterialTextView
import com.welvodor.AppController
import com.welvodor.R
import java.math.RoundingMode
import java.text.DecimalFormat
import org.json.JSONObject

/**
 * One subject's page of a full-length test report: the correct, incorrect and skipped shares, the
 * accuracy and a pie, read from the subject entry the report screen stored in AppController. It
 * follows PhysicsResultFragment: shares are taken against the section size of the exam (45 for
 * NEET, 18 for JEE Advanced, 25 otherwise), and outside JEE Advanced the first five skipped
 * questions are optional and not counted.
 */
abstract class SubjectResultFragment : Fragment() {

    /** The subject's entry of subject_wise_live_test_data, or null when the report had none. */
    abstract fun subjectData(): JSONObject?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_subject_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindResults(view, subjectData())
    }

    private fun bindResults(view: View, data: JSONObject?) {
        // At most two decimals, always rounded down: 66.666 shows as "66.66", and 75.0 shows as
        // "75".
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.FLOOR
        // A present entry must hold all three keys as whole-number strings. getString throws
        // JSONException for a missing key, and toInt throws NumberFormatException for any other
        // text.
        val correct = data?.getString("correct")?.toInt() ?: 0
        val wrong = data?.getString("wrong")?.toInt() ?: 0
        val rawSkipped = data?.getString("skipped")?.toInt() ?: 0
        // A missing subject, or one with nothing answered, shows the whole pie as skipped.
        if (correct == 0 && wrong == 0 && rawSkipped == 0) {
            view.findViewById<TextView>(ViewIds.correctPercent)?.text = "0%"
            view.findViewById<TextView>(ViewIds.incorrectPercent)?.text = "0%"
            view.findViewById<TextView>(ViewIds.skipPercent)?.text = "100%"
            view.findViewById<MaterialTextView>(ViewIds.accuracyPercent)?.text = "0 %"
            drawPie(view, 0f, 0f, 100f)
            return
        }
        // Outside JEE_ADVANCE, 8 skipped counts as 3 and 4 skipped counts as 0. If nothing was
        // answered and at most five were skipped, every share becomes 0 and drawPie gets no slice
        // at all.
        val skipped = if (AppController.selectedClass == "JEE_ADVANCE") rawSkipped
            else if (rawSkipped <= 5) 0 else rawSkipped - 5
        val sectionSize = when (AppController.selectedClass) {
            "NEET" -> 45
            "JEE_ADVANCE" -> 18
            else -> 25
        }
        // Shares are taken of the section size, not of the answered total, so they need not add up
        // to 100. For NEET with 30 correct, 10 wrong and 5 skipped: 66.66%, 22.22% and 0%.
        val correctPercentage = correct.toFloat() / sectionSize * 100
        val incorrectPercentage = wrong.toFloat() / sectionSize * 100
        val skipPercentage = skipped.toFloat() / sectionSize * 100
        view.findViewById<TextView>(ViewIds.correctPercent)?.text = df.format(correctPercentage) + "%"
        view.findViewById<TextView>(ViewIds.incorrectPercent)?.text = df.format(incorrectPercentage) + "%"
        view.findViewById<TextView>(ViewIds.skipPercent)?.text = df.format(skipPercentage) + "%"

        // Accuracy counts attempted questions only; with none attempted it shows 0.
        val attempted = correct + wrong
        // For example, 30 correct out of 40 attempted gives 75.0, shown as "75 %".
        val accuracy = if (attempted == 0) 0.0 else correct.toDouble() / attempted * 100
        // The bar takes an integer, so the fraction is dropped: 66.67 fills the bar to 66.
        view.findViewById<ProgressBar>(ViewIds.accuracyProgress)?.progress = accuracy.toInt()
        view.findViewById<MaterialTextView>(ViewIds.accuracyPercent)?.text = df.format(accuracy) + " %"
        drawPie(view, correctPercentage, incorrectPercentage, skipPercentage)
    }

    // Zero shares get no slice; each colour is added with its slice so they stay matched.
    private fun drawPie(view: View, correct: Float, incorrect: Float, skipped: Float) {
        // Without a chart in the layout, nothing is drawn.
        val pieChart = view.findViewById<PieChart>(ViewIds.pieChart) ?: return
        // Slice angles are each entry's ratio to the sum of the entries, so shares that do not
        // total 100 still fill the whole circle.
        pieChart.setUsePercentValues(true)
        pieChart.setExtraOffsets(5f, 0f, 5f, 5f)
        pieChart.setCenterText("")
        pieChart.setHoleRadius(70f)
        pieChart.setHoleColor(Color.WHITE)
        val entries = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()
        if (correct > 0f) {
            entries.add(PieEntry(correct, "correct"))
            colors.add(Color.parseColor("#6665DD"))
        }
        if (incorrect > 0f) {
            entries.add(PieEntry(incorrect, "incorrect"))
            colors.add(Color.parseColor("#FF9900"))
        }
        if (skipped > 0f) {
            entries.add(PieEntry(skipped, "skip"))
            colors.add(Color.parseColor("#00BE4C"))
        }
        // The label and the formatter never show, because values, entry labels, the description
        // and the legend are all switched off below.
        val dataSet = PieDataSet(entries, "Question Breakup")
        dataSet.setDrawValues(false)
        dataSet.setSliceSpace(2f)
        dataSet.setColors(colors)
        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        pieChart.setDrawEntryLabels(false)
        pieChart.getDescription()?.setEnabled(false)
        pieChart.getLegend()?.setEnabled(false)
        pieChart.setData(data)
        pieChart.invalidate()
    }
}

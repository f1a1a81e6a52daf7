package app.chemistry.result

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ids.ViewIds
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.android.material.textview.MaterialTextView
import com.welvodor.AppController
import com.welvodor.R
import java.math.RoundingMode
import java.text.DecimalFormat
import com.github.mikephil.charting.formatter.PercentFormatter

/**
 * Shows a physics result summary taken from AppController.sessionJson and
 * AppController.selectedClass: three percentage labels, an accuracy label with a progress bar, and
 * a pie chart. All of this work happens once, in bindResults, after the view exists.
 */
class PhysicsResultFragment : Fragment() {

    /**
     * The count fields hold the raw strings read from sessionJson, so bindResults can parse them
     * later with toInt or toFloat. They keep their "0" defaults when either fallback branch runs.
     */
    private var correct = "0"
    private var wrong = "0"
    private var skipped = "0"
    private var marks = "0"
    private var percentile = "0"

    companion object {
        /**
         * Takes no arguments; all data comes from AppController rather than from fragment
         * arguments.
         */
        fun newInstance() = PhysicsResultFragment()
    }

    /**
     * Sum of correct, wrong and the adjusted skipped count. It is only logged and does not drive
     * the percentages, which use fixed divisors.
     */
    private var physicsTotal = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_physics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // bindResults must run here rather than in onCreateView, because every lookup goes through
        // requireView, which throws until onCreateView has returned a view.
        bindResults()
    }

    private fun bindResults() {
        // Logs at error level under the tag check_physics_data; the later count and accuracy logs
        // reuse the same tag.
        Log.e("check_physics_data", "physics " + AppController.sessionJson)
        // There are three outcomes. No session gives a fixed 0/0/100 view. A session with all
        // three counts equal to "0" gives the same fixed view plus a "0 %" accuracy label.
        // Anything else computes real percentages.
        if (AppController.sessionJson != null) {
            // Nothing answered: show the whole pie as skipped
            if (AppController.sessionJson?.getString("correct") == "0" && AppController.sessionJson?.getString(
                    "wrong"
                ) == "0" && AppController.sessionJson?.getString(
                    "skipped"
                ) == "0"
            ) {
                // The fixed values are written straight in as text, so no division or formatting
                // runs on this path.
                requireView().findViewById<TextView>(ViewIds.physicsCorrectPercent)?.text = "0%"
                requireView().findViewById<TextView>(ViewIds.physicsIncorrectPercent)?.text = "0%"
                requireView().findViewById<TextView>(ViewIds.physicsSkipPercent)?.text = "100%"
                requireView().findViewById<MaterialTextView>(ViewIds.accuracyPercent)?.text = "0 %"
                val pieChart = requireView().findViewById<com.github.mikephil.charting.charts.PieChart>(ViewIds.physicsPieChart)
                pieChart?.setUsePercentValues(true)
                pieChart?.setExtraOffsets(5f, 0f, 5f, 5f)
                pieChart?.setDragDecelerationFrictionCoef(0.95f)
                pieChart?.setCenterText("")
                pieChart?.setHoleRadius(70f)
                pieChart?.setHoleColor(Color.WHITE)
                pieChart?.setEntryLabelTextSize(12f)
                pieChart?.animateY(1400, com.github.mikephil.charting.animation.Easing.EaseInOutQuad)
                // All three entries are added even though two are zero. The 100 entry takes the
                // whole ring and the zero entries get no angle.
                val yVals: ArrayList<PieEntry> = ArrayList()
                yVals.add(PieEntry(0f, "physics_correct"))
                yVals.add(PieEntry(0f, "physics_incorrect"))
                yVals.add(PieEntry(100f, "physics_skip"))
                val dataSet = PieDataSet(yVals, "Question Breakup")
                // Slice values are hidden three ways: drawValues is off, the text size is 1 and
                // the text colour is 0, which is fully transparent.
                dataSet.setDrawValues(false)
                dataSet.setDrawIcons(false)
                dataSet.setSliceSpace(2f)
                dataSet.setSelectionShift(5f)
                val colors: ArrayList<Int> = ArrayList()
                colors.add(Color.parseColor("#6665DD"))
                colors.add(Color.parseColor("#FF9900"))
                colors.add(Color.parseColor("#00BE4C"))
                dataSet.setColors(colors)
                var data = PieData(dataSet)
                data.setValueFormatter(PercentFormatter())
                data.setValueTextSize(1f)
                data.setValueTextColor(0)
                pieChart?.setDrawMarkers(false)
                pieChart?.setDrawEntryLabels(false)
                pieChart?.setDrawEntryLabels(false)
                pieChart?.getDescription()?.setEnabled(false)
                pieChart?.getLegend()?.setEnabled(false)
                pieChart?.setData(data)
                pieChart?.invalidate()
            } else {
                // These reads fall back to "0" only when the safe call yields null. A value that
                // is present but not numeric passes through and throws later at toInt or toFloat.
                correct = AppController.sessionJson?.getString("correct") ?: "0"
                wrong = AppController.sessionJson?.getString("wrong") ?: "0"
                marks =
                    AppController.sessionJson?.getString("marks_gained")
                        .toString() + "0" + AppController.sessionJson?.getString("total_marks")
                        .toString()
                // Outside JEE_ADVANCE the first five skipped questions are not counted
                skipped = if(AppController.selectedClass == "JEE_ADVANCE")
                    // In JEE_ADVANCE the raw skipped string is kept. In other classes, for
                    // example, 8 skipped becomes "3" and 4 becomes "0". The !! throws if the value
                    // cannot be read.
                    AppController.sessionJson?.getString("skipped") ?: "0"
                else
                    if (AppController.sessionJson?.getString("skipped")?.toInt()!! <= 5) "0" else
                        AppController.sessionJson?.getString("skipped")?.toInt()?.minus(5).toString()
                percentile = AppController.sessionJson?.getString("percentile") ?: "0"
                // Uses the adjusted skipped value, so outside JEE_ADVANCE this total can be up to
                // five less than the sum of the raw counts.
                physicsTotal = correct.toInt() + wrong.toInt() + skipped.toInt()
                Log.e("check_physics_data", "physicsTotal " + physicsTotal.toString())

                // Each percentage divides by a fixed number chosen by class, not by physicsTotal:
                // 45 for NEET, 18 for JEE_ADVANCE and 25 otherwise. For NEET with 30 correct, 30 /
                // 45 * 100 gives about 66.67. The three values need not add up to 100.
                var physicsCorrectPercentage = if (AppController.selectedClass == "NEET")
                    correct.toFloat() / 45 * 100
                else if(AppController.selectedClass == "JEE_ADVANCE")
                    correct.toFloat() / 18 * 100
                else
                    correct.toFloat() / 25 * 100
                var physicsIncorrectPercentage = if (AppController.selectedClass == "NEET")
                    wrong.toFloat() / 45 * 100
                else if(AppController.selectedClass == "JEE_ADVANCE")
                    wrong.toFloat() / 18 * 100
                else
                    wrong.toFloat() / 25 * 100
                var physicsSkipPercentage = if (AppController.selectedClass == "NEET")
                    skipped.toFloat() / 45 * 100
                else if(AppController.selectedClass == "JEE_ADVANCE")
                    skipped.toFloat() / 18 * 100
                else
                    skipped.toFloat() / 25 * 100

                // "#.##" prints at most two decimals and drops trailing zeros, and FLOOR cuts
                // instead of rounding. So 66.666664 prints as "66.66" and 40.0 prints as "40".
                val df = DecimalFormat("#.##")
                df.roundingMode = RoundingMode.FLOOR

                requireView().findViewById<TextView>(ViewIds.physicsCorrectPercent)?.text =
                    df.format(physicsCorrectPercentage) + "%"
                requireView().findViewById<TextView>(ViewIds.physicsIncorrectPercent)?.text =
                    df.format(physicsIncorrectPercentage) + "%"
                requireView().findViewById<TextView>(ViewIds.physicsSkipPercent)?.text =
                    df.format(physicsSkipPercentage) + "%"

                Log.e("check_physics_data", "physicsSkipPercentage " + physicsSkipPercentage)
                // Accuracy rereads the raw correct and wrong values from sessionJson instead of
                // using the fields, and it ignores skipped questions entirely.
                var totalAttemptQuestions =
                    AppController.sessionJson?.getString("correct")?.toInt()!! + AppController.sessionJson?.getString(
                        "wrong"
                    )?.toInt()!!
                var correctQuestions =
                    AppController.sessionJson?.getString("correct")?.toInt()!!
                // For example, 6 correct and 2 wrong give 6 / 8 * 100 = 75.0. When correct and
                // wrong are both 0 but skipped is not, this becomes 0.0 / 0 on a Double, which
                // yields NaN instead of throwing.
                var accuracy = (correctQuestions.toDouble() / totalAttemptQuestions) * 100

                Log.e("check_physics_data", "attempt " + totalAttemptQuestions.toString() + ", correct " + correctQuestions.toString() + ", accuracy " + accuracy.toString())

                // Kotlin converts NaN to the Int 0, so the bar is empty in the no-attempt case.
                // Fractions are truncated, so 66.67 shows as 66.
                requireView().findViewById<ProgressBar>(ViewIds.accuracyProgress)?.progress = accuracy.toInt()

                // The string form of a NaN Double is exactly "NaN". This check keeps "NaN %" off
                // the label and shows "0 %" instead.
                if (accuracy.toString() == "NaN") {
                    requireView().findViewById<MaterialTextView>(ViewIds.accuracyPercent)?.text = "0 %"
                } else {
                    requireView().findViewById<MaterialTextView>(ViewIds.accuracyPercent)?.text =
                        df.format(accuracy) + " %"
                }

                // Slice angles follow each entry's share of the summed entries, so only the ratio
                // between the three percentages shows in the ring, not their absolute size.
                val pieChart = requireView().findViewById<com.github.mikephil.charting.charts.PieChart>(ViewIds.physicsPieChart)
                pieChart?.setUsePercentValues(true)
                pieChart?.setExtraOffsets(5f, 0f, 5f, 5f)
                pieChart?.setDragDecelerationFrictionCoef(0.95f)

                pieChart?.setCenterText("")

                pieChart?.setHoleRadius(70f)
                pieChart?.setHoleColor(Color.WHITE)
                pieChart?.setEntryLabelTextSize(12f)
                // Animates the chart over 1400 ms; the drawing itself is triggered by the
                // invalidate at the end of the branch.
                pieChart?.animateY(1400, com.github.mikephil.charting.animation.Easing.EaseInOutQuad)

                // Zero entries are left out so that no empty slice or gap is drawn. If all three
                // are 0, the list is empty and the chart has no slices; for example, 0 correct, 0
                // wrong and 3 raw skipped outside JEE_ADVANCE.
                val yVals: ArrayList<PieEntry> = ArrayList()
                if (physicsCorrectPercentage > 0f)
                    yVals.add(PieEntry(physicsCorrectPercentage, "physics_correct"))
                if (physicsIncorrectPercentage > 0f)
                    yVals.add(PieEntry(physicsIncorrectPercentage, "physics_incorrect"))
                if (physicsSkipPercentage > 0f)
                    yVals.add(PieEntry(physicsSkipPercentage, "physics_skip"))

                val dataSet = PieDataSet(yVals, "Question Breakup")
                dataSet.setDrawValues(false)
                // Lets the chart drop the 2f gap when a slice is too thin to show it.
                dataSet.setAutomaticallyDisableSliceSpacing(true)
                dataSet.setSliceSpace(2f)
                dataSet.setSelectionShift(5f)

                // Colours are added under the same three conditions and in the same order as the
                // entries, so the colour at each index stays paired with its slice. Changing one
                // list without the other would shift colours onto the wrong category.
                val colors: ArrayList<Int> = ArrayList()
                if (physicsCorrectPercentage > 0f)
                    colors.add(Color.parseColor("#6665DD"))
                if (physicsIncorrectPercentage > 0f)
                    colors.add(Color.parseColor("#FF9900"))
                if (physicsSkipPercentage > 0f)
                    colors.add(Color.parseColor("#00BE4C"))


                dataSet.setColors(colors)
                val data = PieData(dataSet)
                data.setValueFormatter(PercentFormatter())
                data.setValueTextSize(1f)
                data.setValueTextColor(0)

                pieChart?.setDrawMarkers(false)
                pieChart?.setDrawEntryLabels(false)

                pieChart?.setDrawEntryLabels(false)

                pieChart?.getDescription()?.setEnabled(false)

                pieChart?.getLegend()?.setEnabled(false)

                // setData replaces any earlier data on the chart, and invalidate then asks for a
                // redraw with the new slices.
                pieChart?.setData(data)

                pieChart?.invalidate()
            }
        } else {
            // With no session at all, this shows the same fixed 0/0/100 labels as the all-zero
            // case, but the accuracy label and progress bar keep whatever the layout gave them.
            requireView().findViewById<TextView>(ViewIds.physicsCorrectPercent)?.text = "0%"
            requireView().findViewById<TextView>(ViewIds.physicsIncorrectPercent)?.text = "0%"
            requireView().findViewById<TextView>(ViewIds.physicsSkipPercent)?.text = "100%"
            val pieChart = requireView().findViewById<com.github.mikephil.charting.charts.PieChart>(ViewIds.physicsPieChart)
            pieChart?.setUsePercentValues(true)
            pieChart?.setExtraOffsets(5f, 0f, 5f, 5f)
            pieChart?.setDragDecelerationFrictionCoef(0.95f)
            pieChart?.setCenterText("")
            pieChart?.setHoleRadius(70f)
            pieChart?.setHoleColor(Color.WHITE)
            pieChart?.setEntryLabelTextSize(12f)
            pieChart?.animateY(1400, com.github.mikephil.charting.animation.Easing.EaseInOutQuad)
            // As in the all-zero branch, three entries are always added, and the 100 entry fills
            // the ring on its own.
            val yVals: ArrayList<PieEntry> = ArrayList()
            yVals.add(PieEntry(0f, "physics_correct"))
            yVals.add(PieEntry(0f, "physics_incorrect"))
            yVals.add(PieEntry(100f, "physics_skip"))
            val dataSet = PieDataSet(yVals, "Question Breakup")
            dataSet.setDrawValues(false)
            dataSet.setAutomaticallyDisableSliceSpacing(true)
            dataSet.setSliceSpace(2f)
            dataSet.setSelectionShift(5f)
            val colors: ArrayList<Int> = ArrayList()
            colors.add(Color.parseColor("#6665DD"))
            colors.add(Color.parseColor("#FF9900"))
            colors.add(Color.parseColor("#00BE4C"))
            dataSet.setColors(colors)
            var data = PieData(dataSet)
            data.setValueFormatter(PercentFormatter())
            data.setValueTextSize(1f)
            data.setValueTextColor(0)
            pieChart?.setDrawMarkers(false)
            pieChart?.setDrawEntryLabels(false)
            pieChart?.setDrawEntryLabels(false)
            pieChart?.getDescription()?.setEnabled(false)
            pieChart?.getLegend()?.setEnabled(false)
            pieChart?.setData(data)
            pieChart?.invalidate()
        }
    }
}

/*
 * Maps an x-axis value to the label at its truncated index, so 1.0 gives labelList[1];
 * out-of-range values show a single space.
 */
package com.welvodor.stats

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class LearningTimeLabelFormatter(private val labelList: ArrayList<String>) :
    ValueFormatter() {
    override fun getFormattedValue(
        value: Float,
        axis: AxisBase?,
    ): String =
        if (value.toInt() in 0..<labelList.count()) labelList[value.toInt()] else " "

}

/*
 * Turns an x-axis value into the label at its truncated index, e.g. 2.7 gives labelList[2];
 * anything out of range yields a single space.
 */
package com.welvodor.stats

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class PerformanceLabelFormatter(private val labelList: ArrayList<String>) : ValueFormatter() {
    override fun getFormattedValue(
        value: Float,
        axis: AxisBase?,
    ): String =
        if (value.toInt() in 0..<labelList.count())
            labelList[value.toInt()]
        else " "

}

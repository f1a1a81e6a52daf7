/*
 * Turns a chart axis value into a label by cutting the float to an integer index, for example 2.7
 * becomes 2; out-of-range indexes give a single space.
 */
package com.welvodor.performance

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class LabelAxisFormatter(private val labelList: ArrayList<String>) : ValueFormatter() {
    @Override
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        val index = value.toInt()
        if (index >= 0 && index < labelList.size) {
            return labelList.get(index)
        } else {
            return " "
        }
    }
}

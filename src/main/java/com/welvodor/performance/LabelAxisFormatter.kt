package com.welvodor.performance

import com.github.mikephil.charting.components.AxisBase as a_2
import com.github.mikephil.charting.formatter.ValueFormatter as g_2

/**
 * Maps a float axis position to its label; out-of-range positions get a single space.
 */
class LabelAxisFormatter(private val labelList: ArrayList<String>) : g_2() {
    @Override
    override fun getAxisLabel(value: Float, axis: a_2?): String {
        val index = value.toInt()
        if (index >= 0 && index < labelList.size) {
            return labelList.get(index)
        } else {
            return " "
        }
    }
}

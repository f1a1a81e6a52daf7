/*
 * Formats a y-axis value with the supplied DecimalFormat and appends " min"; with "#.##", 2.5
 * becomes "2.5 min".
 */
package com.welvodor.stats

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DecimalFormat

class LearningTimeValueFormatter(private val format: DecimalFormat) : ValueFormatter() {
    override fun getFormattedValue(
        value: Float,
        axis: AxisBase?,
    ): String {
        return "${format.format(value)} min"
    }

}

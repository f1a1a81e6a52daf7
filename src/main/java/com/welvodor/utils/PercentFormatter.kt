/*
 * Formats chart values as whole percentages, truncating: 42.9 gives "42%".
 */
package com.welvodor.utils

class PercentFormatter: com.github.mikephil.charting.formatter.ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return "${value.toInt()}%"
    }
}

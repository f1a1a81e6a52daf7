// Stand-in for the chart library MPAndroidChart (not served by any registry): turns values into
// the text drawn on axes and above bars or slices.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import java.text.DecimalFormat;

/**
 * Override the narrowest method you need: axis labels go through getAxisLabel, then
 * getFormattedValue(value, axis), then getFormattedValue(value); bar labels through getBarLabel,
 * then getFormattedValue(value).
 */
public abstract class ValueFormatter {
    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.##");

    /** By default at most two decimals, e.g. 2.5 gives "2.5" and 3 gives "3". */
    public String getFormattedValue(float value) {
        // MPAndroidChart's default is String.valueOf(value), so 3 gives "3.0" there.
        return mFormat.format(value);
    }

    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value, axis);
    }

    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }
}

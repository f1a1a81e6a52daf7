// Stand-in for the chart library MPAndroidChart (not served by any registry): percent text.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** One decimal and a percent sign, e.g. 33.333 gives "33.3 %". */
public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}

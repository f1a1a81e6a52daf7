// Stand-in for the chart library MPAndroidChart (not served by any registry): axis labels from a
// list.
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/** Label i of the list at x = i (rounded); "" outside the list. */
public class IndexAxisValueFormatter extends ValueFormatter {
    private final String[] mValues;

    public IndexAxisValueFormatter(Collection<String> values) {
        mValues = values.toArray(new String[0]);
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        // Rounds, so x = 1.6 shows label 2; MPAndroidChart shows none.
        return index >= 0 && index < mValues.length ? mValues[index] : "";
    }
}

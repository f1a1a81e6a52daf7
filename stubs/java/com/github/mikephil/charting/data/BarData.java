// Stand-in for the chart library MPAndroidChart (not served by any registry): the bar sets of a
// bar chart and the bar width.
package com.github.mikephil.charting.data;

import java.util.Arrays;

/** Bar sets plus the width of each bar in x units. */
public class BarData extends ChartData<BarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    /** In x units: 1 fills the space between neighbouring whole x values. */
    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }
}

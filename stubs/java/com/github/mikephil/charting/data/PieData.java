// Stand-in for the chart library MPAndroidChart (not served by any registry): the one slice set of
// a pie chart.
package com.github.mikephil.charting.data;

import java.util.Collections;

/** One pie's slices. */
public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }
}

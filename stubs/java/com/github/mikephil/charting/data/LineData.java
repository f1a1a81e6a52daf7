// Stand-in for the chart library MPAndroidChart (not served by any registry): the lines of a line
// chart.
package com.github.mikephil.charting.data;

import java.util.Arrays;

/** Line sets. */
public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}

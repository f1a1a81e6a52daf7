// Stand-in for the chart library MPAndroidChart (not served by any registry): what a bar renderer
// asks of its chart.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.Transformer;

/** A bar chart as its renderer sees it. */
public interface BarDataProvider {
    BarData getBarData();

    boolean isHighlightFullBarEnabled();

    boolean isDrawBarShadowEnabled();

    Transformer getTransformer(YAxis.AxisDependency axis);

    boolean isInverted(YAxis.AxisDependency axis);
}

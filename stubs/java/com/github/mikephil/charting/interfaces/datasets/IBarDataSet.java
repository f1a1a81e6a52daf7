// Stand-in for the chart library MPAndroidChart (not served by any registry): what a bar renderer
// reads from a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.model.GradientColor;
import java.util.List;

/** A bar data set as a renderer sees it. */
public interface IBarDataSet {
    YAxis.AxisDependency getAxisDependency();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    List<Integer> getColors();

    int getColor();

    int getColor(int index);

    GradientColor getGradientColor();

    List<GradientColor> getGradientColors();

    GradientColor getGradientColor(int index);

    int getBarShadowColor();

    int getBarBorderColor();

    /** In dp. */
    float getBarBorderWidth();
}

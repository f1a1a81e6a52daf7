// Stand-in for the chart library MPAndroidChart (not served by any registry): a y axis.
package com.github.mikephil.charting.components;

/** A y axis on the left or right of the content, labels outside it. */
public class YAxis extends AxisBase {
    /** Which side an axis is on, and which axis a data set is drawn against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    /** Where the labels go relative to the content. */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;

    public YAxis(AxisDependency axis) {
        mAxisDependency = axis;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }
}

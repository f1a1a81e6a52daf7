// Stand-in for the chart library MPAndroidChart (not served by any registry): the data sets of one
// chart and their value ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.ArrayList;
import java.util.List;

/** Data sets plus their x and y ranges (per axis), recomputed by notifyDataChanged(). */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> mDataSets;
    private float mXMin;
    private float mXMax;
    private float mLeftYMin;
    private float mLeftYMax;
    private float mRightYMin;
    private float mRightYMax;

    protected ChartData(List<T> dataSets) {
        mDataSets = new ArrayList<>(dataSets);
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    /** Recomputes the ranges after entries changed. */
    public void notifyDataChanged() {
        mXMin = Float.NaN;
        mXMax = Float.NaN;
        mLeftYMin = Float.NaN;
        mLeftYMax = Float.NaN;
        mRightYMin = Float.NaN;
        mRightYMax = Float.NaN;
        for (T set : mDataSets) {
            boolean left = set.getAxisDependency() == YAxis.AxisDependency.LEFT;
            for (Entry e : set.getValues()) {
                mXMin = min(mXMin, e.getX());
                mXMax = max(mXMax, e.getX());
                if (left) {
                    mLeftYMin = min(mLeftYMin, e.getY());
                    mLeftYMax = max(mLeftYMax, e.getY());
                } else {
                    mRightYMin = min(mRightYMin, e.getY());
                    mRightYMax = max(mRightYMax, e.getY());
                }
            }
        }
    }

    private static float min(float current, float v) {
        return Float.isNaN(current) ? v : Math.min(current, v);
    }

    private static float max(float current, float v) {
        return Float.isNaN(current) ? v : Math.max(current, v);
    }

    /** NaN when there are no entries. */
    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    /** NaN when no entry is drawn against that axis. */
    public float getYMin(YAxis.AxisDependency axis) {
        // Here an axis without entries gives NaN, while the library returns the other axis's value
        // instead.
        return axis == YAxis.AxisDependency.LEFT ? mLeftYMin : mRightYMin;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftYMax : mRightYMax;
    }

    /** Sets the formatter of every data set. */
    public void setValueFormatter(ValueFormatter formatter) {
        for (T set : mDataSets) {
            set.setValueFormatter(formatter);
        }
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) {
            set.setValueTextColor(color);
        }
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        for (T set : mDataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : mDataSets) {
            set.setHighlightEnabled(enabled);
        }
    }
}

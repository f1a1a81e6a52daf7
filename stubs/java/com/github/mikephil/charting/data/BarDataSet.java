// Stand-in for the chart library MPAndroidChart (not served by any registry): a set of bars.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import java.util.List;

/** Bars plus their shadow, border and highlight settings. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private int mBarShadowColor = Color.rgb(215, 215, 215);
    /**
     * These are fixed here with no setters. The library lets both be set, starting from these same
     * defaults.
     */
    private final int mBarBorderColor = Color.BLACK;
    private final float mBarBorderWidth = 0f;
    private int mHighLightAlpha = 120;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return super.getEntryForIndex(index);
    }

    @Override
    public int getBarShadowColor() {
        return mBarShadowColor;
    }

    /** Colour of the full-height shadow behind each bar, when the chart draws shadows. */
    public void setBarShadowColor(int color) {
        mBarShadowColor = color;
    }

    /** Callers set no border, so it stays black and 0 dp wide (not drawn). */
    @Override
    public int getBarBorderColor() {
        return mBarBorderColor;
    }

    @Override
    public float getBarBorderWidth() {
        return mBarBorderWidth;
    }

    /** Alpha (0..255) of a highlighted bar. */
    public int getHighLightAlpha() {
        return mHighLightAlpha;
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }

    /** Callers set no gradients, so this stand-in keeps none: bars get plain colours. */
    @Override
    public GradientColor getGradientColor() {
        return null;
    }

    @Override
    public List<GradientColor> getGradientColors() {
        return null;
    }

    @Override
    public GradientColor getGradientColor(int index) {
        return null;
    }
}

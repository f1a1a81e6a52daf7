// Stand-in for the chart library MPAndroidChart (not served by any registry): a bar chart, bars
// drawn as plain rectangles by its renderer (which setRenderer may replace).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

/** Bars from zero to each entry's value, centred on its x. */
public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {
    private boolean mFitBars;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /** Widens the x range by half a bar on each side so that the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
        invalidate();
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    /** Touch makes the highlights, and this stand-in has no touch: only single bars are marked. */
    @Override
    public boolean isHighlightFullBarEnabled() {
        return false;
    }

    /** Callers turn on no bar shadows, so none are drawn. */
    @Override
    public boolean isDrawBarShadowEnabled() {
        return false;
    }

    @Override
    protected float[] xRange(float dataMin, float dataMax) {
        if (!mFitBars) {
            return super.xRange(dataMin, dataMax);
        }
        float half = mData.getBarWidth() / 2f;
        return new float[] {dataMin - half, dataMax + half};
    }

    @Override
    protected boolean startsAtZero() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        mRenderer.drawData(canvas);
    }

    @Override
    protected void drawValues(Canvas canvas) {
        mRenderer.drawValues(canvas);
    }
}

// Stand-in for the chart library MPAndroidChart (not served by any registry): bar rectangles in
// values, ready to be transformed to pixels.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Four floats per bar (left, top, right, bottom) in values, filled by feed(). */
public class BarBuffer {
    public final float[] buffer;
    private int mIndex;
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;
    private int mDataSetIndex;
    private boolean mInverted;
    private float mBarWidth = 1f;

    public BarBuffer(int size) {
        buffer = new float[size];
    }

    public void setPhases(float phaseX, float phaseY) {
        mPhaseX = phaseX;
        mPhaseY = phaseY;
    }

    public void setDataSet(int index) {
        mDataSetIndex = index;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    /** With an inverted axis a bar's top and bottom swap. */
    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    /** Number of floats filled by the last feed(). */
    public int size() {
        return mIndex;
    }

    /** Fills one rectangle per entry, as many entries as phase x reveals, heights scaled by phase y. */
    public void feed(IBarDataSet data) {
        mIndex = 0;
        int count = (int) Math.ceil(data.getEntryCount() * mPhaseX);
        float half = mBarWidth / 2f;
        for (int i = 0; i < count && mIndex + 3 < buffer.length; i++) {
            BarEntry e = data.getEntryForIndex(i);
            float y = e.getY();
            float top = y >= 0 ? y : 0f;
            float bottom = y <= 0 ? y : 0f;
            if (mInverted) {
                float swap = top;
                top = bottom;
                bottom = swap;
            }
            buffer[mIndex++] = e.getX() - half;
            buffer[mIndex++] = top * mPhaseY;
            buffer[mIndex++] = e.getX() + half;
            buffer[mIndex++] = bottom * mPhaseY;
        }
    }
}

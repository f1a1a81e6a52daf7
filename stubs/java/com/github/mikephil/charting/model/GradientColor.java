// Stand-in for the chart library MPAndroidChart (not served by any registry): a two-colour fill.
package com.github.mikephil.charting.model;

/** The colours at the start (bottom of a bar) and end (top) of a gradient. */
public class GradientColor {
    private final int mStartColor;
    private final int mEndColor;

    public GradientColor(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
    }

    public int getStartColor() {
        return mStartColor;
    }

    public int getEndColor() {
        return mEndColor;
    }
}

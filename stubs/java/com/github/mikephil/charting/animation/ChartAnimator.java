// Stand-in for the chart library MPAndroidChart (not served by any registry). No animation: the
// chart is always drawn whole, so both phases stay at 1.
package com.github.mikephil.charting.animation;

/** The share of the data that a renderer draws, along x and along y. */
public class ChartAnimator {
    private final float mPhaseX = 1f;
    private final float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}

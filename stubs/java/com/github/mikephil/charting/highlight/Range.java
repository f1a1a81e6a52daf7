// Stand-in for the chart library MPAndroidChart (not served by any registry): the y range of one
// part of a stacked bar.
package com.github.mikephil.charting.highlight;

/** From and to, in y values. */
public final class Range {
    public final float from;
    public final float to;

    public Range(float from, float to) {
        this.from = from;
        this.to = to;
    }
}

// Stand-in for the chart library MPAndroidChart (not served by any registry): one bar. This
// stand-in makes single-value bars only, so a bar is never stacked.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Range;

/** One bar: its x position and height. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }

    /** Single-value bars only: there is no constructor for stacks. */
    public boolean isStacked() {
        return false;
    }

    /** The y range of each stack part: none for a single-value bar. */
    public Range[] getRanges() {
        return new Range[0];
    }

    /** Height above zero. */
    public float getPositiveSum() {
        // The library gives 0 for both sums on an unstacked bar; here they follow y.
        return Math.max(getY(), 0f);
    }

    /** Depth below zero, as a positive number. */
    public float getNegativeSum() {
        return Math.max(-getY(), 0f);
    }
}

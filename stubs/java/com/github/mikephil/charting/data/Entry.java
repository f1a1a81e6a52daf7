// Stand-in for the chart library MPAndroidChart (not served by any registry): one data point.
package com.github.mikephil.charting.data;

/** One point: an x position and a y value. */
public class Entry {
    private final float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    @Override
    public String toString() {
        return "Entry, x: " + mX + " y: " + mY;
    }
}

// Stand-in for the chart library MPAndroidChart (not served by any registry): the chart's size and
// the rectangle inside it where data is drawn. No zoom or scroll.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The view's size and its content rectangle (the view less the offsets for axes and labels). */
public class ViewPortHandler {
    private final RectF mContentRect = new RectF();
    private float mChartWidth;
    private float mChartHeight;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
        mContentRect.set(0f, 0f, width, height);
    }

    /** Places the content rectangle the given number of pixels inside each edge of the view. */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight,
            float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop,
                Math.max(offsetLeft, mChartWidth - offsetRight),
                Math.max(offsetTop, mChartHeight - offsetBottom));
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    /** False when pixel x lies left of the content (a pixel of slack for rounding). */
    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1f;
    }

    /** False when pixel x lies right of the content (a pixel of slack for rounding). */
    public boolean isInBoundsRight(float x) {
        return x - 1f <= mContentRect.right;
    }
}

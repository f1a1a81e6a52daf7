// Stand-in for the chart library MPAndroidChart (not served by any registry): maps data values to
// pixels inside the content rectangle, linearly, y growing upwards.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Value-to-pixel mapping for one y axis. */
public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mXRange = 1f;
    private float mYMin;
    private float mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Sets the value ranges that the content rectangle shows; an empty range counts as 1. */
    public void prepare(float xMin, float xMax, float yMin, float yMax) {
        mXMin = xMin;
        // An empty or reversed range counts as 1 here; MPAndroidChart gives an empty range a zero
        // scale and mirrors a reversed one.
        mXRange = xMax > xMin ? xMax - xMin : 1f;
        mYMin = yMin;
        mYRange = yMax > yMin ? yMax - yMin : 1f;
    }

    public float pixelX(float x) {
        RectF content = mViewPortHandler.getContentRect();
        return content.left + (x - mXMin) / mXRange * content.width();
    }

    public float pixelY(float y) {
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - (y - mYMin) / mYRange * content.height();
    }

    /** Transforms (x, y) pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = pixelX(pts[i]);
            pts[i + 1] = pixelY(pts[i + 1]);
        }
    }

    /** Transforms a rectangle of values in place; a higher value comes out nearer the top. */
    public void rectValueToPixel(RectF r) {
        float left = pixelX(r.left);
        float right = pixelX(r.right);
        float top = pixelY(r.top);
        float bottom = pixelY(r.bottom);
        r.set(Math.min(left, right), Math.min(top, bottom), Math.max(left, right),
                Math.max(top, bottom));
    }
}

// Stand-in for the chart library MPAndroidChart (not served by any registry): what every chart
// part (axis, legend, description) has.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** On/off, text size (dp) and text colour. */
public abstract class ComponentBase {
    private boolean mEnabled = true;
    private float mTextSize = 10f;
    private int mTextColor = Color.BLACK;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /** In dp. */
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}

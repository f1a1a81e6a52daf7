// Stand-in for the chart library MPAndroidChart (not served by any registry): the x axis.
package com.github.mikephil.charting.components;

/** The x axis: labels above or below the content, optionally rotated. */
public class XAxis extends AxisBase {
    /** Where the labels go. */
    public enum XAxisPosition {
        /**
         * Only two of the library's five label positions exist here.
         */
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private float mLabelRotationAngle;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    /** In degrees. */
    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }

    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }
}

// Stand-in for the chart library MPAndroidChart (not served by any registry): the slices of a pie.
package com.github.mikephil.charting.data;

import java.util.List;

/** Slices plus the gap between them and the room kept for a raised slice. */
public class PieDataSet extends DataSet<PieEntry> {
    private float mSliceSpace;
    private float mSelectionShift = 18f;
    private boolean mAutomaticallyDisableSliceSpacing;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Gap between slices, in dp. */
    public float getSliceSpace() {
        return mSliceSpace;
    }

    public void setSliceSpace(float space) {
        // Only negatives are clamped here; the library also caps the gap at 20 dp.
        mSliceSpace = Math.max(0f, space);
    }

    /** Room left around the pie for a raised slice, in dp. */
    public float getSelectionShift() {
        return mSelectionShift;
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public boolean isAutomaticallyDisableSliceSpacingEnabled() {
        return mAutomaticallyDisableSliceSpacing;
    }

    /** Slices too narrow for the gap are drawn without it. */
    public void setAutomaticallyDisableSliceSpacing(boolean enabled) {
        mAutomaticallyDisableSliceSpacing = enabled;
    }
}

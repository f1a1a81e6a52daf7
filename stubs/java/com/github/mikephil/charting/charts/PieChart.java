// Stand-in for the chart library MPAndroidChart (not served by any registry): a pie chart drawn
// as plain arcs with an optional hole, centre text, slice labels and value texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.Utils;

/**
 * Slices in entry order clockwise from the top, each the entry's share of the sum of all values.
 * With percent values on, value texts show that share (0..100) instead of the value.
 */
public class PieChart extends Chart<PieData> {
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private boolean mUsePercentValues;
    private CharSequence mCenterText = "";
    private float mHoleRadius = 50f;
    private int mHoleColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;
    private boolean mDrawEntryLabels = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlicePaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    /** In percent of the pie's radius; 0 for no hole. */
    public float getHoleRadius() {
        return mHoleRadius;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
        invalidate();
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
        invalidate();
    }

    /** In dp. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
        invalidate();
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
        invalidate();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        if (set == null) {
            return;
        }
        float left = Utils.convertDpToPixel(mExtraLeftOffset);
        float top = Utils.convertDpToPixel(mExtraTopOffset);
        float right = getWidth() - Utils.convertDpToPixel(mExtraRightOffset);
        float bottom = getHeight() - Utils.convertDpToPixel(mExtraBottomOffset);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float radius = Math.min(right - left, bottom - top) / 2f
                - Utils.convertDpToPixel(set.getSelectionShift());
        if (radius <= 0f) {
            return;
        }
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0f;
        int slices = 0;
        for (PieEntry e : set.getValues()) {
            if (e.getValue() > 0f) {
                total += e.getValue();
                slices++;
            }
        }
        float holeRadius = radius * mHoleRadius / 100f;
        float gap = slices > 1
                ? (float) Math.toDegrees(Utils.convertDpToPixel(set.getSliceSpace()) / radius) : 0f;
        float[] midAngles = new float[set.getEntryCount()];
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
            float value = set.getEntryForIndex(i).getValue();
            float sweep = value > 0f ? value / total * 360f : 0f;
            midAngles[i] = angle + sweep / 2f;
            if (sweep > 0f) {
                float g = set.isAutomaticallyDisableSliceSpacingEnabled() && sweep <= gap * 2f
                        ? 0f : gap;
                mSlicePaint.setColor(set.getColor(i));
                canvas.drawArc(mOval, angle + g / 2f, sweep - g, true, mSlicePaint);
            }
            angle += sweep;
        }
        if (holeRadius > 0f) {
            mSlicePaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, holeRadius, mSlicePaint);
        }
        if (mCenterText.length() > 0) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(Utils.convertDpToPixel(12f));
            canvas.drawText(mCenterText.toString(), cx, cy + mTextPaint.getTextSize() / 3f,
                    mTextPaint);
        }
        if (total <= 0f) {
            return;
        }
        float textRadius = holeRadius > 0f ? (radius + holeRadius) / 2f : radius * 0.6f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            if (e.getValue() <= 0f) {
                continue;
            }
            double rad = Math.toRadians(midAngles[i]);
            float x = cx + (float) (textRadius * Math.cos(rad));
            float y = cy + (float) (textRadius * Math.sin(rad));
            if (mDrawEntryLabels && e.getLabel() != null) {
                mTextPaint.setColor(Color.WHITE);
                mTextPaint.setTextSize(Utils.convertDpToPixel(mEntryLabelTextSize));
                canvas.drawText(e.getLabel(), x, y, mTextPaint);
                y += mTextPaint.getTextSize();
            }
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? e.getValue() / total * 100f : e.getValue();
                mTextPaint.setColor(set.getValueTextColor());
                mTextPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
                canvas.drawText(set.getValueFormatter().getFormattedValue(value), x, y, mTextPaint);
            }
        }
    }
}

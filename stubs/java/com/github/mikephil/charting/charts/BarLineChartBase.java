// Stand-in for the chart library MPAndroidChart (not served by any registry): a chart with an x
// axis and two y axes, drawn plainly (grid, axis lines, labels, then the data). No zoom, drag or
// scale gestures: those settings are kept only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Lays out the content rectangle (custom offsets, or room for the axis labels), sets the axes'
 * ranges from the data, and draws grid lines, data, axis lines, labels and value texts.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridBackgroundPaint = new Paint();
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawGridBackground;
    private float[] mViewPortOffsets;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    /** This stand-in draws every y axis upright (higher values nearer the top). */
    public boolean isInverted(YAxis.AxisDependency axis) {
        return false;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    /** Fills the content rectangle light grey behind the grid. */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    /** Fixed offsets of the content rectangle from the view's edges, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortOffsets = new float[] {left, top, right, bottom};
        invalidate();
    }

    /** The x range drawn; bar charts widen it by half a bar. */
    protected float[] xRange(float dataMin, float dataMax) {
        return new float[] {dataMin, dataMax};
    }

    /** Whether the y axes always include zero (bars grow from it). */
    protected boolean startsAtZero() {
        return false;
    }

    /** Draws the data inside the content rectangle. */
    protected abstract void drawData(Canvas canvas);

    /** Draws the value texts. */
    protected abstract void drawValues(Canvas canvas);

    @Override
    protected void drawChart(Canvas canvas) {
        float xMin = mData.getXMin();
        float xMax = mData.getXMax();
        if (Float.isNaN(xMin)) {
            xMin = 0f;
            xMax = 1f;
        }
        float[] xr = xRange(xMin, xMax);
        if (xr[1] <= xr[0]) {
            xr = new float[] {xr[0] - 0.5f, xr[1] + 0.5f};
        }
        mXAxis.calculate(xr[0], xr[1]);
        calculateY(mAxisLeft, YAxis.AxisDependency.LEFT, YAxis.AxisDependency.RIGHT);
        calculateY(mAxisRight, YAxis.AxisDependency.RIGHT, YAxis.AxisDependency.LEFT);

        layoutContent();
        mLeftAxisTransformer.prepare(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(),
                mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
        mRightAxisTransformer.prepare(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(),
                mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum());

        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            canvas.drawRect(content, mGridBackgroundPaint);
        }
        drawGrid(canvas);
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();
        drawAxisLines(canvas);
        drawLabels(canvas);
        drawValues(canvas);
    }

    /** Range of one y axis from the sets drawn against it (else the other axis's), 10% spare. */
    private void calculateY(YAxis axis, YAxis.AxisDependency own, YAxis.AxisDependency other) {
        float min = mData.getYMin(own);
        float max = mData.getYMax(own);
        if (Float.isNaN(min)) {
            min = mData.getYMin(other);
            max = mData.getYMax(other);
        }
        if (Float.isNaN(min)) {
            min = 0f;
            max = 1f;
        }
        if (startsAtZero()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        float range = max - min;
        if (range == 0f) {
            range = Math.abs(max) > 0f ? Math.abs(max) : 1f;
        }
        if (!(startsAtZero() && min == 0f)) {
            min -= range * 0.1f;
        }
        if (!(startsAtZero() && max == 0f)) {
            max += range * 0.1f;
        }
        axis.calculate(min, max);
    }

    private boolean labelsShown(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private void setLabelPaint(AxisBase axis) {
        mLabelPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        mLabelPaint.setColor(axis.getTextColor());
    }

    private float widestLabel(YAxis axis) {
        setLabelPaint(axis);
        float widest = 0f;
        for (float v : axis.getEntries()) {
            widest = Math.max(widest,
                    mLabelPaint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
        }
        return widest;
    }

    private void layoutContent() {
        if (mViewPortOffsets != null) {
            mViewPortHandler.restrainViewPort(mViewPortOffsets[0], mViewPortOffsets[1],
                    mViewPortOffsets[2], mViewPortOffsets[3]);
            return;
        }
        float pad = Utils.convertDpToPixel(5f);
        float min = Utils.convertDpToPixel(10f);
        float left = Utils.convertDpToPixel(mExtraLeftOffset);
        float top = Utils.convertDpToPixel(mExtraTopOffset);
        float right = Utils.convertDpToPixel(mExtraRightOffset);
        float bottom = Utils.convertDpToPixel(mExtraBottomOffset);
        left += labelsShown(mAxisLeft) ? widestLabel(mAxisLeft) + 2 * pad : min;
        right += labelsShown(mAxisRight) ? widestLabel(mAxisRight) + 2 * pad : min;
        float xLabelHeight = 0f;
        if (labelsShown(mXAxis)) {
            setLabelPaint(mXAxis);
            xLabelHeight = mLabelPaint.getTextSize() + 2 * pad;
        }
        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            bottom += Math.max(min, xLabelHeight);
            top += min;
        } else {
            top += Math.max(min, xLabelHeight);
            bottom += min;
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    private void drawGrid(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mLinePaint.setColor(mXAxis.getGridColor());
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(mXAxis.getGridLineWidth()));
            for (float v : mXAxis.getEntries()) {
                float x = mLeftAxisTransformer.pixelX(v);
                canvas.drawLine(x, content.top, x, content.bottom, mLinePaint);
            }
        }
        for (YAxis axis : new YAxis[] {mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) {
                continue;
            }
            Transformer trans = getTransformer(axis.getAxisDependency());
            mLinePaint.setColor(axis.getGridColor());
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(axis.getGridLineWidth()));
            for (float v : axis.getEntries()) {
                float y = trans.pixelY(v);
                canvas.drawLine(content.left, y, content.right, y, mLinePaint);
            }
        }
    }

    private void drawAxisLines(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mXAxis.getAxisLineColor());
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(mXAxis.getAxisLineWidth()));
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, mLinePaint);
        }
        for (YAxis axis : new YAxis[] {mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || !axis.isDrawAxisLineEnabled()) {
                continue;
            }
            mLinePaint.setColor(axis.getAxisLineColor());
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(axis.getAxisLineWidth()));
            float x = axis.getAxisDependency() == YAxis.AxisDependency.LEFT
                    ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, mLinePaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        float pad = Utils.convertDpToPixel(5f);
        if (labelsShown(mXAxis)) {
            setLabelPaint(mXAxis);
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float y = bottom ? content.bottom + pad + mLabelPaint.getTextSize() : content.top - pad;
            for (float v : mXAxis.getEntries()) {
                float x = mLeftAxisTransformer.pixelX(v);
                String text = mXAxis.getValueFormatter().getAxisLabel(v, mXAxis);
                if (mXAxis.getLabelRotationAngle() != 0f) {
                    canvas.save();
                    canvas.rotate(mXAxis.getLabelRotationAngle(), x, y);
                    canvas.drawText(text, x, y, mLabelPaint);
                    canvas.restore();
                } else {
                    canvas.drawText(text, x, y, mLabelPaint);
                }
            }
        }
        for (YAxis axis : new YAxis[] {mAxisLeft, mAxisRight}) {
            if (!labelsShown(axis)) {
                continue;
            }
            setLabelPaint(axis);
            boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
            mLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? content.left - pad : content.right + pad;
            Transformer trans = getTransformer(axis.getAxisDependency());
            for (float v : axis.getEntries()) {
                float y = trans.pixelY(v) + mLabelPaint.getTextSize() / 3f;
                canvas.drawText(axis.getValueFormatter().getAxisLabel(v, axis), x, y, mLabelPaint);
            }
        }
    }
}

// Stand-in for the chart library MPAndroidChart (not served by any registry): a line chart, each
// set drawn as straight segments between its points.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/** Lines through the entries in list order, optionally filled below and with point circles. */
public class LineChart extends BarLineChartBase<LineData> {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = trans.pixelX(e.getX());
                float y = trans.pixelY(e.getY());
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                // The fill always reaches the content's bottom edge here, whereas MPAndroidChart's
                // default fill formatter stops at zero for a set that has both positive and
                // negative values.
                float base = mViewPortHandler.contentBottom();
                Path fill = new Path(line);
                fill.lineTo(trans.pixelX(set.getEntryForIndex(set.getEntryCount() - 1).getX()),
                        base);
                fill.lineTo(trans.pixelX(set.getEntryForIndex(0).getX()), base);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(line, mPaint);
            // Circles here are always solid, with a fixed 4 dp radius and the line's colours,
            // whereas MPAndroidChart takes the set's circle radius, circle colours and hole
            // settings.
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                float radius = Utils.convertDpToPixel(4f);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    mPaint.setColor(set.getColor(i));
                    canvas.drawCircle(trans.pixelX(e.getX()), trans.pixelY(e.getY()), radius,
                            mPaint);
                }
            }
        }
    }

    /** Each set's value texts a few dp above its points. */
    @Override
    protected void drawValues(Canvas canvas) {
        float gap = Utils.convertDpToPixel(5f);
        for (LineDataSet set : mData.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()),
                        trans.pixelX(e.getX()), trans.pixelY(e.getY()) - gap, mValuePaint);
            }
        }
    }
}

/*
 * Draws an MPAndroidChart bar chart whose bars, shadows and highlights are rounded rectangles
 * sharing one corner radius in pixels. The radius is read from the view's styled attributes at
 * inflation and can be replaced through setRadius. Either way it is fixed into a new
 * RoundedBarRenderer that becomes the chart's renderer. That renderer reuses the base
 * BarChartRenderer's paints, bar buffers and view-port bounds checks, and draws each rectangle
 * with drawRoundRect.
 */
package com.welvodor.customBarChart

import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import com.github.mikephil.charting.charts.BarChart
import app.ids.StyleableIds
import com.github.mikephil.charting.highlight.Range
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.Utils

class RoundedBarChart(context: Context, attrs: AttributeSet) : BarChart(context, attrs) {
    init {
        readStyleAttributes(context, attrs)
    }
    /**
     * Reads the first attribute of the RoundedBarChart styleable as a pixel size, defaulting to 0,
     * which gives square corners. recycle sits in finally so the TypedArray is released even if
     * setRadius throws.
     */
    private fun readStyleAttributes(context: Context, attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            StyleableIds.RoundedBarChart,
            0, 0
        )
        try {
            setRadius(
                typedArray.getDimensionPixelSize(
                    0,
                    0
                )
            )
        } finally {
            typedArray.recycle()
        }
    }
    /**
     * The radius is immutable inside a renderer, so each call builds and installs a fresh renderer
     * instead of changing the current one.
     */
    fun setRadius(radius: Int) {
        setRenderer(RoundedBarRenderer(this, animator, viewPortHandler, radius))
    }
    private inner class RoundedBarRenderer(
        chart: BarDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler,
        private val radius: Int,
    ) : BarChartRenderer(chart, animator, viewPortHandler) {
        /**
         * Scratch rectangle reused for every shadow, so drawing allocates nothing per bar.
         */
        private val barRect = RectF()
        override fun drawHighlighted(c: Canvas, indices: Array<Highlight>) {
            val barData = mChart.barData
            for (high in indices) {
                val set = barData.getDataSetByIndex(high.dataSetIndex)
                if (set == null || !set.isHighlightEnabled) {
                    continue
                }
                val e = set.getEntryForXValue(high.x, high.y)
                if (!isInBoundsX(e, set)) {
                    continue
                }
                val trans: Transformer = mChart.getTransformer(set.axisDependency)
                mHighlightPaint.color = set.highLightColor
                mHighlightPaint.alpha = set.highLightAlpha
                val y1: Float
                val y2: Float
                // For a stacked entry with full-bar highlighting, the span runs from positiveSum
                // down to minus negativeSum. Stack values [3, -2, 4] give positiveSum 7 and
                // negativeSum 2, so the highlight covers 7 to -2.
                if (high.stackIndex >= 0 && e.isStacked) {
                    if (!mChart.isHighlightFullBarEnabled) {
                        // Without full-bar highlighting only the selected stack segment is drawn.
                        val range: Range = e.ranges[high.stackIndex]
                        y1 = range.from
                        y2 = range.to
                    } else {
                        y1 = e.positiveSum
                        y2 = -e.negativeSum
                    }
                } else {
                    // An unstacked bar is highlighted from its value down to the zero baseline.
                    y1 = e.y
                    y2 = 0f
                }
                // Converts the value-space span, half a bar width either side of x, into a pixel
                // rectangle in mBarRect. setHighlightDrawPos then records that rectangle's
                // position for the highlight.
                prepareBarHighlight(e.x, y1, y2, barData.barWidth / 2f, trans)
                setHighlightDrawPos(high, mBarRect)
                // Uses the same radius as the bars so the highlight matches their outline.
                c.drawRoundRect(mBarRect, radius.toFloat(), radius.toFloat(), mHighlightPaint)
            }
        }
        protected override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, i: Int) {
            val trans: Transformer = mChart.getTransformer(dataSet.axisDependency)
            mBarBorderPaint.color = dataSet.barBorderColor
            // The border width is configured in dp and converted to pixels, and a border is drawn
            // only when that width is positive.
            mBarBorderPaint.strokeWidth = Utils.convertDpToPixel(dataSet.barBorderWidth)
            val drawBorder = dataSet.barBorderWidth > 0f
            val phaseX = mAnimator.phaseX
            val phaseY = mAnimator.phaseY
            if (mChart.isDrawBarShadowEnabled) {
                mShadowPaint.color = dataSet.barShadowColor
                val barWidthHalf = mChart.barData.barWidth / 2.0f
                var j = 0
                // Only the part revealed by the animation phase is drawn: entryCount 10 at phaseX
                // 0.35 gives ceil(3.5) = 4, capped at entryCount.
                val count = Math.min(
                    Math.ceil(
                        (dataSet.entryCount *
                                phaseX).toDouble()
                    ).toInt(),
                    dataSet.entryCount
                )
                while (j < count) {
                    val e = dataSet.getEntryForIndex(j)
                    // Only the horizontal edges go through the transformer. After conversion, top
                    // and bottom are set directly in pixels so the shadow fills the whole content
                    // height.
                    barRect.left = e.x - barWidthHalf
                    barRect.right = e.x + barWidthHalf
                    trans.rectValueToPixel(barRect)
                    // Bars failing isInBoundsLeft are skipped, and the first bar failing
                    // isInBoundsRight ends the loop.
                    if (!mViewPortHandler.isInBoundsLeft(barRect.right)) {
                        j++
                        continue
                    }
                    if (!mViewPortHandler.isInBoundsRight(barRect.left)) break
                    barRect.top = mViewPortHandler.contentTop()
                    barRect.bottom = mViewPortHandler.contentBottom()
                    c.drawRoundRect(barRect, radius.toFloat(), radius.toFloat(), mShadowPaint)
                    j++
                }
            }
            // After feed and pointValuesToPixel, the buffer holds four pixel values per bar: left,
            // top, right, bottom. Index j = 8 is therefore the third bar, and j / 4 = 2 selects
            // its color.
            val buffer = mBarBuffers[i]
            buffer.setPhases(phaseX, phaseY)
            buffer.setDataSet(i)
            buffer.setInverted(mChart.isInverted(dataSet.axisDependency))
            buffer.setBarWidth(mChart.barData.barWidth)
            buffer.feed(dataSet)
            trans.pointValuesToPixel(buffer.buffer)
            // With one color, the paint is set once before the loop and is not touched per bar.
            val singleColor: Boolean = dataSet.colors.size == 1
            if (singleColor) {
                mRenderPaint.color = dataSet.color
            }
            var j = 0
            val size = buffer.size()
            while (j < size) {
                // A bar whose right edge (j + 2) lies left of the view port is skipped. The first
                // bar whose left edge (j) lies past the right edge ends the loop.
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
                    j += 4
                    continue
                }
                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) break
                if (!singleColor) {
                    mRenderPaint.color = dataSet.getColor(j / 4)
                }
                if (dataSet.gradientColor != null) {
                    val gradient = dataSet.gradientColor
                    // A vertical gradient from the bar's bottom to its top. A per-bar gradient
                    // from gradientColors below replaces it, because it is assigned afterwards.
                    mRenderPaint.shader = LinearGradient(
                        buffer.buffer[j], buffer.buffer[j + 3],
                        buffer.buffer[j], buffer.buffer[j + 1],
                        gradient.startColor, gradient.endColor, Shader.TileMode.MIRROR
                    )
                }
                // The per-bar gradient is chosen by bar index j / 4, like the per-bar color.
                if (dataSet.gradientColors != null) {
                    mRenderPaint.shader = LinearGradient(
                        buffer.buffer[j], buffer.buffer[j + 3],
                        buffer.buffer[j], buffer.buffer[j + 1],
                        dataSet.getGradientColor(j / 4).startColor, dataSet.getGradientColor(j / 4).endColor, Shader.TileMode.MIRROR
                    )
                }
                // The fill is drawn first so that the border, drawn with the same rounded
                // rectangle, sits on top of it.
                c.drawRoundRect(
                    buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
                    buffer.buffer[j + 3], radius.toFloat(), radius.toFloat(), mRenderPaint
                )
                if (drawBorder) {
                    c.drawRoundRect(
                        buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
                        buffer.buffer[j + 3], radius.toFloat(), radius.toFloat(), mBarBorderPaint
                    )
                }
                j += 4
            }
        }
    }
}

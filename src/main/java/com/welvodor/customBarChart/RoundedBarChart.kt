package com.welvodor.customBarChart

import a9.g_2
import a9.j_2
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import com.github.mikephil.charting.charts.BarChart
import app.ids.StyleableIds
import u8.i_2
import z8.b_2

/**
 * BarChart whose bars, highlights and bar shadows are all drawn as rounded rectangles with one
 * corner radius in pixels.
 */
class RoundedBarChart(context: Context, attrs: AttributeSet) : BarChart(context, attrs) {
    init {
        readStyleAttributes(context, attrs)
    }
    /**
     * The radius comes from index 0 of the styleable set and defaults to 0, which gives square
     * corners.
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
            // Recycled in finally so the typed array is released even if setRadius throws.
            typedArray.recycle()
        }
    }
    /**
     * Each call installs a new renderer, because a renderer's radius is fixed.
     */
    fun setRadius(radius: Int) {
        setRenderer(RoundedBarRenderer(this, animator, viewPortHandler, radius))
    }
    private inner class RoundedBarRenderer(
        chart: v8.a_2, animator: p8.a_2, viewPortHandler: j_2,
        private val radius: Int,
    ) : b_2(chart, animator, viewPortHandler) {
        /**
         * Reused for every shadow bar so that drawing allocates nothing per bar.
         */
        private val barRect = RectF()
        override fun d(c: Canvas, indices: Array<u8.c_2>) {
            val barData = h.barData
            for (high in indices) {
                val set = barData.e(high.c())
                if (set == null || !set.C0()) {
                    continue
                }
                val e = set.r(high.g(), high.i())
                if (!h(e, set)) {
                    continue
                }
                val trans: g_2 = h.e(set.w0())
                d.color = set.u0()
                d.alpha = set.l0()
                val y1: Float
                val y2: Float
                // For a non-stacked highlight, the bar spans from the entry value down to zero.
                if (high.f() >= 0 && e.n()) {
                    if (!h.d()) {
                        // Stacked entries are only handled with full-bar highlighting.
                        val range: i_2 = e.l()[high.f()]
                        throw NullPointerException()
                    }
                    y1 = e.k()
                    y2 = -e.i()
                } else {
                    y1 = e.d()
                    y2 = 0f
                }
                // Half the bar width goes on each side of the entry's x.
                l(e.h(), y1, y2, barData.y() / 2f, trans)
                m(high, i)
                c.drawRoundRect(i, radius.toFloat(), radius.toFloat(), d)
            }
        }
        protected override fun j(c: Canvas, dataSet: w8.a_2, i: Int) {
            val trans: g_2 = h.e(dataSet.w0())
            l.color = dataSet.p()
            l.strokeWidth = a9.i_2.e(dataSet.x())
            val drawBorder = dataSet.x() > 0f
            val phaseX = b.d()
            val phaseY = b.e()
            if (h.b()) {
                k.color = dataSet.X()
                val barWidthHalf = h.barData.y() / 2.0f
                var j = 0
                // Only the part revealed by the animation phase is drawn: y0() of 10 at phaseX
                // 0.35 gives ceil(3.5) = 4, capped at y0().
                val count = Math.min(
                    Math.ceil(
                        (dataSet.y0() *
                                phaseX).toDouble()
                    ).toInt(),
                    dataSet.y0()
                )
                while (j < count) {
                    val e = dataSet.L(j)
                    barRect.left = e.h() - barWidthHalf
                    barRect.right = e.h() + barWidthHalf
                    trans.m(barRect)
                    // Bars failing a_5.z are skipped, and the first bar failing a_5.A ends the
                    // loop.
                    if (!a_5.z(barRect.right)) {
                        j++
                        continue
                    }
                    if (!a_5.A(barRect.left)) break
                    barRect.top = a_5.j()
                    barRect.bottom = a_5.f()
                    c.drawRoundRect(barRect, radius.toFloat(), radius.toFloat(), k)
                    j++
                }
            }
            // The buffer holds four floats per bar (left, top, right, bottom), so j steps by 4 and
            // j / 4 is the bar index; j = 8 is bar 2.
            val buffer = j[i]
            buffer.b(phaseX, phaseY)
            buffer.g(i)
            buffer.h(h.a(dataSet.w0()))
            buffer.f(h.barData.y())
            buffer.e(dataSet)
            trans.h(buffer.b)
            // With a single color the paint is set once; otherwise it is set per bar.
            val singleColor: Boolean = dataSet.e0().size == 1
            if (singleColor) {
                this.c.color = dataSet.A0()
            }
            var j = 0
            val size = buffer.c()
            while (j < size) {
                if (!a_5.z(buffer.b[j + 2])) {
                    j += 4
                    continue
                }
                if (!a_5.A(buffer.b[j])) break
                if (!singleColor) {
                    this.c.color = dataSet.S(j / 4)
                }
                if (dataSet.D() != null) {
                    val gradient = dataSet.D()
                    // A vertical gradient from the bar's bottom to its top. A per-bar gradient
                    // from m0 below replaces it, because it is assigned afterwards.
                    this.c.shader = LinearGradient(
                        buffer.b[j], buffer.b[j + 3],
                        buffer.b[j], buffer.b[j + 1],
                        gradient.b(), gradient.a(), Shader.TileMode.MIRROR
                    )
                }
                if (dataSet.m0() != null) {
                    this.c.shader = LinearGradient(
                        buffer.b[j], buffer.b[j + 3],
                        buffer.b[j], buffer.b[j + 1],
                        dataSet.F0(j / 4).b(), dataSet.F0(j / 4).a(), Shader.TileMode.MIRROR
                    )
                }
                c.drawRoundRect(
                    buffer.b[j], buffer.b[j + 1], buffer.b[j + 2],
                    buffer.b[j + 3], radius.toFloat(), radius.toFloat(), this.c
                )
                // The border is drawn over the fill with the same radius, only when its width is
                // above 0.
                if (drawBorder) {
                    c.drawRoundRect(
                        buffer.b[j], buffer.b[j + 1], buffer.b[j + 2],
                        buffer.b[j + 3], radius.toFloat(), radius.toFloat(), l
                    )
                }
                j += 4
            }
        }
    }
}

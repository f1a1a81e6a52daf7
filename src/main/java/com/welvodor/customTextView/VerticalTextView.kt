/*
 * onMeasure and onDraw work as a pair. Measuring with swapped specs gives a box as tall as the
 * text is long, and drawing rotates the text layout into that box.
 */
package com.welvodor.customTextView

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView drawn turned a quarter turn anticlockwise, reading bottom to top, as a chart's axis
 * title. It measures with width and height swapped, so the layout gives it the room the turned text
 * needs.
 */
class VerticalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height limit becomes the text's line length, and the result is then swapped
        // back into place.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // The canvas moves to the bottom edge and turns -90 degrees, so the text runs up the view,
        // with padding applied in the turned frame. Only the layout is drawn, so compound
        // drawables are not.
        canvas.translate(0f, height.toFloat())
        canvas.rotate(-90f)
        canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
        layout?.draw(canvas)
        canvas.restore()
    }
}

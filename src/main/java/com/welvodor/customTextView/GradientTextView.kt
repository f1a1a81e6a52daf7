/*
 * Sets a horizontal LinearGradient as the text paint's shader, so each glyph takes the colour at
 * its x position. CLAMP holds the end colours outside the range from 0 to the width.
 */
package com.welvodor.customTextView

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.welvodor.R

/**
 * A TextView whose text is painted with a left-to-right gradient from gradient_text_start to
 * gradient_text_end. The gradient spans the view's width, so it is rebuilt whenever the layout
 * changes size.
 */
class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The gradient is rebuilt only when the bounds change, since its end point is the width.
        // Text changes that keep the same size reuse the old gradient.
        if (changed) {
            paint.shader = LinearGradient(
                0f, 0f, width.toFloat(), 0f,
                ContextCompat.getColor(context, R.color.gradient_text_start),
                ContextCompat.getColor(context, R.color.gradient_text_end),
                Shader.TileMode.CLAMP
            )
        }
    }
}

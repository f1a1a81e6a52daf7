/*
 * PlainShapeLayer stores the bounds and the state it is handed and draws nothing. FirstShapeLayer
 * and SecondShapeLayer add nothing to it, so both paint nothing.
 */
package app.shape

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import app.drawable.StyledDrawable

/**
 * One layer of a shape: it takes the bounds, the drawable's state and draws along the outline.
 */
interface ShapeLayer {
    fun setBounds(bounds: Rect)
    fun draw(canvas: Canvas, outlinePath: Path)
    fun updateState(newDrawableState: StyledDrawable.DrawableState)
}

/**
 * A layer that keeps the bounds and state it is given and draws nothing of its own.
 */
abstract class PlainShapeLayer(private var drawableState: StyledDrawable.DrawableState) : ShapeLayer {
    /**
     * Starts as an empty Rect. setBounds keeps the caller's Rect object itself, not a copy, so
     * later edits to that Rect show here.
     */
    private var bounds = Rect()

    override fun setBounds(bounds: Rect) {
        this.bounds = bounds
    }

    override fun draw(canvas: Canvas, outlinePath: Path) {}

    override fun updateState(newDrawableState: StyledDrawable.DrawableState) {
        drawableState = newDrawableState
    }
}

/** The lower layer of a CompositeShape. */
class FirstShapeLayer(drawableState: StyledDrawable.DrawableState) : PlainShapeLayer(drawableState)

/** The upper layer of a CompositeShape. */
class SecondShapeLayer(drawableState: StyledDrawable.DrawableState) : PlainShapeLayer(drawableState)

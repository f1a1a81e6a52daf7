/*
 * CompositeShape passes each ShapeLayer call to two layers built from the same starting state.
 * Bounds, drawing and state updates reach FirstShapeLayer first and then SecondShapeLayer, so the
 * second paints over the first on the canvas. Both layers also receive the same outline path.
 */
package app.shape

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import app.drawable.StyledDrawable

public class CompositeShape(drawableState: StyledDrawable.DrawableState) : ShapeLayer {
    public override fun setBounds(bounds: Rect) {
        for (layer in layers) {
            layer.setBounds(bounds)
        }
    }

    public override fun draw(canvas: Canvas, outlinePath: Path) {
        for (layer in layers) {
            layer.draw(canvas, outlinePath)
        }
    }

    public override fun updateState(newDrawableState: StyledDrawable.DrawableState) {
        for (layer in layers) {
            layer.updateState(newDrawableState)
        }
    }

    private val layers: List<ShapeLayer>

    init {
        layers = listOf(
                FirstShapeLayer(drawableState), SecondShapeLayer(drawableState))
    }
}

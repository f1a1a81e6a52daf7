/*
 * Removes a path's area from a canvas clip, using clipOutPath on API 26 and above and the
 * deprecated DIFFERENCE clip op below it.
 */
package viewutil

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Region
import android.os.Build

object CanvasClipper {

    @Suppress("DEPRECATION")
    fun clipOut(canvas: Canvas, path: Path): Boolean {
        return if (Build.VERSION.SDK_INT >= 26) canvas.clipOutPath(path) else canvas.clipPath(path, Region.Op.DIFFERENCE)
    }
}

/*
 * Receiver of a Bitmap that says whether it needs alpha enabled.
 */
package bitmaps

import android.graphics.Bitmap

interface BitmapTarget {
    fun accept(bitmap: Bitmap)
    fun hasAlpha(): Boolean
}

/*
 * Passes the Bitmap held in a CloseableReference to a BitmapTarget, first enabling alpha on it
 * when the target asks, and returns true only when delivery happened.
 */
package bitmaps

import android.graphics.Bitmap
import com.facebook.common.references.CloseableReference as ImageReference

object BitmapHelper {
    @JvmStatic
    fun deliver(target: BitmapTarget?, bitmapReference: ImageReference<Bitmap>?): Boolean {
        // Either null argument returns false.
        return when {
            target == null -> false
            bitmapReference == null -> false
            else -> {
                val bitmap = bitmapReference.get()
                if (target.hasAlpha()) {
                    bitmap.setHasAlpha(true)
                }
                target.accept(bitmap)
                true
            }
        }
    }
}

/*
 * Suspending helper that loads a bitmap for a path through AppController, passing the fixed
 * arguments 0, 0 and false.
 */
package practice

import android.graphics.Bitmap
import com.welvodor.AppController

private suspend fun loadBitmapCoroutine(path: String): Bitmap? =
    AppController.getInstance().loadBitmap(path, 0, 0, false)

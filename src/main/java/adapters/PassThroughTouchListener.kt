/*
 * Touch listener that never consumes events, leaving them to the view's normal touch handling.
 */
package adapters

import android.view.MotionEvent
import android.view.View

internal class PassThroughTouchListener: View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }
}

/*
 * Touch listener that never consumes a touch, so the view's own handling still runs.
 */
package adapters

import android.view.MotionEvent
import android.view.View

class NoOpTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }
}

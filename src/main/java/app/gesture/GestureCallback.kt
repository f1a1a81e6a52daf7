/*
 * Gesture start passes a view and a no-argument function; end passes nothing.
 */
package app.gesture

import android.view.View

interface GestureCallback {
    fun onGestureStart(view: View, onNewDataArrived: () -> Unit)
    fun onGestureEnd()
}

package com.welvodor.liveclassvideo

import android.view.MotionEvent
import android.view.View

// Leaves every touch to the WebView itself
class WebTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Returning false leaves the event unconsumed, so the WebView still handles it.
        return false
    }
}

/*
 * Two argument-free callbacks, one for touch down and one for touch up.
 */
package app.gesture

interface OnTouchCallback {
    fun onTouchDown()
    fun onTouchUp()
}

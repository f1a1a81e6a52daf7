/*
 * Callback contract for start and finish signals, plus separate message and error text.
 */
package app.callback2

interface RequestStatusListener {
    fun onStart()
    fun onFinish()
    fun showMessage(message: String)
    fun showError(message: String)
}

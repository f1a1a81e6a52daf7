/*
 * Listener for an action's start, stop, dismissal, and tagged success or failure messages.
 */
package listeners3

interface ActionListener {
    fun onStart2()
    fun onStop()
    fun onSuccess(message: String, tag: String)
    fun onFailure(message: String, tag: String)
    fun onDismiss()
}

/*
 * Declares a single no-argument callback that signals the underlying data has changed.
 */
package payment.callback

interface RefreshListener {
    fun onDataChanged()
}

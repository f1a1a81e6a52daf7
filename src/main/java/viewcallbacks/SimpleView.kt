/*
 * Basic screen callbacks for loading state, toasts, nullable errors and closing dialogs.
 */
package viewcallbacks

interface SimpleView {
    fun setLoading(loading: Boolean)
    fun showToast(message: String)
    fun showError(error: String?)
    fun dismissDialog()

}

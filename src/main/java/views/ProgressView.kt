/*
 * Three no-argument callbacks for showing and hiding loading, and empty states.
 */
package views

interface ProgressView {
    fun showLoading()
    fun hideLoading()
    fun showEmpty()
}

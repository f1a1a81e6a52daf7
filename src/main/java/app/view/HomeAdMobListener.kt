/*
 * View contract for spinner, progress, loading, empty and visibility state changes.
 */
package app.view

interface HomeAdMobListener {
    fun showSpinner()
    fun setProgress(progress: Int)
    fun hideSpinner()
    fun setLoading(loading: Boolean)
    fun showEmpty()
    fun setVisible(visible: Boolean)
}

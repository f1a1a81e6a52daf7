/*
 * Extends BaseViewListener with one action callback that takes a LogsFragment.
 */
package listeners

interface ViewListener : BaseViewListener {
    fun onAction(logsFragment: LogsFragment)
}

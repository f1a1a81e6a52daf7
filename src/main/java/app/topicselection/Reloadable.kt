/*
 * Declares a single onRefresh hook for implementers to reload their content.
 */
package app.topicselection

interface Reloadable {
    fun onRefresh()
}

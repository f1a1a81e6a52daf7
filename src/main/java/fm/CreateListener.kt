/*
 * Implemented by the hosting screen; each call is a one-way request returning nothing.
 */
package fm

/**
 * What the recommendations fragments ask of their screen once it is created: the toolbar title
 * and the diagnostic test's report and solutions.
 */
interface CreateListener {
    fun setTitle(title: String)
    fun openDiagnosticReport()
    fun openSolutions()
}

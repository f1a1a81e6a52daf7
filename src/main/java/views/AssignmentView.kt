/*
 * Display contract for a list of ExploreModule items and error messages.
 */
package views

import app.model.ExploreModule

interface AssignmentView {
    fun showAssignments(assignments: List<ExploreModule>)
    fun showError(message: String)
}

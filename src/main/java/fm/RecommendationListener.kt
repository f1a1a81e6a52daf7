/*
 * One-way requests returning nothing; showAssignments receives the Module list to display.
 */
package fm

import app.model.Module

/**
 * What the recommendation cards ask of the screen that shows them.
 */
interface RecommendationListener {
    fun showAssignments(assignments: List<Module>)
    fun triggerEventCount()
    fun showHomeAndPlans()
}

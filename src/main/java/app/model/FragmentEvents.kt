/*
 * A fun interface, so a lambda that takes the position string can implement it.
 */
package app.model

/**
 * Told by a study-step fragment when it has put its content on screen, so the host can start
 * timing the step.
 */
fun interface FragmentEvents {
    fun onContentShown(position: String)
}

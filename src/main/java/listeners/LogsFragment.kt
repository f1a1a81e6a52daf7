/*
 * A single one-way request; the implementing screen decides how plans open.
 */
package listeners

/**
 * A screen that can send the user to the subscription plans, for example from a locked test.
 */
interface LogsFragment {
    fun openPlans()
}

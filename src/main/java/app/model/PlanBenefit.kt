/*
 * Holds one benefit, flags for which of three tiers include it, and its display values.
 */
package app.model

data class PlanBenefit(
    val name: String,
    val hasBronze: Boolean,
    val hasGold: Boolean,
    val hasSilver: Boolean,
    val icon: Int,
    val image: Int,
    val description: String
)

/*
 * The adapter is created with the fragment, before any view exists, and lives as long as the
 * fragment does.
 */
package app.topicselection

import adapters.PlanDiscountAdapter
import androidx.fragment.app.Fragment

/**
 * The plans page that PlanCountdownTimer counts down on: its plan durations are redrawn when the
 * offer ends.
 */
class SubscriptionFragment : Fragment() {
    val planDurationAdapter = PlanDiscountAdapter()
}

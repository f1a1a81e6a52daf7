/*
 * Supplies a new PlanAdapter2 each time the lambda is invoked.
 */
package app.topicselection

import adapters.PlanAdapter2

val StatsSupplier: () -> PlanAdapter2 = { PlanAdapter2() }

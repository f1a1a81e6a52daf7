/*
 * Supplies a new BenefitsAdapter2 each time the lambda is invoked.
 */
package app.topicselection

import adapters.BenefitsAdapter2

val HistorySupplier: () -> BenefitsAdapter2 = { BenefitsAdapter2() }

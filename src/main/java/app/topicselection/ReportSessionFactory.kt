package app.topicselection

import adapters.BenefitTextAdapter

/**
 * Each call builds a new BenefitTextAdapter; no instance is shared between callers.
 */
val ReportSessionFactory: () -> BenefitTextAdapter = { BenefitTextAdapter() }

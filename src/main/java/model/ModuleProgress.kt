package model

/** A module's practice sections as the practice start shows them: each one's status (NO_DATA hides it). */
data class ModuleProgress(
    var exercise1Status: String? = null,
    var exercise2Status: String? = null,
    var thirdSectionStatus: String? = null,
    var fourthSectionStatus: String? = null
)

/*
 * Holds a module's identity, its section statuses and a lock flag.
 */
package app.model

/**
 * Every parameter has a default, so it can be built empty; only the three section statuses and the
 * lock flag can change afterwards.
 */
data class Module(
    val mileStoneId: String? = "",
    val moduleNum: String? = "",
    val moduleName: String? = "",
    val status: String? = "",
    var conceptStatus: String? = "",
    var solvedExampleStatus: String? = "",
    var practiceQuestionStatus: String? = "",
    val type: String? = "",
    val conceptThumbnail: String? = "",
    var isPermanentLock: Boolean = false
)

/*
 * Represents one explore module, linking class, subject, topic, concept and module ids to
 * per-section load status strings, totals and an optional nested ExploreModuleData.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * The last three properties take the keys total_concept, total_solved_example and total_practice,
 * so their Kotlin names differ from the JSON. Every parameter has a default, so Kotlin generates a
 * no-argument constructor that Gson can use, and keys missing from the JSON keep their empty, zero
 * or null defaults.
 */
data class ExploreModule(
    @SerializedName("class_id")
    var classId: String="",

    @SerializedName("concept_id")
    var conceptId: String="",

    @SerializedName("concept_involved")
    var conceptInvolved: String="",

    @SerializedName("created_date")
    var createdDate: String="",

    @SerializedName("explore_module_data")
    var exploreModuleData: ExploreModuleData?=null,

    @SerializedName("id")
    var id: String="",

    @SerializedName("load_status_concept")
    var loadStatusConcept: String="",

    @SerializedName("load_status_practice_question")
    var loadStatusPracticeQuestion: String="",

    @SerializedName("load_status_solved_example")
    var loadStatusSolvedExample: String="",

    @SerializedName("module_id")
    var moduleId: String="",

    @SerializedName("module_name")
    var moduleName: String="",

    @SerializedName("subject_id")
    var subjectId: String="",

    @SerializedName("topic_id")
    var topicId: String="",

    @SerializedName("concept_thumbnail")
    var conceptThumbnail: String="",

    @SerializedName("total_concept")
    var videoCount: Int=0,

    @SerializedName("total_solved_example")
    var examplesCount: Int=0,

    @SerializedName("total_practice")
    var exerciseCount: Int=0
)

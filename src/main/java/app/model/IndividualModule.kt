/*
 * Holds one module record parsed from JSON by Gson. Each @SerializedName key maps a snake_case
 * JSON field onto a camelCase property. Identifiers, names and dates are fixed vals. Load states,
 * statuses, positions and score counts are vars, so they can be updated in place after parsing.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so there is no no-argument constructor and every field must be
 * passed when building one in code. As a data class, its equals, hashCode and copy cover all
 * properties, vars included, so changing status or marks on an instance held in a HashSet or used
 * as a map key changes its hash. The nullable Int fields are null when their JSON key is absent,
 * so read them with a fallback such as practicePosition ?: 0.
 */
data class IndividualModule(
    @SerializedName("class_id")
    val classId: String,
    @SerializedName("concept_id")
    val conceptId: String,
    @SerializedName("concept_involved")
    val conceptInvolved: String,

    @SerializedName("created_date")
    val createdDate: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("load_status_concept")
    var loadStatusConcept: String,
    @SerializedName("load_status_practice_question")
    var loadStatusPracticeQuestion: String,
    @SerializedName("load_status_solved_example")
    var loadStatusSolvedExample: String,
    @SerializedName("module_id")
    val moduleId: String,
    @SerializedName("module_name")
    val moduleName: String,
    @SerializedName("subject_id")
    val subjectId: String,

    @SerializedName("topic_id")
    val topicId: String,
    @SerializedName("updated_date")
    val updatedDate: String,

    @SerializedName("status")
    var status : String?,
    @SerializedName("concept_status")
    var conceptStatus : String?,
    @SerializedName("solved_example_status")
    var solvedExampleStatus : String?,
    @SerializedName("practice_question_status")
    var practiceQuestionStatus : String?,

    @SerializedName("solved_example_position")
    var solvedExamplePosition : Int?,

    @SerializedName("practice_position")
    var practicePosition : Int?,


    @SerializedName("total_solved_example")
    var totalSolvedExample : Int?,
    @SerializedName("total_practice_question")
    var totalPracticeQuestion : Int?,

    @SerializedName("marks")
    var marks: Int?,

    @SerializedName("attempted")
    var attempted : Int?,

    @SerializedName("correct")
    var correct : Int?,

    @SerializedName("completed_steps")
    var completedSteps: Int?

)

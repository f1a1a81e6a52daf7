package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * No property has a default, so every argument must be passed. The status, position and count
 * fields are nullable, so null is kept apart from 0 or "". Mutable properties still take part in
 * the generated equals and hashCode.
 */
data class IndividualModule(
    @c_2("class_id")
    val classId: String,
    @c_2("concept_id")
    val conceptId: String,
    @c_2("concept_involved")
    val conceptInvolved: String,

    @c_2("created_date")
    val createdDate: String,
    @c_2("id")
    val id: String,
    @c_2("load_status_concept")
    var loadStatusConcept: String,
    @c_2("load_status_practice_question")
    var loadStatusPracticeQuestion: String,
    @c_2("load_status_solved_example")
    var loadStatusSolvedExample: String,
    @c_2("module_id")
    val moduleId: String,
    @c_2("module_name")
    val moduleName: String,
    @c_2("subject_id")
    val subjectId: String,

    @c_2("topic_id")
    val topicId: String,
    @c_2("updated_date")
    val updatedDate: String,

    @c_2("status")
    var status : String?,
    @c_2("concept_status")
    var conceptStatus : String?,
    @c_2("solved_example_status")
    var solvedExampleStatus : String?,
    @c_2("practice_question_status")
    var practiceQuestionStatus : String?,

    @c_2("solved_example_position")
    var solvedExamplePosition : Int?,

    @c_2("practice_position")
    var practicePosition : Int?,


    @c_2("total_solved_example")
    var totalSolvedExample : Int?,
    @c_2("total_practice_question")
    var totalPracticeQuestion : Int?,

    @c_2("marks")
    var marks: Int?,

    @c_2("attempted")
    var attempted : Int?,

    @c_2("correct")
    var correct : Int?,

    @c_2("completed_steps")
    var completedSteps: Int?

)

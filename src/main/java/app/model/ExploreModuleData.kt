/*
 * Carries one module's attempt and section statuses with marks, milestone counts, percentage and
 * question totals, nested in ExploreModule under explore_module_data.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so there is no no-argument constructor and Gson must build the
 * object without running one; a key missing from the JSON then leaves an Int at 0 and a String at
 * null. The three read-only counts share their JSON keys with the matching counts in
 * ExploreModule.
 */
data class ExploreModuleData(
    @SerializedName("attempt_status")
    var attemptStatus: String?,

    @SerializedName("concept_status")
    var conceptStatus: String?,

    @SerializedName("easy_practice_question_status")
    var easyPracticeQuestionStatus: String?,

    @SerializedName("hard_practice_question_status")
    var hardPracticeQuestionStatus: String?,

    @SerializedName("journey_id")
    var journeyId: String?,

    @SerializedName("marks_gained")
    var marksGained: Int,

    @SerializedName("milestone_progress_achived")
    var milestoneProgressAchived: Int,

    @SerializedName("milestone_progress_total")
    var milestoneProgressTotal: Int,

    @SerializedName("percentage")
    var percentage: Int,

    @SerializedName("solved_example_status")
    var solvedExampleStatus: String?,

    @SerializedName("status")
    var status: String?,

    @SerializedName("total_easy_practice_question")
    var totalEasyPracticeQuestion: Int,

    @SerializedName("total_hard_practice_question")
    var totalHardPracticeQuestion: Int,

    @SerializedName("total_marks")
    var totalMarks: Int,

    @SerializedName("total_concept")
    val videoCount: Int,

    @SerializedName("total_solved_example")
    val examplesCount: Int,

    @SerializedName("total_practice")
    val exerciseCount: Int
)

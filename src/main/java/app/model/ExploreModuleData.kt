package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * The strings are nullable, but the Int marks, totals and counts are non-null with no defaults, so
 * each must be supplied. The count keys map to renamed read-only properties, as in ExploreModule.
 */
data class ExploreModuleData(
    @c_2("attempt_status")
    var attemptStatus: String?,

    @c_2("concept_status")
    var conceptStatus: String?,

    @c_2("easy_practice_question_status")
    var easyPracticeQuestionStatus: String?,

    @c_2("hard_practice_question_status")
    var hardPracticeQuestionStatus: String?,

    @c_2("journey_id")
    var journeyId: String?,

    @c_2("marks_gained")
    var marksGained: Int,

    @c_2("milestone_progress_achived")
    var milestoneProgressAchived: Int,

    @c_2("milestone_progress_total")
    var milestoneProgressTotal: Int,

    @c_2("percentage")
    var percentage: Int,

    @c_2("solved_example_status")
    var solvedExampleStatus: String?,

    @c_2("status")
    var status: String?,

    @c_2("total_easy_practice_question")
    var totalEasyPracticeQuestion: Int,

    @c_2("total_hard_practice_question")
    var totalHardPracticeQuestion: Int,

    @c_2("total_marks")
    var totalMarks: Int,

    @c_2("total_concept")
    val videoCount: Int,

    @c_2("total_solved_example")
    val examplesCount: Int,

    @c_2("total_practice")
    val exerciseCount: Int
)

package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * All five fields are nullable with no defaults, so each must be passed.
 */
data class ExamType(
    @c_2("created_date")
    var createdDate: String?,

    @c_2("exam_type")
    var examType: String?,

    @c_2("id")
    var id: String?,

    @c_2("question_difficulty")
    var questionDifficulty: String?,

    @c_2("stream_id")
    var streamId: String?
)

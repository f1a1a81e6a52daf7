/*
 * Describes an exam type taken from JSON, with Gson binding each snake_case key to a nullable
 * String property.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class ExamType(
    @SerializedName("created_date")
    var createdDate: String?,

    @SerializedName("exam_type")
    var examType: String?,

    @SerializedName("id")
    var id: String?,

    @SerializedName("question_difficulty")
    var questionDifficulty: String?,

    @SerializedName("stream_id")
    var streamId: String?
)

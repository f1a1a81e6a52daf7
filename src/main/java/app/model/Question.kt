/*
 * Holds one question as Gson reads it, with nullable properties so that absent JSON keys simply
 * stay null.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * A plain class, so equality is by identity; every property starts null and Gson sets even the val
 * ones reflectively.
 */
class Question {
    @SerializedName("id")
    val id: String? = null

    @SerializedName("user_id")
    val userId: String? = null

    @SerializedName("name")
    val name: String? = null

    /**
     * One of four var properties, so it can be replaced after parsing.
     */
    @SerializedName("image")
    var image: String? = null

    @SerializedName("image_size")
    val imageSize: String? = null

    @SerializedName("text")
    val text: String? = null

    @SerializedName("ocr_text")
    val ocrText: String? = null

    @SerializedName("contributed_by")
    var contributedBy: ContrubutedByData? = null

    @SerializedName("question_stats")
    var questionStats: QuestionStatsData? = null

    @SerializedName("ai_module_text")
    var aiModuleText: AiModuleText? = null

    @SerializedName("rating")
    val rating: String? = null

    @SerializedName("got_answer")
    val gotAnswer: String? = null

    @SerializedName("userimage")
    val userImage: String? = null

    @SerializedName("bookmark_status")
    val bookmarkStatus: String? = null

    @SerializedName("teacher_answer")
    val teacherAnswer: String? = null

    /**
     * Null when the key is absent, which callers must tell apart from an empty list.
     */
    @SerializedName("solutions")
    val solutions: List<Solution>? = null

    @SerializedName("question_difficulty")
    val questionDifficulty: String? = null

    /**
     * Position and total come as nullable Ints, unlike rating, got_answer and skipped, which stay
     * strings.
     */
    @SerializedName("current_position")
    val currentPosition: Int? = null

    @SerializedName("total")
    val total: Int? = null

    @SerializedName("skipped")
    val skipped: String? = null
}

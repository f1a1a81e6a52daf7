package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Plain class, not a data class, so equals compares identity. Every property defaults to null, so
 * any field may be absent.
 */
class Question {
    @c_2("id")
    val id: String? = null

    @c_2("user_id")
    val userId: String? = null

    @c_2("name")
    val name: String? = null

    @c_2("image")
    var image: String? = null

    @c_2("image_size")
    val imageSize: String? = null

    @c_2("text")
    val text: String? = null

    @c_2("ocr_text")
    val ocrText: String? = null

    @c_2("contributed_by")
    var contributedBy: ContrubutedByData? = null

    @c_2("question_stats")
    var questionStats: QuestionStatsData? = null

    @c_2("ai_module_text")
    var aiModuleText: AiModuleText? = null

    @c_2("rating")
    val rating: String? = null

    @c_2("got_answer")
    val gotAnswer: String? = null

    /**
     * The key here is lowercase userimage, unlike the camelCase property name.
     */
    @c_2("userimage")
    val userImage: String? = null

    @c_2("bookmark_status")
    val bookmarkStatus: String? = null

    @c_2("teacher_answer")
    val teacherAnswer: String? = null

    @c_2("solutions")
    val solutions: List<Solution>? = null

    @c_2("question_difficulty")
    val questionDifficulty: String? = null

    @c_2("current_position")
    val currentPosition: Int? = null

    @c_2("total")
    val total: Int? = null

    @c_2("skipped")
    val skipped: String? = null
}

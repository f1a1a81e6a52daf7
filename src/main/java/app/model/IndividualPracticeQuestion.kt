/*
 * Describes one practice question with its text, image, posting user, teacher answer, bookmark
 * flag and list of solutions, filled from JSON by Gson through the @SerializedName keys.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 * A key missing from the JSON then keeps its default: an empty string for most fields, null for
 * solutions, and "0" for bookmarkStatus.
 */
data class IndividualPracticeQuestion(
    @SerializedName(("created_date"))
    var createdDate: String = "",
    @SerializedName(("got_the_answer"))
    var gotTheAnswer: String = "",
    @SerializedName(("id"))
    var id: String = "",
    @SerializedName(("image"))
    var image: String = "",
    @SerializedName(("image_size"))
    var imageSize: String = "",
    @SerializedName(("module_id"))
    var moduleId: String = "",
    @SerializedName(("ocr_text"))
    var ocrText: String = "",
    @SerializedName(("post_id"))
    var postId: String = "",
    @SerializedName(("question_difficulty"))
    var questionDifficulty: String = "",
    @SerializedName(("text"))
    var text: String = "",
    @SerializedName(("updated_date"))
    var updatedDate: String = "",
    @SerializedName(("user_image"))
    var userImage: String = "",
    @SerializedName(("user_name"))
    var userName: String = "",
    @SerializedName(("teacher_answer"))
    var teacherAnswer: String = "",
    @SerializedName(("solutions"))
    var solutions: List<Solution>? = null,
    @SerializedName(("bookmark_status"))
    var bookmarkStatus: String = "0"
    )

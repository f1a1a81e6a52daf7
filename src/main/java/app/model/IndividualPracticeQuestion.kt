package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field has a default, so a no-argument constructor exists. solutions stays null rather than
 * an empty list when unset. bookmarkStatus starts at "0" while every other String starts at "".
 */
data class IndividualPracticeQuestion(
    @c_2(("created_date"))
    var createdDate: String = "",
    @c_2(("got_the_answer"))
    var gotTheAnswer: String = "",
    @c_2(("id"))
    var id: String = "",
    @c_2(("image"))
    var image: String = "",
    @c_2(("image_size"))
    var imageSize: String = "",
    @c_2(("module_id"))
    var moduleId: String = "",
    @c_2(("ocr_text"))
    var ocrText: String = "",
    @c_2(("post_id"))
    var postId: String = "",
    @c_2(("question_difficulty"))
    var questionDifficulty: String = "",
    @c_2(("text"))
    var text: String = "",
    @c_2(("updated_date"))
    var updatedDate: String = "",
    @c_2(("user_image"))
    var userImage: String = "",
    @c_2(("user_name"))
    var userName: String = "",
    @c_2(("teacher_answer"))
    var teacherAnswer: String = "",
    @c_2(("solutions"))
    var solutions: List<Solution>? = null,
    @c_2(("bookmark_status"))
    var bookmarkStatus: String = "0"
    )

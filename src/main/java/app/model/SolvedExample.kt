package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Does not override equals or hashCode, so two instances with the same values compare unequal.
 * Omitted strings default to "", bookmark status to "0", and the video to null.
 */
class SolvedExample(
    @c_2("milestone_id")
    private val _milestoneId: String? = "",
    @c_2("journey_id")
    private val _journeyId: String? = "",
    @c_2("user_id")
    private val _userId: String? = "",
    @c_2("solved_example_id")
    var solvedExampleId: String? = "",
    @c_2("post_id")
    var postId: String? = "",
    @c_2("status")
    private val _status: String? = "",
    @c_2("image")
    var image: String? = "",
    @c_2("text")
    var text: String? = "",
    @c_2("user_image")
    var userImage: String? = "",
    @c_2("user_name")
    private val _userName: String? = "",
    @c_2("rating")
    private val _rating: String? = "",
    @c_2("got_the_answer")
    var gotTheAnswer: String? = "",
    @c_2("bookmark_status")
    private val _bookmarkStatus: String? = "0",
    @c_2("image_size")
    var imageSize: String? = "",
    @c_2("ocr_text")
    var ocrText: String? = "",
    @c_2("solved_example_video_id")
    var solvedExampleVideoId: String? = "",
    @c_2("solved_example_video")
    var solvedExampleVideo: SolvedExampleVideo? = null,
)

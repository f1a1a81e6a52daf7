/*
 * Holds one solved example mapped from JSON keys through SerializedName, with its text, image, OCR
 * text, author details, rating, bookmark status and an optional nested video. It overrides neither
 * equals nor hashCode, so two instances are equal only when they are the same object.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-arg constructor. The private
 * underscore properties have no accessors and can be read only inside the class.
 */
class SolvedExample(
    @SerializedName("milestone_id")
    private val _milestoneId: String? = "",
    @SerializedName("journey_id")
    private val _journeyId: String? = "",
    @SerializedName("user_id")
    private val _userId: String? = "",
    @SerializedName("solved_example_id")
    var solvedExampleId: String? = "",
    @SerializedName("post_id")
    var postId: String? = "",
    @SerializedName("status")
    private val _status: String? = "",
    @SerializedName("image")
    var image: String? = "",
    @SerializedName("text")
    var text: String? = "",
    @SerializedName("user_image")
    var userImage: String? = "",
    @SerializedName("user_name")
    private val _userName: String? = "",
    @SerializedName("rating")
    private val _rating: String? = "",
    @SerializedName("got_the_answer")
    var gotTheAnswer: String? = "",
    @SerializedName("bookmark_status")
    private val _bookmarkStatus: String? = "0",
    @SerializedName("image_size")
    var imageSize: String? = "",
    @SerializedName("ocr_text")
    var ocrText: String? = "",
    @SerializedName("solved_example_video_id")
    var solvedExampleVideoId: String? = "",
    @SerializedName("solved_example_video")
    var solvedExampleVideo: SolvedExampleVideo? = null,
)

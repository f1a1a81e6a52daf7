/*
 * Holds one solved example as read from JSON, with each property bound to its snake_case key
 * through the JsonKey alias for SerializedName; every field is a mutable String except the
 * trailing video pair.
 */
package app.model

import com.google.gson.annotations.SerializedName as JsonKey

data class IndividualSolvedExample(


    @JsonKey("created_date")
    var createdDate: String,

    @JsonKey("got_the_answer")
    var gotTheAnswer: String,

    @JsonKey("id")
    var id: String,

    @JsonKey("image")
    var image: String,

    @JsonKey("image_size")
    var imageSize: String,

    @JsonKey("module_id")
    var moduleId: String,

    @JsonKey("ocr_text")
    var ocrText: String,

    @JsonKey("post_id")
    var postId: String,

    @JsonKey("text")
    var text: String,

    @JsonKey("updated_date")
    var updatedDate: String,

    @JsonKey("user_image")
    var userImage: String,

    @JsonKey("user_name")
    var userName: String,



    @JsonKey("solved_example_video_id")
    var solvedExampleVideoId: String?,

    @JsonKey("solved_example_video")
    var solvedExampleVideo: SolvedExampleVideo?

)

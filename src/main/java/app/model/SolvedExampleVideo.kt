package app.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Model class representing a Solved Example Video.
 */
data class SolvedExampleVideo(

    @field:JsonKey("avg_rating")
    var avgRating: String? = "",

    @field:JsonKey("created_date")
    var createdDate: String? = "",

    @field:JsonKey("dislikecount")
    var dislikeCount: String? = "",

    @field:JsonKey("id")
    var id: String? = "",

    @field:JsonKey("language")
    var language: String? = "",

    @field:JsonKey("likecount")
    var likeCount: String? = "",

    @field:JsonKey("published")
    var published: String? = "",

    @field:JsonKey("relevance")
    var relevance: String? = "",

    @field:JsonKey("report_status")
    var reportStatus: String? = "",

    @field:JsonKey("similarity_score")
    var similarityScore: String? = "",

    @field:JsonKey("thumbnail_image")
    var thumbnail_image: String? = "",

    @field:JsonKey("topic_id")
    var topicId: String? = "",

    @field:JsonKey("updated_date")
    var updatedDate: String? = "",

    @field:JsonKey("video_definition")
    var video_definition: String? = "",

    @field:JsonKey("video_description")
    var videoDescription: String? = "",

    @field:JsonKey("video_duration")
    var videoDuration: String? = "",

    @field:JsonKey("video_id")
    var videoId: String? = "",

    @field:JsonKey("video_title")
    var videoTitle: String? = "",

    @field:JsonKey("viewcount")
    var viewCount: String? = ""
)

/*
 * Holds one resource record that Gson fills from JSON, with each annotated property bound to the
 * snake_case key in its JsonKey annotation. Most values stay strings, even counts, ratings and
 * dates, so callers must parse them before doing arithmetic. data is a list of untyped items and
 * language can hold any JSON value.
 */
package app.data

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * isSelected and isClicked have no JsonKey, so Gson matches them by their own names; as data class
 * properties they also count in equals() and hashCode().
 */
data class Resource(
    @JsonKey("avg_rating")
    var avgRating: String,
    @JsonKey("concept_id")
    var conceptId: String,
    @JsonKey("created_date")
    var createdDate: String,
    @JsonKey("data")
    var data: List<Any?>,
    @JsonKey("dislikecount")
    var dislikecount: String,
    @JsonKey("id")
    var id: String,
    @JsonKey("journey_id")
    var journeyId: String,
    @JsonKey("language")
    var language: Any,
    @JsonKey("likecount")
    var likecount: String,
    @JsonKey("module_id")
    var moduleId: String,
    @JsonKey("post_id")
    var postId: String,
    @JsonKey("published")
    var published: String,
    @JsonKey("question_order")
    var questionOrder: String,
    @JsonKey("relevance")
    var relevance: String,
    @JsonKey("report_status")
    var reportStatus: String,
    @JsonKey("section_type")
    var sectionType: String,
    @JsonKey("similarity_score")
    var similarityScore: String,
    @JsonKey("solved_example_id")
    var solvedExampleId: String,
    @JsonKey("status")
    var status: String,
    @JsonKey("thumbnail_image")
    var thumbnailImage: String,
    @JsonKey("time_taken")
    var timeTaken: String,
    @JsonKey("topic_id")
    var topicId: String,
    @JsonKey("updated_date")
    var updatedDate: String,
    @JsonKey("video_definition")
    var videoDefinition: String,
    @JsonKey("video_description")
    var videoDescription: String,
    @JsonKey("video_duration")
    var videoDuration: String,
    @JsonKey("video_id")
    var videoId: String,
    @JsonKey("video_title")
    var videoTitle: String,
    @JsonKey("viewcount")
    var viewcount: String,
    var isSelected: Boolean,
    var isClicked: Boolean
)

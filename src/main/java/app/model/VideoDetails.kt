/*
 * Holds metadata for one video as parsed from JSON; every property is a nullable String defaulting
 * to empty, including the counts, duration and rating.
 */
package app.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * so a deserializer can build an instance and keep the empty-string defaults for absent keys. As a
 * plain class rather than a data class, it compares by identity, not field by field.
 */
class VideoDetails(
        @JsonKey("id")
        var id: String? = "",

        @JsonKey("topic_id")
        var topicId: String? = "",

        @JsonKey("concept_id")
        var conceptId: String? = "",

        @JsonKey("video_id")
        var videoId: String? = "",

        @JsonKey("video_title")
        var videoTitle: String? = "",

        @JsonKey("video_description")
        var videoDescription: String? = "",

        @JsonKey("thumbnail_image")
        var thumbnailImage: String? = "",

        @JsonKey("video_duration")
        var videoDuration: String? = "",

        @JsonKey("video_definition")
        var videoDefinition: String? = "",

        @JsonKey("viewcount")
        var viewCount: String? = "",

        @JsonKey("likecount")
        var likeCount: String? = "",

        @JsonKey("dislikecount")
        var dislikeCount: String? = "",

        @JsonKey("published")
        var published: String? = "",

        @JsonKey("created_date")
        var createdDate: String? = "",

        @JsonKey("updated_date")
        var updatedDate: String? = "",

        @JsonKey("avg_rating")
        var avgRating: String? = ""
)

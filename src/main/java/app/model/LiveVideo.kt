/*
 * Describes one recorded live-class video as Gson reads it from JSON, with each snake_case key
 * bound to a camelCase property by @SerializedName.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Dates, status and ids stay raw strings and are not parsed here; because taggedConcepts is typed
 * List<Any>, Gson fills it with generic values such as maps for JSON objects and Double for
 * numbers.
 */
data class LiveVideo(

    @SerializedName("class_id")
    val classId: String,

    @SerializedName("created_date")
    val createdDate: String,

    @SerializedName("id")
    val id: String,

    @SerializedName("lecture_date_time")
    val lectureDateTime: String,

    @SerializedName("live_class_id")
    val liveClassId: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("subject_id")
    val subjectId: String,

    @SerializedName("tagged_concepts")
    val taggedConcepts: List<Any>,

    @SerializedName("title")
    val title: String,

    @SerializedName("topic_id")
    val topicId: String,

    @SerializedName("updated_date")
    val updatedDate: String,

    @SerializedName("video_des")
    val videoDes: String,

    @SerializedName("video_id")
    val videoId: String,

    @SerializedName("video_link")
    val videoLink: String,

    @SerializedName("video_thumbnail")
    val videoThumbnail: String,

    @SerializedName("video_title")
    val videoTitle: String
)

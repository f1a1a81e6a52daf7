package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is a non-null String except taggedConcepts, whose elements are typed Any, so callers
 * must check each element's type before use.
 */
data class LiveVideo(

    @c_2("class_id")
    val classId: String,

    @c_2("created_date")
    val createdDate: String,

    @c_2("id")
    val id: String,

    @c_2("lecture_date_time")
    val lectureDateTime: String,

    @c_2("live_class_id")
    val liveClassId: String,

    @c_2("status")
    val status: String,

    @c_2("subject_id")
    val subjectId: String,

    @c_2("tagged_concepts")
    val taggedConcepts: List<Any>,

    @c_2("title")
    val title: String,

    @c_2("topic_id")
    val topicId: String,

    @c_2("updated_date")
    val updatedDate: String,

    @c_2("video_des")
    val videoDes: String,

    @c_2("video_id")
    val videoId: String,

    @c_2("video_link")
    val videoLink: String,

    @c_2("video_thumbnail")
    val videoThumbnail: String,

    @c_2("video_title")
    val videoTitle: String
)

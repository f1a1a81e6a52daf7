/*
 * Describes one live class as delivered in JSON, with each property mapped to its key by the
 * JsonKey alias. As a data class, its equals, hashCode, toString and copy all cover every one of
 * the twenty-four constructor properties.
 */
package app.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Only teacher and userSubscribed are var, so they are the only fields that can change after
 * construction; start and end date-times stay raw strings, and subscribedCount and userSubscribed
 * are the only Int fields.
 */
data class LiveClass(

    @JsonKey("class_id")
    val classId: String,

    @JsonKey("class_name")
    val className: String,

    @JsonKey("created_date")
    val createdDate: String,

    @JsonKey("exam_name")
    val examName: String,

    @JsonKey("id")
    val id: String,

    @JsonKey("live_end_date_time")
    val liveEndDateTime: String,

    @JsonKey("live_start_date_time")
    val liveStartDateTime: String,

    @JsonKey("price")
    val price: String,

    @JsonKey("status")
    val status: String,

    @JsonKey("stream_name")
    val stream_name: String,

    @JsonKey("student_class_status")
    val studentClassStatus: String,

    @JsonKey("subject_id")
    val subjectId: String,

    @JsonKey("subject_name")
    val subjectName: String,

    @JsonKey("subscribed_count")
    val subscribedCount: Int,

    @JsonKey("teacher")
    var teacher: Teacher?,

    @JsonKey("teacher_id")
    val teacherId: String,

    @JsonKey("thumbnail_file")
    val thumbnailFile: String,

    @JsonKey("thumbnail_file_name")
    val thumbnailFileName: String,

    @JsonKey("thumbnail_file_url")
    val thumbnailFileUrl: String,

    @JsonKey("title")
    val title: String,

    @JsonKey("topic_id")
    val topicId: String,

    @JsonKey("topic_name")
    val topicName: String,

    @JsonKey("updated_date")
    val updatedDate: String,

    @JsonKey("user_subscribed")
    var userSubscribed: Int
)

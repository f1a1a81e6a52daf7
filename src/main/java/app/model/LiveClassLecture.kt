/*
 * Describes one lecture inside a live class as parsed from JSON, mapping each property to its key
 * through JsonKey, and carrying a nested list of TaggedConcept entries.
 */
package app.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * All fields are mutable. taggedConcepts is declared non-null, and data-class equality compares
 * that list element by element.
 */
data class LiveClassLecture(
    @JsonKey("class_id")
    var classId: String,

    @JsonKey("lecture_date_time")
    var lectureDateTime: String,

    @JsonKey("lecture_id")
    var lectureId: String,

    @JsonKey("lecture_title")
    var lectureTitle: String,

    @JsonKey("live_class_id")
    var liveClassId: String,

    @JsonKey("live_class_title")
    var liveClassTitle: String,

    @JsonKey("live_thumbnail_file_name")
    var liveThumbnailFileName: String,

    @JsonKey("subject_id")
    var subjectId: String,

    @JsonKey("tagged_concepts")
    var taggedConcepts: List<TaggedConcept>,

    @JsonKey("teacher_id")
    var teacherId: String,

    @JsonKey("teacher_image")
    var teacherImage: String,

    @JsonKey("teacher_name")
    var teacherName: String,

    @JsonKey("thumbnail_file")
    var thumbnailFile: String,

    @JsonKey("thumbnail_file_name")
    var thumbnailFileName: String,

    @JsonKey("topic_id")
    var topicId: String
)

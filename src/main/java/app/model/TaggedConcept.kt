package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to an empty string, so it can be built without arguments.
 */
data class TaggedConcept(
    @c_2("concept_link_status")
    var conceptLinkStatus: String="",

    @c_2("created_date")
    var createdDate: String="",

    @c_2("full_form")
    var fullForm: String="",

    @c_2("id")
    var id: String="",

    @c_2("name")
    var name: String="",

    @c_2("topic_id")
    var topicId: String="",

    @c_2("youtube_status")
    var youtubeStatus: String="",
)

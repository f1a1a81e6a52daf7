/*
 * Describes a concept tied to a topic through topic_id, with statuses and names read by Gson.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so Kotlin adds a no-argument constructor and missing
 * keys stay empty.
 */
data class TaggedConcept(
    @SerializedName("concept_link_status")
    var conceptLinkStatus: String="",

    @SerializedName("created_date")
    var createdDate: String="",

    @SerializedName("full_form")
    var fullForm: String="",

    @SerializedName("id")
    var id: String="",

    @SerializedName("name")
    var name: String="",

    @SerializedName("topic_id")
    var topicId: String="",

    @SerializedName("youtube_status")
    var youtubeStatus: String="",
)

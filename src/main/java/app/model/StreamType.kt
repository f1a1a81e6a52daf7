package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every property is nullable with no default, so all four must be passed.
 */
data class StreamType(
	@field:c_2("created_date")
	var createdDate: String?,

	@field:c_2("id")
	var id: String?,

	@field:c_2("stream_name")
	var streamName: String?,

	@field:c_2("tagged_subject")
	var taggedsubject: List<TaggedSubject>?
)

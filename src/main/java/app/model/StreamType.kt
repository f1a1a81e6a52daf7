/*
 * Holds a stream with its name and a nullable TaggedSubject list; @field: places the Gson names on
 * the backing fields.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class StreamType(
	@field:SerializedName("created_date")
	var createdDate: String?,

	@field:SerializedName("id")
	var id: String?,

	@field:SerializedName("stream_name")
	var streamName: String?,

	@field:SerializedName("tagged_subject")
	var taggedsubject: List<TaggedSubject>?
)

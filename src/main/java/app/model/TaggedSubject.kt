/*
 * Pairs a subject id with its name, as listed under StreamType's tagged_subject key.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class TaggedSubject(
	@SerializedName("subject_id")
	var subjectId: String?,

	@SerializedName("subject_name")
	var subjectName: String?
)

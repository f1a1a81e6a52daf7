package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields are nullable with no defaults, so each must be passed.
 */
data class TaggedSubject(
	@c_2("subject_id")
	var subjectId: String?,

	@c_2("subject_name")
	var subjectName: String?
)

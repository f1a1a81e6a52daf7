/*
 * Holds a teacher's profile (id, name, phone, description and profile image) parsed from JSON.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are required non-null vals, and as a data class two teachers with identical values
 * compare equal.
 */
data class Teacher (
    @SerializedName("description")
    val description: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("profile_image")
    val profileImage: String
)

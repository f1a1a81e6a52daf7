package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Data class without defaults: all five fields must be supplied, and equality compares every one.
 */
data class Teacher (
    @c_2("description")
    val description: String,
    @c_2("id")
    val id: String,
    @c_2("name")
    val name: String,
    @c_2("phone")
    val phone: String,
    @c_2("profile_image")
    val profileImage: String
)

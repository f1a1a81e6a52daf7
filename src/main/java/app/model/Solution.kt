package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Represents a solution associated with a question.
 * Contains the solution text, optional image, and author information.
 */
class Solution(
    @c_2("image")
    val image: String?,

    @c_2("user_image")
    private val _userImage: String?,

    @c_2("user_name")
    private val _userName: String?,

    @c_2("post_id")
    private val _postId: String?,

    @c_2("text")
    val description: String
)

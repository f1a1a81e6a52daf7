package app.model

import com.google.gson.annotations.SerializedName

/**
 * Represents a solution associated with a question.
 * Contains the solution text, optional image, and author information.
 */
class Solution(
    @SerializedName("image")
    val image: String?,

    @SerializedName("user_image")
    private val _userImage: String?,

    @SerializedName("user_name")
    private val _userName: String?,

    @SerializedName("post_id")
    private val _postId: String?,

    @SerializedName("text")
    val description: String
)

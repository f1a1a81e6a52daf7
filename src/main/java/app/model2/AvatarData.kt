package app.model2

import app.json.JsonKey

/**
 * Avatar id and link, mapped from the avatar_id and avatar_link JSON keys.
 */
data class Data(@JsonKey("avatar_id") val avatarId: String,
                @JsonKey("avatar_link") val avatarLink: String)

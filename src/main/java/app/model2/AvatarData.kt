/*
 * Gson-mapped avatar record holding the avatar_id and avatar_link JSON fields.
 */
package app.model2

import com.google.gson.annotations.SerializedName as JsonKey

data class AvatarData(@JsonKey("avatar_id") val avatarId: String,
                @JsonKey("avatar_link") val avatarLink: String)

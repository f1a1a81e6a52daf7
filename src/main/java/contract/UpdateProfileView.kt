/*
 * Avatars arrive as plain link strings, while the update's answer stays raw JSON for the screen to
 * read.
 */
package contract

import org.json.JSONObject

/**
 * The profile picture screen: the avatars' links once loaded, and the answer to an update (an
 * object with "error" and "message" when it failed).
 */
interface UpdateProfileView {
    fun onAvatarsLoaded(avatarList: List<String>)
    fun onUpdateResponse(response: JSONObject)
}

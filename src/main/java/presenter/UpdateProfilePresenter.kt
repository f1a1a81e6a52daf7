/*
 * Sends two requests answered through UpdateProfileView: the avatar list becomes a list of link
 * strings, and the update's object is handed on whole.
 */
package presenter

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import contract.UpdateProfileView
import org.json.JSONArray
import org.json.JSONObject

/** The profile picture's requests: the avatars to choose from, and the update (an avatar's name or a photo). */
class UpdateProfilePresenter(private val restApi: RestApi, val view: UpdateProfileView) {

    fun fetchAvatarList(url: String) {
        restApi.fetchDefaultArray(url, emptyMap(), object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                // Each element must be an object with a "link" string; getString throws
                // JSONException when it is missing.
                view.onAvatarsLoaded((0 until data.length()).map { data.getJSONObject(it).getString("link") })
            }

            override fun onError(errorMessage: String) {
                view.onAvatarsLoaded(emptyList())
            }
        })
    }

    fun updateProfilePicture(url: String, params: Map<String, String>) {
        restApi.uploadImageFormX2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onUpdateResponse(data)
            }

            override fun onError(errorMessage: String) {
                // A failure sets "error" to true and puts the message under "message", not under
                // "error" as other presenters do.
                view.onUpdateResponse(JSONObject().put("error", true).put("message", errorMessage))
            }
        })
    }
}

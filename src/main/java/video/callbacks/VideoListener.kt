package video.callbacks

import org.json.JSONException
import org.json.JSONObject

/**
 * Callbacks for video actions, each reporting a JSON object, a list of objects, a count or a
 * message. Every argument except the count in onCountUpdated is nullable, so implementers must
 * handle null. Only onParsed declares JSONException.
 */
interface VideoListener {
    fun onVideoUpdated(result: JSONObject?)
    fun onListUpdated(stickerList: List<JSONObject>?)
    fun onLikeUpdated(obj: JSONObject?)
    fun onCountUpdated(count: Int)
    fun onProgress(result: JSONObject?)
    fun onCreated(result: JSONObject?)
    fun onDeleted(result: JSONObject?)
    fun onEdited(result: JSONObject?)
    fun onFollowed(result: JSONObject?)
    fun onFailure(error: String?)
    fun onUnfollowed(result: JSONObject?)
    fun onMessage(msg: String?)
    fun onWarning(msg: String?)
    fun onLiveListLoaded(rootList: List<JSONObject>?)

    @Throws(JSONException::class)
    fun onParsed(result: JSONObject?)

    fun onDetails(result: JSONObject?)
}

package video.callbacks

import org.json.JSONArray

/**
 * Receives the loaded comments as a raw array, possibly null.
 */
interface CommentsListener {
    fun onCommentsLoaded(result: JSONArray?)
}

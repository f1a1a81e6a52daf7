package api.callbacks

import org.json.JSONObject

/**
 * Gives either one JSON object or a list of them; both may be null.
 */
interface JsonCallback {
    fun onObjectLoaded(obj: JSONObject?)
    fun onListLoaded(rootList: List<JSONObject>?)
}

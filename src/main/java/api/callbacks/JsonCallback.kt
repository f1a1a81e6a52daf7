package api.callbacks

import org.json.JSONObject

/**
 * Gives either one JSON object or a list of them.
 */
interface JsonCallback {
    fun onObjectLoaded(obj: JSONObject)
    fun onListLoaded(rootList: List<JSONObject>)
}

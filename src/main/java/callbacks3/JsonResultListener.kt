package callbacks3

import org.json.JSONObject

/**
 * Receives either a loaded list of JSON objects or a single result.
 */
interface JsonResultListener {
    fun onItemsLoaded(items: List<JSONObject>)
    fun onResultReceived(data: JSONObject)
}

/*
 * Callback that receives a JSONObject; implementations may throw JSONException.
 */
package callbacks2

import org.json.JSONException
import org.json.JSONObject

interface JsonCallback {
    @Throws(JSONException::class)
    fun onJsonReceived(current: JSONObject)
}

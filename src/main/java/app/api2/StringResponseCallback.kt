/*
 * Reads a raw string response and delivers one JSONObject, the first item of either a bare array
 * or the response's "data" array, to a callback that accepts null.
 */
package app.api2

import c3.StringResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONArray
import org.json.JSONObject

internal class StringResponseCallback(
    private val callback: ResultCallback<JSONObject?>
) : StringResponseListener {

    override fun onSuccess(response: String?) {
        try {
            // The exact text "No data found", in any letter case, means an empty result and is
            // delivered as null rather than parsed.
            if (response!!.equals("No data found", ignoreCase = true)) {
                callback.onSuccess(null)
            } else {
                // A body starting with "[" is a bare array; otherwise the array under "data" is used.
                // Both yield item 0.
                val obj = if (response.trimStart().startsWith("[")) {
                    JSONArray(response).getJSONObject(0)
                } else {
                    JSONObject(response).getJSONArray("data").getJSONObject(0)
                }
                callback.onSuccess(obj)
            }
        } catch (e: Exception) {
            // Parse errors, a missing "data" key and index 0 of an empty array all land here and
            // go to onError.
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }

    override fun onFailure(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }
}

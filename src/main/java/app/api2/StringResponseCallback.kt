package app.api2

import c3.StringResponseListener as p_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONArray
import org.json.JSONObject

internal class StringResponseCallback(
    private val callback: ResultCallback<JSONObject?>
) : p_2 {

    override fun onSuccess(response: String?) {
        try {
            // "No data found" in any letter case means success with null, not an error.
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
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }

    override fun onFailure(error: a_2?) {
        callback.onError(error!!.message!!)
    }
}

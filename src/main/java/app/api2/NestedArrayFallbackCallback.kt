package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * NestedArrayFallbackCallback — extracts response.getJSONObject("data").getJSONArray("data").
 * On parse error: stack trace + calls onSuccess with empty JSONArray (instead of onError!).
 */
class NestedArrayFallbackCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Exceptions from the caller's onSuccess are caught too, so onSuccess may run a second
        // time.
        try {
            val array = response!!.getJSONObject("data").getJSONArray("data")
            callback.onSuccess(array)
        } catch (e: Exception) {
            e.printStackTrace()
            // A null response or missing nested "data" reaches the caller as an empty array.
            callback.onSuccess(JSONArray()) // fallback to empty array
        }
    }
}

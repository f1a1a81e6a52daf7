package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * Callback for JSONArray responses where "data" key may be missing.
 * Falls back to an empty array if "data" cannot be read.
 */
class DataArrayFallbackCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        try {
            val jsonArray = response!!.getJSONArray("data")
            callback.onSuccess(jsonArray)
        } catch (e: Exception) {
            // Any failure, including a null response, still counts as success with an empty array,
            // so callers cannot tell it from having no rows.
            callback.onSuccess(JSONArray())
        }
    }
}

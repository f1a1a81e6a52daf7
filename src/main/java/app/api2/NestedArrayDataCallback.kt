/*
 * Passes the array nested at response.data.data to a ResultCallback<JSONArray>.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * NestedArrayDataCallback — extracts response.getJSONObject("data").getJSONArray("data").
 * Used for endpoints where "data" wraps another "data" array.
 */
class NestedArrayDataCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // For {"data":{"data":[1,2]}} this yields [1,2]; if either level is missing or of the
        // wrong type, getJSONObject or getJSONArray throws.
        val array = response.getJSONObject("data").getJSONArray("data")
        callback.onSuccess(array)
    }
}

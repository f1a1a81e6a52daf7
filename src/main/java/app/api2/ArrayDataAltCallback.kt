/*
 * Forwards the "data" array of each response to a ResultCallback<JSONArray>, and a failed
 * request's message to its onError.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * ArrayDataAltCallback — alternate version of ArrayDataCallback3.
 * Extracts "data" (JSONArray).
 */
class ArrayDataAltCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // Throws if "data" is missing or not an array; onSuccess is then not called.
        val array = response.getJSONArray("data")
        callback.onSuccess(array)
    }
}

/*
 * Forwards the "data" array of a JSON response to a ResultCallback, or a fixed message on any
 * network error.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class ArrayDataCallback2(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError("Something went wrong")
    }

    override fun onResponse(response: JSONObject?) {
        // A missing "data" key throws from get, while a non-array value such as an object yields
        // an empty array.
        if (response!!.get("data") is JSONArray) {
            val jsonArray = response.getJSONArray("data")
            callback.onSuccess(jsonArray)
        } else {
            callback.onSuccess(JSONArray())
        }
    }
}

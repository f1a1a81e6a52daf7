/*
 * Bridges a ResponseListener to a ResultCallback: a response yields its "data" array, and an error
 * yields its message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class ArrayDataListener(private val callback: ResultCallback<JSONArray>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // getJSONArray throws JSONException if "data" is missing or is not an array.
        val jsonArray = response.getJSONArray("data")
        callback.onSuccess(jsonArray)
    }
}

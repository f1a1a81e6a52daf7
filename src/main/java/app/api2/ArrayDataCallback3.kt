/*
 * Unwraps the "data" array of a response for a ResultCallback<JSONArray> and passes request errors
 * on as their message text.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class ArrayDataCallback3(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(error: NetworkError) {
        // The !! throws if the error has no message.
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        val array = response.getJSONArray("data")
        callback.onSuccess(array)
    }
}

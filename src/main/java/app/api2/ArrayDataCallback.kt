/*
 * Adapts a network response listener to a callback that expects a JSON array. Success delivers the
 * response's "data" array, and failure forwards the error's message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class ArrayDataCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        callback.onSuccess(response.getJSONArray("data"))
    }

}

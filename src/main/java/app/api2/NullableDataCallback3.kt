/*
 * Forwards the response's "data" object to a ResultCallback and network errors as their message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableDataCallback3(private val callback: ResultCallback<JSONObject>) : ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // For a null response the safe call yields null, and the !! on the next line then throws a
        // NullPointerException instead of calling the callback.
        val data = response?.getJSONObject("data")
        callback.onSuccess(data!!)
    }

}

/*
 * Passes the response's "data" object to the callback; for a null response, the !! throws
 * NullPointerException before the callback runs.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableDataListener(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response?.getJSONObject("data")!!)
    }
}

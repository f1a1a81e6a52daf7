/*
 * Relays the "data" object of a response, or the network error's message, to a ResultCallback.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableDataCallback2(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response makes data null, so the !! below throws before onSuccess runs.
        val data = response?.getJSONObject("data")
        callback.onSuccess(data!!)
    }
}

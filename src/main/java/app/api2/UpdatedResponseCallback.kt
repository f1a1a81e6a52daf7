/*
 * Relays the "data" object of a response to a nullable-typed ResultCallback, or the network
 * error's message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class UpdatedResponseCallback(private val callback: ResultCallback<JSONObject?>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        // A null error, or one with a null message, throws here instead of reaching the callback.
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        val data = response!!.getJSONObject("data")
        callback.onSuccess(data)
    }
}

/*
 * Unwraps the "data" object from a response for a ResultCallback, or forwards the error message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class PayloadCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response or a missing "data" object throws here rather than reaching onError.
        val jsonObject = response!!.getJSONObject("data")
        callback.onSuccess(jsonObject)
    }
}

/*
 * Passes the response's "data" object to the callback, and turns any failure while reading it into
 * an onError call instead of an exception.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class LoggingDataObjectListener(private val callback: ResultCallback<JSONObject?>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        try {
            val jsonObject = response!!.getJSONObject("data")
            callback.onSuccess(jsonObject)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Falls back to toString() because an exception, such as the one from a null response,
            // may carry no message.
            callback.onError(e.message ?: e.toString())
        }
    }
}

/*
 * Relays the whole response to a ResultCallback<JSONObject> and turns exceptions thrown by its
 * onSuccess into onError calls.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class LoggingObjectCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        error?.printStackTrace()
        callback.onError(error?.message!!)
    }

    override fun onResponse(response: JSONObject) {
        try {
            callback.onSuccess(response)
        } catch (e: Exception) {
            e.printStackTrace()
            // Uses toString when the exception has no message, so onError gets non-null text.
            callback.onError(e.message ?: e.toString())
        }
    }
}

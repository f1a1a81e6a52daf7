/*
 * Unwraps the response's "data" object for a ResultCallback. A network error forwards its message,
 * and a parsing failure is turned into an error as well.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DataObjectExceptionCallback(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response, or a "data" that is missing or not an object, throws here. The catch
        // passes on the exception message, or its toString when the message is null.
        try {
            val data = response!!.getJSONObject("data")
            callback.onSuccess(data)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }
}

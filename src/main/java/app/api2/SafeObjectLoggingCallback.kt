/*
 * Passes the response object straight through, and prints a failing request's stack trace before
 * forwarding its message.
 */
package app.api2

import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class SafeObjectLoggingCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        error?.printStackTrace()
        callback.onError(error?.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Catching here turns a null response, or a throw inside the receiver's onSuccess, into an
        // onError call carrying the exception's message or its string form.
        try {
            callback.onSuccess(response!!)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }
}

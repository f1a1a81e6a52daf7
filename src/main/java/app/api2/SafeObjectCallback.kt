/*
 * Forwards the full response object, printing the stack trace of any network error before passing
 * on its message.
 */
package app.api2

import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class SafeObjectCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        error?.printStackTrace()
        callback.onError(error?.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response or an exception from the receiver's onSuccess is caught and reported
        // through onError with its message or string form.
        try {
            callback.onSuccess(response!!)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }
}

/*
 * Passes the whole response to the callback unchanged and relays error messages; a null response
 * is dropped, so the callback hears nothing.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NonNullObjectListener(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        response?.let { callback.onSuccess(it) }
    }
}

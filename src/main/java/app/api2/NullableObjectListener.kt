/*
 * Behaves like NonNullObjectListener: the full response goes to the callback, and a null response
 * produces no callback at all.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableObjectListener(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        response?.let { callback.onSuccess(it) }
    }
}

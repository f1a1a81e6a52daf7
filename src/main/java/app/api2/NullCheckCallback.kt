/*
 * Passes the whole response object, unchanged, to a ResultCallback. Network errors are forwarded
 * by their message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullCheckCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // For a null response neither onSuccess nor onError is called, so the caller gets no
        // result at all.
        if (response != null) {
            callback.onSuccess(response)
        }
    }

}

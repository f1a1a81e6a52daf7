/*
 * Forwards non-null responses whole to a ResultCallback<JSONObject> and errors as their message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullCheckObjectCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response is dropped, so neither onSuccess nor onError is called.
        if (response != null) {
            callback.onSuccess(response)
        }
    }
}

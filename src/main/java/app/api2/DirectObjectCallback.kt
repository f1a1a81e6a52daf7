/*
 * Forwards the whole response JSONObject to the wrapped ResultCallback untouched, and a failed
 * request's message to its onError.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DirectObjectCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) = callback.onSuccess(response)
}

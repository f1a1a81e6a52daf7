/*
 * Adapts listener events to a ResultCallback<JSONObject> without parsing, so callers read any
 * fields, including "data", themselves.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * Callback that passes on the whole response as is.
 */
class PassThroughCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response: JSONObject?) {
        // A null response throws here instead of reaching the callback.
        callback.onSuccess(response!!)
    }

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }
}

/*
 * Unwraps the "data" object from each response and passes it to a ResultCallback<JSONObject>, with
 * errors passed on as message text.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * NestedObjectCallback — extracts response.getJSONObject("data").
 */
class NestedObjectCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // A string or array under "data" makes this throw.
        val obj = response.getJSONObject("data")
        callback.onSuccess(obj)
    }
}

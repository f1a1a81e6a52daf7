/*
 * Unwraps the response's "data" object for a ResultCallback. Network errors are reported with an
 * "error: " prefix.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class PrefixedErrorDataCallback(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {

    override fun onError(error: NetworkError) {
        // The template turns a null message into the text "error: null", so this line never throws
        // on a missing message.
        callback.onError("error: ${error.message}")
    }

    override fun onResponse(response: JSONObject) {
        val data = response.getJSONObject("data")
        callback.onSuccess(data)
    }

}

/*
 * Unwraps the response's "data" object for a JSON object callback typed as nullable.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableTokenCallback(private val callback: ResultCallback<JSONObject?>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        // A 401 status replaces the server's message with the fixed text "Token expired"; every
        // other error passes its own message through.
        if (anError.statusCode() == 401)
            callback.onError("Token expired")
        else
            callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response?.getJSONObject("data")!!)
    }

}

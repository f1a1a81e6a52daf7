/*
 * Unwraps the response's "data" object for a JSON object callback.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class TokenCheckCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        // Status 401 is reported as "Token expired"; any other error forwards the error's own
        // message.
        if (anError.statusCode() == 401)
            callback.onError("Token expired")
        else
            callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        callback.onSuccess(response.getJSONObject("data"))
    }
}

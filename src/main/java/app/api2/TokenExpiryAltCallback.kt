/*
 * Passes the response's "data" object to a ResultCallback<JSONObject>; failures become text, with
 * status 401 reported as a fixed "Token expired" message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * TokenExpiryAltCallback — reports "Token expired" on HTTP 401.
 */
class TokenExpiryAltCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError) {
        if (error.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            // Any other status, e.g. 500, forwards the error's own message.
            callback.onError(error.message!!)
        }
    }

    override fun onResponse(response: JSONObject) {
        val obj = response.getJSONObject("data")
        callback.onSuccess(obj)
    }
}

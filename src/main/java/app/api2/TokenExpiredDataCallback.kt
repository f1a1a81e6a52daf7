/*
 * Unwraps the response's "data" object into a ResultCallback. Network errors become an error
 * string, with status 401 mapped to the fixed "Token expired" text.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class TokenExpiredDataCallback(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        // Only status 401 is rewritten. Any other status, such as 403 or 500, passes through with
        // the server's own message.
        if (error.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            callback.onError(error.message!!)
        }
    }

    override fun onResponse(response: JSONObject) {
        val data = response.getJSONObject("data")
        callback.onSuccess(data)
    }

}

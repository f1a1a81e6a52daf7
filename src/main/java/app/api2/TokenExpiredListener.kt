/*
 * Passes whole responses through, and reports a NetworkError with HTTP status 401 as "Token
 * expired" and other errors by their message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class TokenExpiredListener(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        // Only 401 is mapped; 403 and every other status use the error's own message.
        if (error.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            callback.onError(error.message!!)
        }
    }

    override fun onResponse(response: JSONObject) {
        callback.onSuccess(response)
    }
}

/*
 * Forwards the whole response object unchanged; a failure with status 401 is reported as the fixed
 * text "Token expired", any other as the error's own message.
 */
package app.api2

import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class TokenExpiryCallback2(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        if (error!!.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            callback.onError(error.message!!)
        }
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!)
    }
}

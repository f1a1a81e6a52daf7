/*
 * Passes the whole response, not its "data" field, to a ResultCallback and maps a 401 error status
 * to "Token expired".
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class SessionCallback(private val callback: ResultCallback<JSONObject?>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        if (error!!.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            callback.onError(error.message!!)
        }
    }

    override fun onResponse(response: JSONObject?) {
        // A null response calls neither onSuccess nor onError.
        if (response != null) {
            callback.onSuccess(response)
        }
    }
}

/*
 * Unwraps the "data" object for a ResultCallback<JSONObject> and maps failures to text,
 * special-casing HTTP 401.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ObjectDataTokenCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError) {
        // Status 401 (Unauthorized) is reported as "Token expired" instead of the error's own
        // message.
        if (error.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            callback.onError(error.message!!)
        }
    }

    override fun onResponse(response: JSONObject) {
        val obj = response.getJSONObject("data")
        callback.onSuccess(obj)
    }
}

package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * Callback that passes on the "data" object of the response.
 * Reports a 401 error as "Token expired".
 */
class TokenExpiryCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response: JSONObject?) {
        val dataObj = response?.getJSONObject("data")
        callback.onSuccess(dataObj!!)
    }

    override fun onError(error: NetworkError?) {

        // Only status 401 gets the fixed "Token expired" text. Other errors pass their own
        // message, which must be non-null.
        if (error!!.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            callback.onError(error.message!!)
        }
    }


}

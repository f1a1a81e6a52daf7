package app.api2

import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONObject

internal class TokenExpiryCallback2(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        // A 401 from b() is reported as "Token expired"; other errors keep their message.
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

package app.api2

import errors.NetworkError as a_2
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class TokenCheckCallback(private val callback: ResultCallback<JSONObject>) : g_2 {

    override fun onError(anError: a_2) {
        // 401 becomes "Token expired"; other codes pass the error's own message through.
        if (anError.statusCode() == 401)
            callback.onError("Token expired")
        else
            callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        callback.onSuccess(response.getJSONObject("data"))
    }
}

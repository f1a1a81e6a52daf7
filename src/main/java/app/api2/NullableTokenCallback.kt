package app.api2

import errors.NetworkError as a_2
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableTokenCallback(private val callback: ResultCallback<JSONObject?>) : g_2 {

    override fun onError(anError: a_2) {
        // 401 becomes the fixed text "Token expired".
        if (anError.statusCode() == 401)
            callback.onError("Token expired")
        else
            callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Although the type allows null, onSuccess never receives it; a null response throws.
        callback.onSuccess(response?.getJSONObject("data")!!)
    }

}

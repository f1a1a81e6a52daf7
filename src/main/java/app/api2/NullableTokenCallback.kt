package app.api2

import a3.a_2
import c3.g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableTokenCallback(private val callback: ResultCallback<JSONObject?>) : g_2 {

    override fun a(anError: a_2) {
        // 401 becomes the fixed text "Token expired".
        if (anError.b() == 401)
            callback.onError("Token expired")
        else
            callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Although the type allows null, onSuccess never receives it; a null response throws.
        callback.onSuccess(response?.getJSONObject("data")!!)
    }

}

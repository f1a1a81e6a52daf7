package app.api2

import a3.a_2
import c3.g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class TokenCheckCallback(private val callback: ResultCallback<JSONObject>) : g_2 {

    override fun a(anError: a_2) {
        // 401 becomes "Token expired"; other codes pass the error's own message through.
        if (anError.b() == 401)
            callback.onError("Token expired")
        else
            callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        callback.onSuccess(response.getJSONObject("data"))
    }
}

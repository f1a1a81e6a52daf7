package app.api2

import a3.a_2
import android.util.Log
import c3.g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class SkipMessageCallback(private val callback: ResultCallback<String>) : g_2 {

    override fun a(anError: a_2) {
        Log.e("RestApi", "skip error: ${anError.message}")
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        Log.e("RestApi", "skip response: $response")
        // The success value is data.message; a missing data object or message key throws
        // JSONException.
        val data = response.getJSONObject("data")
        callback.onSuccess(data.getString("message"))
    }

}

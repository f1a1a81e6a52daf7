package app.api2

import errors.NetworkError as a_2
import android.util.Log
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class SkipMessageCallback(private val callback: ResultCallback<String>) : g_2 {

    override fun onError(anError: a_2) {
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

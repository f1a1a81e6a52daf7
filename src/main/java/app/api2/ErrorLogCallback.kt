package app.api2

import errors.NetworkError as a_2
import android.util.Log
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ErrorLogCallback(private val callback: ResultCallback<JSONObject>) : g_2 {

    override fun onError(anError: a_2) {
        Log.e("RestApi", "error: ${anError.body()}")
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // Only the data object reaches the caller; getJSONObject throws if data is absent or not
        // an object.
        callback.onSuccess(response.getJSONObject("data"))
    }
}

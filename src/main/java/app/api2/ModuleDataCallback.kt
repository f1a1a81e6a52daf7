package app.api2

import android.util.Log
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONObject

internal class ModuleDataCallback(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "complete module: $response")
        // Only the "data" object reaches the caller; a missing key throws JSONException.
        callback.onSuccess(response!!.getJSONObject("data"))
    }
}

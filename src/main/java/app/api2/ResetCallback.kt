package app.api2

import errors.NetworkError as a_2
import android.util.Log
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ResetCallback(private val callback: ResultCallback<JSONObject>) : g_2 {

    override fun onError(anError: a_2?) {
        callback.onError(anError?.message!!)
    }

    override fun onResponse(response: JSONObject) {
        Log.e("RestApi", "onReset: $response")
        // The whole response goes to the caller, not just its data.
        callback.onSuccess(response)
    }
}

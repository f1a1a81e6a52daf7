package app.api2

import a3.a_2
import android.util.Log
import c3.g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ResetCallback(private val callback: ResultCallback<JSONObject>) : g_2 {

    override fun a(anError: a_2?) {
        callback.onError(anError?.message!!)
    }

    override fun onResponse(response: JSONObject) {
        Log.e("RestApi", "onReset: $response")
        // The whole response goes to the caller, not just its data.
        callback.onSuccess(response)
    }
}

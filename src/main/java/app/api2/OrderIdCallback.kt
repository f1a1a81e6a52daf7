package app.api2

import android.util.Log
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONObject

internal class OrderIdCallback(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "createOrderId: $response")
        // Only the "data" object goes to the caller; the raw response is logged first.
        callback.onSuccess(response!!.getJSONObject("data"))
    }
}

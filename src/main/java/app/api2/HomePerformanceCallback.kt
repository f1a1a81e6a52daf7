package app.api2

import errors.NetworkError as a_2
import android.util.Log
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class HomePerformanceCallback(private val callback: ResultCallback<JSONObject>) :
    g_2 {

    override fun onError(anError: a_2?) {
        callback.onError(anError?.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // Logging and data extraction sit inside try, so a missing data object reaches onError
        // rather than propagating.
        try {
            Log.e("check_home_performance", "onResponse $response")
            callback.onSuccess(response.getJSONObject("data"))
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }

}

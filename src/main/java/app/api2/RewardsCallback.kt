package app.api2

import errors.NetworkError as a_2
import android.util.Log
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class RewardsCallback(private val callback: ResultCallback<JSONObject>) : g_2 {

    override fun onResponse(response: JSONObject) {
        // A missing data object, or an exception from the caller's onSuccess, is reported through
        // onError instead.
        try {
            Log.e("RestApi", "onRewards applied: $response")
            callback.onSuccess(response.getJSONObject("data"))
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }

    }

    override fun onError(anError: a_2?) {
        callback.onError(anError!!.message!!)
    }

}

/*
 * Logs each stage of fetching subscription screen data under the "get_full_data" tag, and passes
 * the response's "data" object or an error message to the callback.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class SubscriptionScreenListener(private val callback: ResultCallback<JSONObject?>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        Log.e("get_full_data", "getSubscriptionScreenData: error $error")
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("get_full_data", "getSubscriptionScreenData: response $response")
        try {
            // A null response or a missing "data" key is caught, and the exception's message is
            // sent to onError.
            val jsonObject = response!!.getJSONObject("data")
            callback.onSuccess(jsonObject)
        } catch (e: java.lang.Exception) {
            Log.e("get_full_data", "getSubscriptionScreenData: catch ${e.message}")
            e.printStackTrace()
            callback.onError(e.message!!)
        }
    }
}

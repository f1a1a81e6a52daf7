/*
 * Delivers the response's "data" object to a JSON object callback and forwards error messages.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class HomePerformanceCallback(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {

    override fun onError(anError: NetworkError?) {
        callback.onError(anError?.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // If "data" is absent or is not an object, getJSONObject throws, and the exception message
        // goes to onError instead; exceptions from the callback's own onSuccess take the same
        // path.
        try {
            Log.e("check_home_performance", "onResponse $response")
            callback.onSuccess(response.getJSONObject("data"))
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }

}

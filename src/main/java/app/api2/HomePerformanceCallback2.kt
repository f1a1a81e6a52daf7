/*
 * Logs the home performance response and passes the whole object, not its "data" field, to the
 * ResultCallback.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class HomePerformanceCallback2(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response: JSONObject?) {
        Log.e("check_home_performance", "onResponse $response")
        // A null response is logged but reaches neither onSuccess nor onError.
        if (response!=null) {
            Log.e("check_home_performance", "onResponse if $response")
            callback.onSuccess(response)
        }
    }

    override fun onError(error: NetworkError?) {
        callback.onError(error?.message!!)
    }
}

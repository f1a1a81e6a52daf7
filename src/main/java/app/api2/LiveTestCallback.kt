/*
 * Logs the live test response at start, then passes its "data" object to the ResultCallback;
 * network errors go on as their message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class LiveTestCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response1: JSONObject?) {
        Log.e("check_live_test", "onResponse start $response1")
        val response=response1!!.getJSONObject("data")
        callback.onSuccess(response)
    }

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }
}

/*
 * Logs each response and error under one tag, then hands the "data" object of the response, or the
 * error's message, to the ResultCallback.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class FullDataCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response1: JSONObject?) {
        Log.e("check_start_full", "onResponse $response1")
        // A null response1 or a missing "data" throws here, uncaught.
        val response = response1!!.getJSONObject("data")
        callback.onSuccess(response)
    }

    override fun onError(error: NetworkError?) {
        Log.e("check_start_full", "onError $error")
        callback.onError(error!!.message!!)
    }
}

/*
 * Logs live-test replies and errors, then passes the entire reply object, with no field extracted,
 * to a result callback. A network error is forwarded by its message, and a null reply is logged
 * but triggers no callback.
 */
package app.api2

import errors.NetworkError

import android.util.Log

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

class LiveTestCallback2(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        Log.e("check_live_test","onError: " + error)
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("check_live_test","onResponse: " + response)
        if (response != null) {
            callback.onSuccess(response)
        }
    }
}

/*
 * Logs the reply to a diagnostic test submission and passes its "data" object to a result
 * callback; a network error is forwarded by its message, and a reply lacking a "data" object
 * throws instead of calling onError.
 */
package app.api2

import errors.NetworkError

import android.util.Log

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

class DiagnosticSubmitCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "diagnostic test submitted: $response")
        val data = response!!.getJSONObject("data")
        callback.onSuccess(data)
    }
}

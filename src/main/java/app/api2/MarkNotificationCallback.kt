/*
 * Logs the reply to marking a notification and passes its "data" object to a result callback.
 * Errors from reading the reply are caught, and a network error is forwarded by its message.
 */
package app.api2

import errors.NetworkError

import android.util.Log

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

class MarkNotificationCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "markNotification: $response")
        try {
            val data = response!!.getJSONObject("data")
            callback.onSuccess(data)
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception with no message falls back to its toString(), so the callback still
            // receives a non-null text.
            callback.onError(e.message ?: e.toString())
        }
    }
}

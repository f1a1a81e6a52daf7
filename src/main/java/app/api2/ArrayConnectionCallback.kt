/*
 * Hands the "data" array of a reply to a result callback. Both a network error and a failure to
 * read the reply reach the caller as the same internet-connection message, so callers cannot tell
 * the two apart.
 */
package app.api2

import errors.NetworkError

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONArray
import org.json.JSONObject

class ArrayConnectionCallback(
    private val callback: ResultCallback<JSONArray>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError("Please check your internet connection.")
    }

    override fun onResponse(response: JSONObject?) {
        try {
            val responseData = response!!.getJSONArray("data")
            callback.onSuccess(responseData)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError("Please check your internet connection.")
        }
    }
}

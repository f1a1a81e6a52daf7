/*
 * Passes the "data" array of each reply to a result callback and forwards a network error by its
 * localized message.
 */
package app.api2

import errors.NetworkError

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONArray
import org.json.JSONObject

class ArrayDataCallback6(
    private val callback: ResultCallback<JSONArray>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error?.localizedMessage!!)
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

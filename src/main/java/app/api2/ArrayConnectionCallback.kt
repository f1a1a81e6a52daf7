package app.api2

import errors.NetworkError as a_2

import listeners.ResponseListener as g_2

import com.welvodor.utils.ResultCallback

import org.json.JSONArray
import org.json.JSONObject

class ArrayConnectionCallback(
    private val callback: ResultCallback<JSONArray>
) : g_2 {

    /**
     * The error's own details are dropped; every failure, network or parsing, reaches the caller
     * as this same message.
     */
    override fun onError(error: a_2?) {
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

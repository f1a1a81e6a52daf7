package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * ArrayDataFallbackCallback — on parse error: onError("Please check your internet connection.").
 * On error: error?.localizedMessage. Extracts "data".
 */
class ArrayDataFallbackCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        // A null error or null localizedMessage throws instead of reaching the caller.
        callback.onError(error?.localizedMessage!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response, a bad "data" value, or an exception from onSuccess all end in the fixed
        // message below.
        try {
            val array = response!!.getJSONArray("data")
            callback.onSuccess(array)
        } catch (e: Exception) {
            e.printStackTrace()
            // Note: does NOT use e.message — uses fixed user-friendly string
            callback.onError("Please check your internet connection.")
        }
    }
}

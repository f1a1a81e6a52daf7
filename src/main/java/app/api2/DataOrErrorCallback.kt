package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DataOrErrorCallback
/**
 * Constructs a new {@code DataOrErrorCallback} with the given {@code callback}.
 * @param callback data callback
 */
(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response or a missing or non-object "data" becomes onError with a fixed message,
        // not an exception.
        try {
            val data = response!!.getJSONObject("data")
            callback.onSuccess(data)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError("Something went wrong")
        }

    }
}

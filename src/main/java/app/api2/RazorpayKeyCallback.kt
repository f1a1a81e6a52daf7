package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * Callback for fetching Razorpay key from API.
 * Automatically handles nested "data" key inside the response.
 */
class RazorpayKeyCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response1: JSONObject?) {
        // The response body holds the key, so it is not written to the log
        Log.e("RestApi", "razorpay key received")

        // Throws out of onResponse when "data" is missing. The whole "data" object is passed on,
        // not a single key.
        val response=response1!!.getJSONObject("data")

        callback.onSuccess(response)
    }

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }
}

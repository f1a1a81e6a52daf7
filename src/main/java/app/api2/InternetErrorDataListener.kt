/*
 * Reports every failure to the callback as the same connection-check message, whether the request
 * errored or the response could not be unwrapped.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class InternetErrorDataListener(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError("Please check your internet connection.")
    }

    override fun onResponse(response: JSONObject?) {
        // A null response or a missing "data" key lands in the catch, which prints the trace and
        // reports the same message.
        try {
            val jsonObject = response!!.getJSONObject("data")
            callback.onSuccess(jsonObject)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            callback.onError("Please check your internet connection.")
        }
    }
}

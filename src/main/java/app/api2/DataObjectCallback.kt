/*
 * Passes the "data" object of a JSON response to a ResultCallback and relays the network error's
 * message on failure.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DataObjectCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Throws if "data" is missing or is not an object.
        val jsonObject = response!!.getJSONObject("data")
        callback.onSuccess(jsonObject)
    }
}

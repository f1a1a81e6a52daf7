package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * Callback for APIs returning a JSON object (not an array) under "data".
 */
class DataFieldCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response: JSONObject?) {
        // Throws out of onResponse when the response is null or "data" is absent or not an object.
        val response=response!!.getJSONObject("data")
        callback.onSuccess(response)
    }

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }
}

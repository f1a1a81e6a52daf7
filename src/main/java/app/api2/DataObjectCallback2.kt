/*
 * Adapts listener events to a ResultCallback<JSONObject>: successes pass through
 * getJSONObject("data") and failures become the error's message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * Callback that passes on the "data" object of the response.
 */
class DataObjectCallback2(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response1: JSONObject?) {
        // Throws JSONException when "data" is missing or not an object, since nothing here catches
        // it.
        val response = response1!!.getJSONObject("data")
        callback.onSuccess(response)
    }

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }
}

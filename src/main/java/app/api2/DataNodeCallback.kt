/*
 * Sits between the network layer and a ResultCallback<JSONObject>, unwrapping successes and
 * forwarding failures as their message string.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * Callback that returns response.getJSONObject("data")
 */
class DataNodeCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onResponse(response: JSONObject?) {

        // With no try block, a null response or an absent "data" object throws out of onResponse.
        val response=response!!.getJSONObject("data")

        callback.onSuccess(response)

    }

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }
}

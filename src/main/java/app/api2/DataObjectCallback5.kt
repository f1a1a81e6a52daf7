package app.api2

import errors.NetworkError

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

/**
 * Forwards the "data" object of a reply to a result callback, or a network error by its message.
 * No try surrounds the lookup, so a missing or non-object "data" throws out of onResponse.
 */
class DataObjectCallback5(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        val data = response!!.getJSONObject("data")
        callback.onSuccess(data)
    }
}

package app.api2

import errors.NetworkError

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

/**
 * Passes the "data" object of a reply to a result callback and a network error by its message.
 * Because no try surrounds the lookup, a missing "data" object throws instead of calling onError.
 */
class ResponseObjectCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        val responseData = response!!.getJSONObject("data")
        callback.onSuccess(responseData)
    }
}

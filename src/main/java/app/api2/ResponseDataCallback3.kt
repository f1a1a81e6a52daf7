package app.api2

import errors.NetworkError

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

/**
 * Forwards the "data" object of a reply to a result callback, or a network error by its message.
 * The lookup has no try, so a reply without a "data" object throws from onResponse.
 */
class ResponseDataCallback3(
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

package app.api2

import errors.NetworkError as a_2

import listeners.ResponseListener as g_2

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

class ResponseObjectCallback(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Unwraps the "data" object; a null response or missing key throws, and nothing catches
        // it.
        val responseData = response!!.getJSONObject("data")
        callback.onSuccess(responseData)
    }
}

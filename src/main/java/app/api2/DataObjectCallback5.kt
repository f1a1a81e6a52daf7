package app.api2

import errors.NetworkError as a_2

import listeners.ResponseListener as g_2

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

class DataObjectCallback5(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Unwraps "data"; a null response or missing object throws, with no catch.
        val data = response!!.getJSONObject("data")
        callback.onSuccess(data)
    }
}

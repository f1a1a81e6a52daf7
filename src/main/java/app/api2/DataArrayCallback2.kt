package app.api2

import errors.NetworkError as a_2

import listeners.ResponseListener as g_2

import com.welvodor.utils.ResultCallback

import org.json.JSONArray
import org.json.JSONObject

class DataArrayCallback2(
    private val callback: ResultCallback<JSONArray>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Expects "data" to be an array; anything else throws, since nothing catches here.
        val responseData = response!!.getJSONArray("data")
        callback.onSuccess(responseData)
    }
}

package app.api2

import errors.NetworkError as a_2

import android.util.Log

import listeners.ResponseListener as g_2

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

class PracticeDataCallback(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "practice data: $response")
        // Only the inner "data" object reaches the caller; a null response or missing key throws
        // uncaught.
        val data = response!!.getJSONObject("data")
        callback.onSuccess(data)
    }
}

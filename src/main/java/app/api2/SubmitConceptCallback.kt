package app.api2

import errors.NetworkError as a_2

import android.util.Log

import listeners.ResponseListener as g_2

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

class SubmitConceptCallback(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "submit concept: $response")
        // Only the inner "data" object is returned; a null response or missing key throws here.
        val data = response!!.getJSONObject("data")
        callback.onSuccess(data)
    }
}

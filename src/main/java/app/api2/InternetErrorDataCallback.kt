package app.api2

import errors.NetworkError as a_2

import listeners.ResponseListener as g_2

import com.welvodor.utils.ResultCallback

import org.json.JSONObject

class InternetErrorDataCallback(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError("Please check your internet connection.")
    }

    override fun onResponse(response: JSONObject?) {
        try {
            val responseData = response!!.getJSONObject("data")
            callback.onSuccess(responseData)
        } catch (e: Exception) {
            e.printStackTrace()
            // Parsing failures, such as a null response or a missing "data" object, are reported
            // with the same text as network errors.
            callback.onError("Please check your internet connection.")
        }
    }
}

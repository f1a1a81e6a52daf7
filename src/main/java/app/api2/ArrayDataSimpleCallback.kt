/*
 * Hands the "data" array of each response to a ResultCallback<JSONArray> and reports failures by
 * the error's message alone.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * ArrayDataSimpleCallback — extracts response.getJSONArray("data"), simple error message.
 */

class ArrayDataSimpleCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // Nothing catches a JSONException here, so it propagates to the caller of onResponse.
        val array = response.getJSONArray("data")
        callback.onSuccess(array)
    }
}

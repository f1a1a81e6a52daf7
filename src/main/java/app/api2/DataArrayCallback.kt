package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * Unwraps the "data" array. On a network error the callback receives the error.
 */
class DataArrayCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {
    override fun onResponse(response: JSONObject) {
        val jsonArray = response.getJSONArray("data")
        callback.onSuccess(jsonArray)
    }

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }
}

/*
 * Extracts the "data" object of each response for a ResultCallback<JSONObject>; failed requests
 * reach onError as their message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * NestedObjectAltCallback — alternate version of NestedObjectCallback.
 */
class NestedObjectAltCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // Throws JSONException when "data" is absent or not an object.
        val obj = response.getJSONObject("data")
        callback.onSuccess(obj)
    }
}

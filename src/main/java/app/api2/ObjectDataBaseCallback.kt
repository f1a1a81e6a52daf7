/*
 * Gives a ResultCallback<JSONObject> the "data" object of each response, and the message of each
 * failed request.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * ObjectDataBaseCallback — extracts response.getJSONObject("data").
 */

class ObjectDataBaseCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // Only a JSONObject value passes; a missing key throws before onSuccess.
        val obj = response.getJSONObject("data")
        callback.onSuccess(obj)
    }
}

/*
 * Bridges a ResponseListener to a ResultCallback<JSONObject> by extracting the "data" object and
 * forwarding error messages unchanged.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * ObjectDataCallback3 — extracts "data" (JSONObject).
 */
class ObjectDataCallback3(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError) {
        // Throws through !! if the NetworkError carries no message.
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        val obj = response.getJSONObject("data")
        callback.onSuccess(obj)
    }
}

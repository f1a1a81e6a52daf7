/*
 * Passes each response object unchanged to a ResultCallback<JSONObject>, with no "data"
 * unwrapping, and failures as the error's message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * DirectObjectAltCallback — passes the entire raw JSONObject (no "data" extraction).
 */
class DirectObjectAltCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    /**
     * No field is read, so no JSONException can arise here.
     */
    override fun onResponse(response: JSONObject) = callback.onSuccess(response)
}

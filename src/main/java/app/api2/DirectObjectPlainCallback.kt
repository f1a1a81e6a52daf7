/*
 * Relays the complete response JSONObject to a ResultCallback<JSONObject> without extracting any
 * field; errors go on as their message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * DirectObjectPlainCallback — same as DirectObjectAltCallback. Passes raw JSONObject.
 */
class DirectObjectPlainCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError) {
        // A null message makes !! throw rather than report.
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) = callback.onSuccess(response)
}

/*
 * Passes the whole JSON response to the callback unchanged; on failure it first logs the error
 * body under the "RestApi" tag, then passes on the error's message.
 */
package app.api2

import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class ErrorLoggingObjectCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        Log.e("RestApi", "error: ${error?.body()}")
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!)
    }
}

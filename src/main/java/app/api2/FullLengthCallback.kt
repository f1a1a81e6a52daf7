/*
 * Logs both outcomes under the "check_full_length" tag and forwards the whole response object, or
 * the error's message, to the callback.
 */
package app.api2

import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class FullLengthCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        Log.e("check_full_length", "onError: $error")
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("check_full_length", "onResponse: $response")
        // A null response is logged but never delivered.
        if (response != null) {
            callback.onSuccess(response)
        }
    }
}

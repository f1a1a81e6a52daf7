/*
 * Logs the response and passes it whole, without unwrapping "data", to a JSON object callback;
 * failures forward the error's message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ResetCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(anError: NetworkError?) {
        callback.onError(anError?.message!!)
    }

    override fun onResponse(response: JSONObject) {
        Log.e("RestApi", "onReset: $response")
        callback.onSuccess(response)
    }
}

/*
 * Unwraps the response's "data" object for a JSON object callback. On failure it logs the error
 * body before forwarding the error's message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ErrorLogCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        Log.e("RestApi", "error: ${anError.body()}")
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        callback.onSuccess(response.getJSONObject("data"))
    }
}

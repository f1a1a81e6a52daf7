/*
 * Extracts the "message" string nested in the response's "data" object and delivers it to a string
 * callback; errors are logged and their message forwarded.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class SkipMessageCallback(private val callback: ResultCallback<String>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        Log.e("RestApi", "skip error: ${anError.message}")
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        Log.e("RestApi", "skip response: $response")
        // For example, {"data":{"message":"ok"}} yields "ok".
        val data = response.getJSONObject("data")
        callback.onSuccess(data.getString("message"))
    }

}

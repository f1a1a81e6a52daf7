/*
 * Logs a complete-module response under the "RestApi" tag, then delivers the object under its
 * "data" key; a failure passes on only its message text.
 */
package app.api2

import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class ModuleDataCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "complete module: $response")
        callback.onSuccess(response!!.getJSONObject("data"))
    }
}

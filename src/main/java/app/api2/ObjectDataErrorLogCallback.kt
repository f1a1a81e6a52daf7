/*
 * Passes the "data" object of each response to a ResultCallback<JSONObject>, logging the raw
 * response and routing parse failures to onError.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * ObjectDataErrorLogCallback — on error: error?.message. On a parse failure,
 * logs Log.e("error_on_api", "...") before the error callback.
 */
class ObjectDataErrorLogCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error?.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        try {
            Log.e("error_on_api", "1 $response")
            // The !! sends a null response into the catch below, as does a missing or non-object
            // "data".
            val obj = response!!.getJSONObject("data")
            callback.onSuccess(obj)
        } catch (e: Exception) {
            Log.e("error_on_api", "1 ${e.message}")
            e.printStackTrace()
            Log.e("error_on_api", "2 ${Unit}")
            e.printStackTrace()
            // An exception with a null message is only logged; no callback fires then.
            e.message?.let { callback.onError(it) }
        }
    }

}

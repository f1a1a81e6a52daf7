package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * NotificationLoggingCallback — logs the raw response via Log.e("RestApi", "notification: "+response).
 * Extracts "data" on success, parsing it when it arrives as a string.
 */
class NotificationLoggingCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        // Logs error.body() before forwarding. A null error or message still throws.
        Log.e("RestApi", "notification: " + error?.body())
        callback.onError(error?.message!!)
    }

    override fun onResponse(response: JSONObject) {
        Log.e("RestApi", "notification: $response")
        // "data" may arrive as a JSON string or an object. A string is parsed, and throws if it is
        // not a valid object.
        if((response.get("data")) is String){
            val jsonStr = response.getString("data")
            val obj = JSONObject(jsonStr)
            callback!!.onSuccess(obj)
        }else{
            val obj = response.getJSONObject("data")
            callback.onSuccess(obj)
        }

    }
}

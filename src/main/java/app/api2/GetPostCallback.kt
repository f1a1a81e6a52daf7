/*
 * Logs the post response, delivers its "data" object to the ResultCallback, and reports network
 * failures with an "error: " prefix before the message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class GetPostCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response: JSONObject?) {
        Log.e("check_get_post", "onResponse: $response")
        val obj=response!!.getJSONObject("data")
        callback.onSuccess(obj)

    }

    override fun onError(error: NetworkError?) {
        Log.e("check_get_post", "onError: $error")
        // Interpolation prints a null message as "null"; only a null error throws here.
        callback.onError("error: ${error!!.message}")
    }
}

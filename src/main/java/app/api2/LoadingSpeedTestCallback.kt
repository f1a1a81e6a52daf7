/*
 * Takes the first row of the response's "data" array and passes it to a ResultCallback. Parse
 * failures and network errors both reach the caller as the same internet-connection message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class LoadingSpeedTestCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {
    override fun onResponse(response: JSONObject?) {

        Log.e("check_loading_speed_test", "onResponse $response")
// Safely navigate JSON structure
        try {
            val dataArray = response!!.getJSONArray("data") // Get array of rows
            // With "data" = [{"a":1},{"a":2}] only {"a":1} is delivered. With "data" = []
            // getJSONObject(0) throws a JSONException, and the catch reports the connection
            // message instead.
            val firstRow = dataArray.getJSONObject(0)     // Get the first object in the array
            callback.onSuccess(firstRow)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError("Please check your internet connection.")
        }


    }

    override fun onError(error: NetworkError) {
        callback.onError("Please check your internet connection.")
    }
}

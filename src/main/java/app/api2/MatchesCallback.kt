/*
 * Logs the matches response under the "RestApi" tag and delivers its "data" array to a
 * ResultCallback<JSONArray>; a failure passes on only its message text.
 */
package app.api2

import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONArray
import org.json.JSONObject

internal class MatchesCallback(
    private val callback: ResultCallback<JSONArray>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "Matches: $response")
        callback.onSuccess(response!!.getJSONArray("data"))
    }
}

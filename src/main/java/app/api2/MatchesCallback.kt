package app.api2

import android.util.Log
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONArray
import org.json.JSONObject

internal class MatchesCallback(
    private val callback: ResultCallback<JSONArray>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "Matches: $response")
        // Only the "data" array is delivered; the full response is logged just before.
        callback.onSuccess(response!!.getJSONArray("data"))
    }
}

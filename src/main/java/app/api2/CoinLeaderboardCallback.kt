/*
 * Logs the raw coin leaderboard response, then hands the array at data.data to the ResultCallback,
 * substituting an empty array when that key is absent or not an array.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class CoinLeaderboardCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onResponse(response1: JSONObject?) {
        try {
            Log.e("RestApi", "coinLeaderboard: $response1")
            // Throws when response1 is null or has no object under "data"; the catch below turns
            // that into onError.
            val response = response1!!.getJSONObject("data")

            if (response.has("data")) {
                val element = response.get("data")
                if (element is JSONArray) {
                    val arrayData = response.getJSONArray("data")
                    callback.onSuccess(arrayData)
                } else {
                    callback.onSuccess(JSONArray())
                }
            } else {
                callback.onSuccess(JSONArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }

    override fun onError(error: NetworkError?) {
        // Expects a non-null error carrying a message; the !! assertions throw otherwise.
        callback.onError(error!!.message!!)
    }
}

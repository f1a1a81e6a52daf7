/*
 * Turns the "search_results" array inside a response's "data" object into a list of JSONObjects
 * for a ResultCallback, logging each response and error.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class TopicSearchCallback(private val callback: ResultCallback<List<JSONObject>>) : ResponseListener {
    override fun onError(error: NetworkError?) {
        Log.e("RestApi", "topic search error: " + error!!.message)
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "topic search: $response")
        // A null response leaves searchResults null, so the !! in the loop bound throws.
        val data = response?.getJSONObject("data")
        val searchResults = data?.getJSONArray("search_results")

        val results = ArrayList<JSONObject>()
        // Each element must be an object, since getJSONObject throws otherwise.
        for (i in 0 until searchResults!!.length()) {
            results.add(searchResults.getJSONObject(i))
        }
        callback.onSuccess(results)
    }
}

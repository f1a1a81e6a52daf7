/*
 * Logs the comment list response and passes its top-level "data" array straight to the
 * ResultCallback.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class CommentListCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onResponse(response1: JSONObject?) {
        Log.e("RestApi","commentList: $response1")
        // Here "data" must itself be the array, not an object wrapping one; otherwise getJSONArray
        // throws.
        val response=response1!!.getJSONArray("data")
        callback.onSuccess(response)
    }

    override fun onError(error: NetworkError?) {
        callback.onError("Something went wrong")
    }
}

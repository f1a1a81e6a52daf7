/*
 * Turns a network response listener into a ResultCallback of a JSON array. A successful response
 * is logged and its "data" array is handed on. A failure becomes an error string.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class AllIndiaTestListCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {
    override fun onError(error: NetworkError) {
        // A 401 status gets the fixed "Token expired" text in place of the server message, so
        // callers can tell an expired session from other failures.
        if (error.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            callback.onError(error.message!!)
        }
    }

    override fun onResponse(response: JSONObject) {
        Log.e("all_india_test_list", "onResponse ${Gson().toJson(response)}")
        val data = response.getJSONArray("data")
        callback.onSuccess(data)
    }

}

/*
 * Hands the response's "data" array to a ResultCallback. If "data" is not usable, it reports a
 * fixed retry message instead. Network errors pass on their own message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class ArrayDataCheckCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // opt returns null for a missing key, so this one type check covers both an absent "data"
        // and a "data" that is an object or a string.
        if (response.opt("data") is JSONArray) {
            val jsonArray = response.getJSONArray("data")
            callback.onSuccess(jsonArray)
        } else {
            callback.onError("Something went wrong, please try again.")
        }
    }

}

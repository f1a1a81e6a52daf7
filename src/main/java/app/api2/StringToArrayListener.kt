/*
 * Converts a raw string response into a JSONArray for the callback. An object string becomes an
 * array of its values, and an array string is parsed as is. Any other string, or any parse
 * failure, yields an empty array.
 */
package app.api2

import errors.NetworkError
import c3.StringResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class StringToArrayListener(private val callback: ResultCallback<JSONArray>) :
    StringResponseListener {
    override fun onFailure(error: NetworkError?) {
        callback.onError(error?.message!!)
    }

    override fun onSuccess(response: String?) {
        try {
            var jsonArray = JSONArray()
            // Each value is read with getString, so every stored element is a string; for example
            // {"a":"x","b":"y"} gives an array holding "x" and "y".
            if (response!!.startsWith("{")) {
                val jsonObject = JSONObject(response)
                val keysIterator = jsonObject.keys()
                while (keysIterator.hasNext()) {
                    val key = keysIterator.next()
                    val value = jsonObject.getString(key.toString())
                    jsonArray.put(value)
                }
            } else if (response.startsWith("[")) {
                jsonArray = JSONArray(response)
            }
            callback.onSuccess(jsonArray)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // A null response or malformed JSON is reported as an empty array through onSuccess,
            // not through onError.
            callback.onSuccess(JSONArray())
        }
    }
}

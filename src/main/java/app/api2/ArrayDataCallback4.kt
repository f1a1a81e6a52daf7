/*
 * Unwraps a response shaped {"data":{"data":[...]}} into the JSONArray given to the
 * ResultCallback; each parse failure goes to onError instead.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class ArrayDataCallback4(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onResponse(response: JSONObject?) {
        try {

            val dataObj = response!!.getJSONObject("data")

            if (dataObj.has("data")) {
                val element = dataObj.get("data")

                // A nested "data" holding an object, a string or JSON null yields an empty array
                // rather than an error.
                if (element is JSONArray) {
                    val arrayData = dataObj.getJSONArray("data")
                    callback.onSuccess(arrayData)
                } else {
                    callback.onSuccess(JSONArray())
                }
            } else {
                callback.onSuccess(JSONArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A null response throws a NullPointerException whose message may be null, so
            // toString() supplies the text.
            callback.onError(e.message ?: e.toString())
        }
    }


    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

}

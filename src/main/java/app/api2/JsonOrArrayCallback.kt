/*
 * Parses a raw string response into a JSONObject: object text is parsed directly, and array text
 * is wrapped as {"data": [...]} so both cases reach the callback as an object.
 */
package app.api2

import c3.StringResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONArray
import org.json.JSONObject

internal class JsonOrArrayCallback(
    private val callback: ResultCallback<JSONObject>
) : StringResponseListener {

    override fun onFailure(error: NetworkError?) {
        error?.printStackTrace()
        callback.onError(error?.message!!)
    }

    override fun onSuccess(response: String?) {
        try {
            // Checked before "[", so any text starting with "{" is parsed as an object.
            if (response!!.trimStart().startsWith("{")) {
                callback.onSuccess(JSONObject(response))
            } else if (response.contains("[")) {
                val array = JSONArray(response)
                val obj = JSONObject()
                obj.put("data", array)
                callback.onSuccess(obj)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }
}

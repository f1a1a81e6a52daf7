/*
 * Receives a raw string reply and turns it into a JSON object for a result callback, choosing the
 * parse by the first character. A reply that is already an object is passed on unchanged, while an
 * array is wrapped under "data".
 */
package app.api2

import errors.NetworkError

import c3.StringResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONArray
import org.json.JSONObject

class RawResponseCallback2(
    private val callback: ResultCallback<JSONObject>
) : StringResponseListener {

    override fun onFailure(error: NetworkError?) {
        error?.printStackTrace()
        callback.onError(error?.message!!)
    }

    override fun onSuccess(response: String?) {
        try {
            // Only the first character is checked: a reply starting with anything else, including
            // leading whitespace, matches neither branch and sends no callback.
            when {
                // ✅ When backend sends a JSON object: { "key": "value" }
                response!!.startsWith("{") -> {
                    val jsonObject = JSONObject(response)
                    callback.onSuccess(jsonObject)
                }

                // ✅ When backend sends a JSON array: [ {...}, {...} ]
                response.startsWith("[") -> {
                    val jsonArray = JSONArray(response)
                    // Wrapping gives array replies the same {"data": ...} shape the other
                    // listeners read; for example, "[1,2]" becomes {"data":[1,2]}.
                    val wrappedResponse = JSONObject().apply {
                        put("data", jsonArray)
                    }
                    callback.onSuccess(wrappedResponse)
                }
            }
        } catch (e: Exception) {
            // Malformed JSON after a matching first character ends here and is reported by the
            // exception message, or by toString() when it has none.
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }
}

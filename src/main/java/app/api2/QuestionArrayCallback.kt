/*
 * Reads the "question" array of a response into a ResultCallback, turning parse failures into
 * errors instead of letting them escape.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class QuestionArrayCallback
/**
 * Constructs a new {@code QuestionArrayCallback} with the given {@code callback}.
 * @param callback data callback
 */
(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        try {
            // A response without "question" yields an empty array rather than an error.
            if (response!!.has("question")) {
                val data = response.getJSONArray("question")
                callback.onSuccess(data)
            } else {
                callback.onSuccess(JSONArray())
            }
        } catch (e: Exception) {
            // Reached by the JSONException from a non-array "question" value and by the exception
            // from a null response.
            e.printStackTrace()
            callback.onError(e.message!!)
        }

    }
}

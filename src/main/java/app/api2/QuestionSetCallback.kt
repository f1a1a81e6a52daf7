/*
 * Reads two levels into the response, "data" then "question_set", and delivers that array; either
 * key missing makes the lookup throw instead of calling onError.
 */
package app.api2

import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONArray
import org.json.JSONObject

internal class QuestionSetCallback(
    private val callback: ResultCallback<JSONArray>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!.getJSONObject("data").getJSONArray("question_set"))
    }
}

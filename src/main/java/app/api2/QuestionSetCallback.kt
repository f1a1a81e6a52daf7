package app.api2

import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONArray
import org.json.JSONObject

internal class QuestionSetCallback(
    private val callback: ResultCallback<JSONArray>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Unwraps two levels, "data" then "question_set"; either key missing throws JSONException.
        callback.onSuccess(response!!.getJSONObject("data").getJSONArray("question_set"))
    }
}

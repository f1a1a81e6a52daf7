/*
 * Turns a filtered-question response into a count: the length of "data" when it is an array, or
 * its "total_questions" field when it is an object, with any parse failure reported as 0.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class FilteredQuestionCountCallback(private val callback: ResultCallback<Int>) : ResponseListener {

    override fun onResponse(response: JSONObject?) {
        Log.e("check_total_ques", "checkFilteredQuestions $response")
        val obj = JSONObject()
        try {
            val dataArray = response!!.get("data")
            var count = 0
            // Example: "data":[{},{},{}] gives 3; "data":{"total_questions":12} gives 12; any
            // other type leaves 0.
            if (dataArray is JSONArray) {
                count = response.getJSONArray("data").length()

            } else if (dataArray is JSONObject) {
                count = dataArray.getInt("total_questions")
            }

            callback.onSuccess(count)
        } catch (e: Exception) {
            e.printStackTrace()
            obj.put("error", "something went wrong")
            // Failures still go through onSuccess, so callers see 0 instead of an error.
            callback.onSuccess(0)
        }
    }

    override fun onError(error: NetworkError?) {
        error?.printStackTrace()
        callback.onError(error!!.message!!)
    }


}

/*
 * Normalises a practice-question response into one JSONObject for the callback, whatever type the
 * "data" field holds. Parse failures also end in onSuccess, marked with an "error" key; only a
 * NetworkError reaches onError.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class PracticeQuestionListener(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        Log.e("check_api_error", "onError-->>>>> $error")
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("check_api_error", "onResponse-->>>>> $response")
        Log.e("RestApi", "onSubmitPracticeQuestion: $response")
        try {
            // The indexer calls JSONObject.get, so a null response or a missing "data" key throws
            // into the catch below.
            val jsonObject: Any = response!!["data"]
            // A string "data" is wrapped as {"status": value}; for example "data":"empty" gives
            // {"status":"empty"}.
            if (jsonObject is String) {
                Log.e("RestApi", "questionbank: no data coming")
                val responseData = JSONObject()
                responseData.put("status", jsonObject)
                callback.onSuccess(responseData)
            } else if (jsonObject is JSONArray) {
                val jsonArray = response.getJSONArray("data")
                val jsonObject1: JSONObject
                // An empty array becomes {"error":"no data found"}; otherwise only the first
                // element is passed and the rest are ignored.
                jsonObject1 = if (jsonArray.length() == 0) {
                    JSONObject().put("error", "no data found")
                } else {
                    jsonArray.getJSONObject(0)
                }
                callback.onSuccess(jsonObject1)
            } else if (jsonObject is JSONObject) {
                callback.onSuccess(jsonObject)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Log.e("check_api_error", "catch-->>>>> ${e.message}")
            val jsonObject1 = JSONObject()
            jsonObject1.put("error", "something went wrong")
            // Failures are still reported as success, so callers must check for the "error" key.
            callback.onSuccess(jsonObject1)
        }
    }
}

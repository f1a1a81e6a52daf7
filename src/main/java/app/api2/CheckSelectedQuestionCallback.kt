/*
 * Turns the selected-question response into one JSONObject for the callback, whatever shape "data"
 * takes, and reports a 401 failure as "Token expired". Array data yields its first element, object
 * data passes as is, and string data is wrapped as {"status": value}.
 */
package app.api2

import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONArray
import org.json.JSONObject

internal class CheckSelectedQuestionCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        Log.e("check_selected_question", "onError $error")
        if (error!!.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            callback.onError(error.message!!)
        }
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("check_selected_question", "onResponse $response")
        // A null response, or "data" that is not an array, object or string (a number, say), calls
        // neither callback method.
        if (response != null) {
            try {
                // A missing "data" key throws JSONException, which the catch below turns into an
                // error object delivered through onSuccess.
                val o = response["data"]
                if (o is JSONArray) {
                    val jsonArray = response.getJSONArray("data")
                    // An empty array, e.g. [], becomes {"error": "no data found"} instead of
                    // reaching index 0.
                    val result = if (jsonArray.length() == 0) {
                        JSONObject().put("error", "no data found")
                    } else {
                        jsonArray.getJSONObject(0)
                    }
                    callback.onSuccess(result)
                } else if (o is JSONObject) {
                    callback.onSuccess(o)
                } else if (o is String) {
                    Log.e("RestApi", "questionbank: no data coming")
                    val `object` = JSONObject()
                    `object`.put("status", o)
                    callback.onSuccess(`object`)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("check_api_error", "catch-->>>>> " + e.message)
                val `object` = JSONObject()
                `object`.put("error", "something went wrong")
                callback.onSuccess(`object`)
            }
        }
    }
}

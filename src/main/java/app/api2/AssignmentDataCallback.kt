/*
 * Delivers a response's "data" object as is, or, when "data" is a string, builds a reward summary
 * from the sibling "rewarded_data" object; failures forward their message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class AssignmentDataCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "assignmentData: $response")
        // "data" may be an object or a string; any other type calls neither onSuccess nor onError.
        val result = response!!["data"]
        if (result is JSONObject) {
            callback.onSuccess(result)
        }else if (result is String){
            // Example: data "done" with rewarded_data {rewarded_value "5", log_type "x"} yields
            // {rewarded_value "5", log_type "x", status "done"}; a missing rewarded_data or field
            // throws JSONException.
            val newObj = JSONObject()
            val object1 = response.getJSONObject("rewarded_data")
            newObj.put("rewarded_value", object1.getString("rewarded_value"))
            newObj.put("log_type", object1.getString("log_type"))
            newObj.put("status", result.toString())
            callback.onSuccess(newObj)
        }
    }
}

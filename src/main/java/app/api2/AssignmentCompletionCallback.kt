/*
 * Turns a response into a JSONObject for onSuccess: the nested data.data object, a completion flag
 * or an error marker; failures forward their message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class AssignmentCompletionCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "assignmentData: $response")
        val result = response!!.getJSONObject("data")
        // The payload sits at data.data; an object there is delivered unchanged.
        if (result.has("data") && result["data"] is JSONObject) {
            val object1 = result.getJSONObject("data")
            callback.onSuccess(object1)
        }else if(result["data"] is String){
            // Any string, whatever its text, counts as completed.
            val newObj = JSONObject()
            newObj.put("is_completed", true)
            callback.onSuccess(newObj)
        }else{
            // Reached when the inner "data" is neither object nor string; callers must look for an
            // "error" key, since this still arrives via onSuccess.
            val newObj = JSONObject()
            newObj.put("error", "Something went wrong")
            callback.onSuccess(newObj)
        }
    }
}

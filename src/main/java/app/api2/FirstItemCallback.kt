/*
 * Delivers only the first element of an array response as a JSONObject, logging the whole array
 * under the "RestApi" tag first.
 */
package app.api2

import android.util.Log
import c3.ArrayResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONArray
import org.json.JSONObject

internal class FirstItemCallback(
    private val callback: ResultCallback<JSONObject>
) : ArrayResponseListener {

    override fun onFailure(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onSuccess(array: JSONArray?) {
        Log.e("RestApi", "getRandomAssessment: $array")
        try {
            // An empty array, a null array or a non-object at index 0 makes this throw, and the
            // catch reports it through onError.
            val jsonObject = array!!.getJSONObject(0)
            callback.onSuccess(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }
}
